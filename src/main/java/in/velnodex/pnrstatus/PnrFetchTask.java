/*
 * Each run writes its results directly into Pnrpredictionresult's public fields from the
 * background thread. onPostExecute then reads them back on the main thread to fill the labels,
 * store the history row and call showPredictions. RefreshClickListener starts a new task on each
 * tap. A run that finds nothing leaves the labels as they were and only sets the error text.
 */
package in.velnodex.pnrstatus;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

/**
 * Fetches Pnrpredictionresult's PNR, fills the screen's fields, keeps the PNR in the history
 * (status = first passenger's current status) and draws the passengers' table. An unknown PNR
 * shows a message in the error text.
 */
public class PnrFetchTask extends AsyncTask<Void, Void, Boolean> {

	private final Pnrpredictionresult activity;
	ProgressDialog progress;

	public PnrFetchTask(Pnrpredictionresult activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(activity);
		progress.setMessage("Please Wait While Retrieving PNR Status From Server.");
		progress.setCancelable(false);
		progress.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Uses the same static fetch and reply format as PNRDetailsActivity; null means the
			// service's result code was not "1".
			JSONObject root = PNRDetailsActivity.fetchPnr(activity.pnr);
			if (root == null) {
				return false;
			}
			activity.trainName = root.getString("train_name");
			activity.trainNo = root.getString("train_num").replace("*", "");
			// The date goes from year-first to day-first order. A value in any other form throws,
			// and the run reports no details.
			activity.travelDate = new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(root.getString("doj")));
			activity.travelClass = root.getString("class");
			activity.chartStatus = root.getString("chart_prepared");
			activity.sourceCode = root.getJSONObject("from_station").getString("code");
			activity.destinationCode = root.getJSONObject("to_station").getString("code");

			ArrayList<HashMap<String, String>> passengers = new ArrayList<HashMap<String, String>>();
			JSONArray list = root.getJSONArray("passengers");
			for (int i = 0; i < list.length(); i++) {
				JSONObject passenger = list.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("Number", passenger.getString("sr"));
				row.put("BookingStatus", passenger.getString("booking_status"));
				row.put("CurrentStatus", passenger.getString("current_status"));
				// ConfirmTktStatus is the "final" value with a percent sign, so "72" becomes
				// "72%". A passenger with no "final" field gets the text "null".
				row.put("ConfirmTktStatus", passenger.has("final") ? passenger.getString("final") + "%" : "null");
				passengers.add(row);
			}
			// The list is replaced whole, so showPredictions and the status below see only this
			// run's passengers.
			activity.passengerList = passengers;
			// An empty list counts as not found, which keeps passengerList.get(0) below from
			// failing.
			return passengers.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean found) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (!found) {
			activity.errorText.setText("No details found for PNR " + activity.pnr + ". Please check the number and try again.");
			return;
		}
		// Clears any message left by an earlier failed run.
		activity.errorText.setText("");
		// The first passenger's current status becomes both pnrStatusText and the history row's
		// status.
		activity.pnrStatusText = (String) ((HashMap) activity.passengerList.get(0)).get("CurrentStatus");
		// Station names are resolved here on the main thread, unlike in PNRDetailsActivity. The
		// names, not the codes, go into the history row and the labels.
		String source = activity.getStationName(activity.sourceCode);
		String destination = activity.getStationName(activity.destinationCode);

		ContentValues values = new ContentValues();
		values.put("pnr_number", activity.pnr);
		values.put("train_no", activity.trainNo);
		values.put("train_name", activity.trainName);
		values.put("doj", activity.travelDate);
		values.put("src", source);
		values.put("dest", destination);
		values.put("classs", activity.travelClass);
		values.put("status", activity.pnrStatusText);
		// Existence is checked through the activity before the database is opened, so a refresh
		// updates the row instead of adding another.
		boolean exists = activity.hasPassengerRecord("pnrtable", "pnr_number", activity.pnr);
		StationDatabaseHelper helper = new StationDatabaseHelper(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (exists)
			db.update("pnrtable", values, "pnr_number=?", new String[] { activity.pnr });
		else
			db.insert("pnrtable", null, values);
		db.close();
		helper.close();

		activity.trainNameText.setText(activity.trainName);
		activity.trainNumberText.setText(activity.trainNo);
		activity.dateText.setText(activity.travelDate);
		activity.sourceStationText.setText(source);
		activity.destinationStationText.setText(destination);
		activity.classText.setText(activity.travelClass);
		activity.chartText.setText(activity.chartStatus);
		activity.showPredictions(activity.passengerList);
	}
}
