/*
 * Builds one row per train. getCount follows trainNumbers and getView reads the same position from
 * every list, so all seven lists must hold at least as many entries as trainNumbers. The adapter
 * keeps the caller's list objects rather than copies, so later changes to them reach the rows it
 * builds next.
 */
package in.velnodex.pnrstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter over Canceltrain's seven parallel lists read at the same position. toNames comes before
 * fromNames in the constructor.
 */
public class TrainListAdapter extends BaseAdapter {

	Context context;

	ArrayList<String> trainNumbers;
	ArrayList<String> trainNames;
	ArrayList<String> sourceCodes;
	ArrayList<String> destCodes;
	ArrayList<String> toNames;
	ArrayList<String> fromNames;
	ArrayList<String> startDates;

	/**
	 * Stores the seven lists as given and checks no lengths, so a list that is too short fails
	 * only when getView reads a position it lacks.
	 */
	public TrainListAdapter(Context context, ArrayList<String> trainNumbers,
			ArrayList<String> trainNames, ArrayList<String> sourceCodes,
			ArrayList<String> destCodes, ArrayList<String> toNames,
			ArrayList<String> fromNames, ArrayList<String> startDates) {

		this.context = context;
		this.trainNumbers = trainNumbers;
		this.trainNames = trainNames;
		this.sourceCodes = sourceCodes;
		this.destCodes = destCodes;
		this.toNames = toNames;
		this.fromNames = fromNames;
		this.startDates = startDates;
	}

	@Override
	public int getCount() {
		return trainNumbers.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already holds the inflated layout, so inflation runs only for a new row;
		// every text view is set again below, so no value from an earlier position remains.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = layoutInflater.inflate(R.layout.canceltrainadapter,
					null);
		}
		TextView trainname = (TextView) convertView
				.findViewById(R.id.trainname);
		TextView soucreCode = (TextView) convertView
				.findViewById(R.id.textViewSourceCode);
		TextView destCode = (TextView) convertView
				.findViewById(R.id.textViewSelectDestCode);
		TextView fromName = (TextView) convertView
				.findViewById(R.id.TextView_frm);
		TextView toName = (TextView) convertView.findViewById(R.id.TextView_to);
		TextView startDate = (TextView) convertView
				.findViewById(R.id.TextView_sta);

		// Joins number and name with a slash: number 12301 with name RAJDHANI EXP shows as
		// "12301/RAJDHANI EXP".
		trainname.setText(trainNumbers.get(position) + "/"
				+ trainNames.get(position));
		soucreCode.setText(sourceCodes.get(position));
		destCode.setText(destCodes.get(position));
		// The From view shows fromNames and the To view shows toNames, whichever order the
		// constructor received them in.
		fromName.setText(fromNames.get(position));
		toName.setText(toNames.get(position));
		startDate.setText("Start Date : " + startDates.get(position));

		return convertView;
	}
}
