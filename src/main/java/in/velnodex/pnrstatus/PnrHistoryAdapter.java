/*
 * Renders saved PNR history entries, each a map of string fields, into list rows. Text appears in
 * one custom font, the journey date is reformatted, and a colour band is chosen from the booking
 * status text. Any exception while filling a row is caught and printed, so a bad entry leaves its
 * row partly filled instead of crashing the list.
 */
package in.velnodex.pnrstatus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PnrHistoryAdapter extends BaseAdapter {

	Context context;

	Typeface typeface;
	/**
	 * Each map is expected to hold train_name, train_no, src, dest, pnr_number, status and doj. A
	 * missing train_no or status gives null here, and filling the row stops in the outer catch.
	 */
	ArrayList<HashMap<String, String>> historyItems;

	public PnrHistoryAdapter(Context context,
			ArrayList<HashMap<String, String>> historyItems) {
		this.context = context;
		this.historyItems = historyItems;
	}

	@Override
	public int getCount() {
		return historyItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// If inflation fails, convertView is still null and is returned as is.
		if (convertView == null) {
			try {
				
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = layoutInflater.inflate(R.layout.adp,
						null);

				
				
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}

		}
		try{
		
		// The font is loaded from assets on every getView call and stored in a field shared by all
		// rows.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"ABeeZee-Regular.ttf");
		

		TextView trainName = (TextView) convertView
				.findViewById(R.id.TextView_trn_name);
		TextView src = (TextView) convertView
				.findViewById(R.id.TextView_src);
		TextView dest = (TextView) convertView
				.findViewById(R.id.textView_dest);

		TextView pnrNumber = (TextView) convertView
				.findViewById(R.id.textView_pnr);

		TextView dateOfJourney = (TextView) convertView
				.findViewById(R.id.textView_date);

		HashMap<String, String> trainInfo = historyItems.get(position);

		// Asterisks in the stored train number are removed before display, so "12345*" shows as
		// "12345".
		trainName.setText(trainInfo.get("train_name") + "/"
				+ trainInfo.get("train_no").replace("*", ""));
		trainName.setTypeface(typeface);
		src.setText(trainInfo.get("src"));
		src.setTypeface(typeface);
		dest.setText(trainInfo.get("dest"));
		dest.setTypeface(typeface);
		pnrNumber.setText("PNR " + trainInfo.get("pnr_number"));
		pnrNumber.setTypeface(typeface);

		TextView dateColorLayout = (TextView) convertView
				.findViewById(R.id.datecolorlayout);
		
		// The first matching substring wins and the tests are case-sensitive, so order matters:
		// "Can" is checked before "WL", and "CNF" only after "CONFIRMED". For example, "WL 12"
		// gets the pink band and "RAC 3" gets yellow. A status with no match gets the same green
		// as a confirmed one.
		String status = trainInfo.get("status");
		if (status.contains("Can"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));

		else if (status.contains("WL"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#ffb3b3"));

		else if (status.contains("RAC"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#ffffb3"));
		else if (status.contains("CONFIRMED"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#b3ffb3"));
		else if (status.contains("NA"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));
		else if (status.contains("W/L"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#ffb3b3"));
		else if (status.contains("W/L"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#ffb3b3"));
		else if (status.contains("CNF"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#b3ffb3"));
		else if (status.contains("CAN"))
			dateColorLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));
		else
			dateColorLayout.setBackgroundColor(Color.parseColor("#b3ffb3"));

		try {

			// A day-month-year string with a numeric month is shown again with the short month
			// name of the default locale. If parsing fails, the view keeps its old text, which on
			// a recycled row is the previous entry's date.
			String doj = trainInfo.get("doj");

			SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
			Date date = inputFormat.parse(doj);
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");

			dateOfJourney.setText(outputFormat.format(date));
			dateOfJourney.setTypeface(typeface);

		} catch (ParseException e) {

			e.printStackTrace();
		}

		// Makes the entry's whole map available from the row view through getTag.
		convertView.setTag(trainInfo);
		}catch(Exception e){e.printStackTrace();}
		return convertView;
	}

}
