/*
 * Turns nine parallel lists of train fields into list rows. The row count comes from trainNames
 * alone, and getView reads the same index from every list to fill one rescheduleadapter1 row.
 * Every list therefore needs at least as many entries as trainNames, or getView throws
 * IndexOutOfBoundsException. getItem and getItemId just echo the position, so callers get no train
 * data from them.
 */
package in.velnodex.pnrstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LocalTrainAdapter extends BaseAdapter {

	Context context;

	ArrayList<String> trainNames;
	ArrayList<String> trainNumbers;
	ArrayList<String> sourceCodes;
	ArrayList<String> destCodes;
	ArrayList<String> toNames;
	ArrayList<String> fromNames;
	ArrayList<String> startTimes;
	ArrayList<String> reschTimes;
	ArrayList<String> delays;

	/**
	 * Stores the caller's list references as passed, so later changes to those lists are seen on
	 * the next getView call.
	 */
	public LocalTrainAdapter(Context context, ArrayList<String> trainNames,
			ArrayList<String> trainNumbers, ArrayList<String> sourceCodes,
			ArrayList<String> destCodes, ArrayList<String> toNames,
			ArrayList<String> fromNames, ArrayList<String> startTimes,
			ArrayList<String> reschTimes, ArrayList<String> delays) {

		this.context = context;
		this.trainNames = trainNames;
		this.trainNumbers = trainNumbers;
		this.sourceCodes = sourceCodes;
		this.destCodes = destCodes;
		this.toNames = toNames;
		this.fromNames = fromNames;
		this.startTimes = startTimes;
		this.reschTimes = reschTimes;
		this.delays = delays;

	}

	/**
	 * Only trainNames decides the count. For example, 5 names with 4 delays makes getView fail at
	 * position 4.
	 */
	@Override
	public int getCount() {
		return trainNames.size();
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

		// Inflates a layout only when no recycled row is offered. A recycled row keeps its views
		// and just gets new text below.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent, so the parent does not apply the layout params declared
			// on the row layout's root.
			convertView = layoutInflater.inflate(R.layout.rescheduleadapter1,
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

		TextView startTime = (TextView) convertView
				.findViewById(R.id.TextView_sta);

		TextView rescheduleTime = (TextView) convertView
				.findViewById(R.id.TextView_std);

		TextView delay = (TextView) convertView.findViewById(R.id.TextView_delay);

		// The title joins name and number with a slash, e.g. "Express/12345".
		trainname.setText(trainNames.get(position) + "/"
				+ trainNumbers.get(position));
		soucreCode.setText(sourceCodes.get(position));
		destCode.setText(destCodes.get(position));
		fromName.setText(fromNames.get(position));
		toName.setText(toNames.get(position));
		// The labels are prefixed here, so the lists hold raw values only.
		startTime.setText("Start Time : " + startTimes.get(position));
		rescheduleTime.setText("Resch. Time: " + reschTimes.get(position));
		delay.setText("Delay(Hrs) : " + delays.get(position));

		return convertView;
	}
}
