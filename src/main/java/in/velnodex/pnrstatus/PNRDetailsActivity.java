/*
 * onCreate reads the pnr extra, binds the views and starts PnrStatusTask. The task's background
 * step calls fetchPnr and fills the activity's fields and the passengers list. onPostExecute then
 * runs on the main thread, writes the history row and draws the labels and the passenger table.
 * fetchPnr is static and is also called by MyAlarmService and PnrFetchTask, so all three depend on
 * its reply format.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

/**
 * Shows the status of the PNR in the "pnr" extra and keeps it in the history (pnrtable), one row
 * per PNR whose status is the first passenger's current status.
 */
public class PNRDetailsActivity extends Activity {

	String pnr, trainNo, trainName, dateOfJourney, source, destination, travelClass, chartPrepared;
	/**
	 * Each entry is {sr, booking_status, current_status}. PnrStatusTask fills the list, and
	 * onPostExecute reads it, taking index 0 for the history status.
	 */
	ArrayList<String[]> passengers = new ArrayList<String[]>();
	TextView pnrView, trainView, dateView, sourceView, destinationView, classView, chartView, messageView;
	TableLayout passengerTable;

	/**
	 * Asks the PNR service for the PNR: the reply's first character is the result code, and only
	 * "1" is followed by the PNR's JSON. Returns null for any other code (an unknown PNR).
	 */
	static JSONObject fetchPnr(String pnr) throws Exception {
		// This is a blocking network call. Every caller shown runs it from a background thread,
		// because Android forbids network I/O on the main thread.
		HttpGet request = new HttpGet("http://pnr-service.example/WebService1.asmx/A10GetPNrPridiction?PNRNO=" + pnr);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		String body = EntityUtils.toString(response.getEntity());
		// A body of "1" followed by JSON parses everything after that first character, trimmed; a
		// body starting with any other character returns null. Malformed JSON after the "1" throws
		// to the caller.
		return body.startsWith("1") ? new JSONObject(body.substring(1).trim()) : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pnrdetails);

		pnr = getIntent().getStringExtra("pnr");
		pnrView = (TextView) findViewById(R.id.textView_pnr);
		trainView = (TextView) findViewById(R.id.textView_train);
		dateView = (TextView) findViewById(R.id.textView_date);
		sourceView = (TextView) findViewById(R.id.textView_from);
		destinationView = (TextView) findViewById(R.id.textView_to);
		classView = (TextView) findViewById(R.id.textView_class);
		chartView = (TextView) findViewById(R.id.textView_chart);
		messageView = (TextView) findViewById(R.id.textView_message);
		passengerTable = (TableLayout) findViewById(R.id.table_passengers);

		pnrView.setText("PNR " + pnr);
		// The task starts after the views are bound because its onPostExecute writes to them.
		new PnrStatusTask().execute();
	}

	/**
	 * Builds one row of three centred black cells. The same helper makes the header row and each
	 * passenger row.
	 */
	private TableRow passengerRow(String number, String booking, String current) {
		TableRow row = new TableRow(this);
		for (String text : new String[] { number, booking, current }) {
			TextView cell = new TextView(this);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.BLACK);
			cell.setPadding(5, 5, 5, 5);
			cell.setText(text);
			row.addView(cell);
		}
		return row;
	}

	class PnrStatusTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(PNRDetailsActivity.this);
			progress.setMessage("Please Wait While Retrieving PNR Status From Server.");
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject root = fetchPnr(pnr);
				if (root == null) {
					return false;
				}
				trainName = root.getString("train_name");
				// Asterisks are removed, so "12951*" becomes "12951".
				trainNo = root.getString("train_num").replace("*", "");
				// Reorders the date from year-first to day-first. A value not in yyyy-MM-dd form
				// makes parse throw, and the task then reports no details.
				dateOfJourney = new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(root.getString("doj")));
				travelClass = root.getString("class");
				chartPrepared = root.getString("chart_prepared");
				// Codes are turned into names before onPostExecute, which stores and shows the
				// names rather than the codes.
				source = StationDatabaseHelper.getStationName(PNRDetailsActivity.this, root.getJSONObject("from_station").getString("code"));
				destination = StationDatabaseHelper.getStationName(PNRDetailsActivity.this, root.getJSONObject("to_station").getString("code"));
				JSONArray list = root.getJSONArray("passengers");
				for (int i = 0; i < list.length(); i++) {
					JSONObject passenger = list.getJSONObject(i);
					passengers.add(new String[] { passenger.getString("sr"), passenger.getString("booking_status"), passenger.getString("current_status") });
				}
				// An empty passengers array counts as not found, which also guards
				// passengers.get(0) in onPostExecute.
				return passengers.size() > 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean found) {
			// The isShowing check avoids dismissing a dialog that is already gone.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (!found) {
				messageView.setText("No details found for PNR " + pnr + ". Please check the number and try again.");
				return;
			}

			ContentValues values = new ContentValues();
			values.put("pnr_number", pnr);
			values.put("train_no", trainNo);
			values.put("train_name", trainName);
			values.put("doj", dateOfJourney);
			values.put("src", source);
			values.put("dest", destination);
			values.put("classs", travelClass);
			// The history status is the first passenger's current status only.
			values.put("status", passengers.get(0)[2]);
			StationDatabaseHelper helper = new StationDatabaseHelper(PNRDetailsActivity.this);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The PNR is looked up first so a repeat check updates the existing row instead of
			// adding a second one, which keeps one row per PNR.
			Cursor existing = db.rawQuery("select Sno from pnrtable where pnr_number=?", new String[] { pnr });
			if (existing.getCount() > 0)
				db.update("pnrtable", values, "pnr_number=?", new String[] { pnr });
			else
				db.insert("pnrtable", null, values);
			existing.close();
			db.close();
			helper.close();

			trainView.setText(trainName + " / " + trainNo);
			dateView.setText("Journey date: " + dateOfJourney);
			sourceView.setText("From: " + source);
			destinationView.setText("To: " + destination);
			classView.setText("Class: " + travelClass);
			chartView.setText(chartPrepared);
			// The header row is added first so it sits above the passenger rows that follow.
			passengerTable.addView(passengerRow("SNo.", "Booking Status", "Current Status"));
			for (String[] passenger : passengers) {
				passengerTable.addView(passengerRow(passenger[0], passenger[1], passenger[2]));
			}
		}
	}
}
