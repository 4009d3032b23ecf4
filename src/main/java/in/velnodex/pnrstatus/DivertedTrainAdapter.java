/*
 * Reuses TrainListAdapter.getView to fill the shared columns of a row, then writes two extra lines
 * into that same row. Every one of the nine lists needs an entry for each position the list shows,
 * or get(position) throws.
 */
package in.velnodex.pnrstatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Diverttrains' rows: TrainListAdapter's seven lists plus the diverted-from and diverted-to names,
 * nine parallel lists read at the same position.
 */
public class DivertedTrainAdapter extends TrainListAdapter {

	ArrayList<String> divertedFromNames;
	ArrayList<String> divertedToNames;

	public DivertedTrainAdapter(Context context, ArrayList<String> trainNumbers,
			ArrayList<String> trainNames, ArrayList<String> sourceCodes,
			ArrayList<String> destCodes, ArrayList<String> toNames,
			ArrayList<String> fromNames, ArrayList<String> divertedFromNames,
			ArrayList<String> divertedToNames, ArrayList<String> startDates) {
		super(context, trainNumbers, trainNames, sourceCodes, destCodes, toNames, fromNames, startDates);
		this.divertedFromNames = divertedFromNames;
		this.divertedToNames = divertedToNames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating here first means super.getView receives a non-null view of this layout.
			// The value super.getView returns is ignored, so the two TextViews below are looked up
			// in convertView itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.diverttrainadapter, null);
		}
		super.getView(position, convertView, parent);
		TextView divertedFrom = (TextView) convertView
				.findViewById(R.id.TextView_divfrm);
		TextView divertedTo = (TextView) convertView
				.findViewById(R.id.TextView_divto);
		divertedFrom.setText("Diverted From : " + divertedFromNames.get(position));
		divertedTo.setText("Diverted To : " + divertedToNames.get(position));

		return convertView;
	}
}
