/*
 * Shows a PNR's journey details and a confirmation prediction for each passenger. onCreate wires
 * the views and buttons and, when a "pnr" extra is present, runs PnrPredictionTask. That task
 * fills the activity's fields and passenger list on a background thread, then on the UI thread
 * saves the journey to pnrtable and draws the table through showPredictions, or hands off to
 * PNRDetailsActivity when no passengers were parsed. The route button runs TrainRouteTask, which
 * extracts a train id from a delimited text reply and opens PNRShowRoute. Shared AppState flags
 * decide when the interstitial ad and the rating broadcast fire.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

public class Perfectpredicition extends Activity {

	TableLayout statusTable;
	ArrayList<HashMap<String, String>> passengers;
	/**
	 * Written by PnrPredictionTask.doInBackground on a background thread and read in
	 * onPostExecute; responseBody first holds the raw reply, then only its JSON part.
	 */
	String pnr, trainNo, trainName, dateOfJourney, source, destination, chartPrepared, travelClass, responseBody;
	TextView trainNameView, trainNumberView, pnrNumberView, dateView, sourceView, destinationView, chartView, errorView, classView;
	LinearLayout deleteLayout, refreshLayout, alarmLayout, routeLayout, predictionLayout, resultLayout;
	ArrayList<String> placeholderList1 = new ArrayList<>();
	ArrayList<String> placeholderList2 = new ArrayList<>();
	/**
	 * Holds each passenger's current status in response order, cleared at the start of every
	 * fetch; onPostExecute saves only element 0.
	 */
	ArrayList<String> statuses = new ArrayList<String>();
	ArrayList<String> placeholderList3 = new ArrayList<>();

	private com.google.android.gms.ads.InterstitialAd interstitialAd;

	/**
	 * Looks up the trimmed code in the sta table and falls back to the code itself when there is
	 * no row or the name is null; with several rows, the last non-null name wins. Called from
	 * doInBackground, so it runs off the UI thread.
	 */
	public String getStationName(String stationCode) {

		String returnValue = stationCode;

		StationDatabaseHelper getStationNameHelper = new StationDatabaseHelper(Perfectpredicition.this);

		SQLiteDatabase getStationNameReader = getStationNameHelper.getReadableDatabase();

		Cursor getStationNameCursor = getStationNameReader.rawQuery("select stationName " + " from " + "sta" + " where " + "stationCode" + "=?", new String[] { stationCode.trim() });

		if (getStationNameCursor.getCount() > 0) {
			while (getStationNameCursor.moveToNext()) {
				if (getStationNameCursor.getString(0) != null)
					returnValue = getStationNameCursor.getString(0);
			}
		}

		getStationNameCursor.close();
		getStationNameHelper.close();
		getStationNameReader.close();

		return returnValue;

	}

	/**
	 * Rebuilds the table as a bold header row plus one row per map, read by the keys Number,
	 * BookingStatus, CurrentStatus and ConfirmTktStatus. Any exception is swallowed, which leaves
	 * the rows added so far and skips making predictionLayout visible.
	 */
	protected void showPredictions(ArrayList<HashMap<String, String>> predictions) {
		try {

			// Clearing first means a refresh replaces the rows instead of appending a second copy.
			statusTable.removeAllViews();

			TableRow titleRow = new TableRow(Perfectpredicition.this);
			titleRow.setGravity(Gravity.CENTER);
			TextView srNo = new TextView(Perfectpredicition.this);
			srNo.setGravity(Gravity.CENTER);
			TextView bookingStatusTitle = new TextView(Perfectpredicition.this);
			bookingStatusTitle.setGravity(Gravity.CENTER);
			TextView currentStatusTitle = new TextView(Perfectpredicition.this);
			currentStatusTitle.setGravity(Gravity.CENTER);
			TextView predicitonStatusTitle = new TextView(Perfectpredicition.this);
			predicitonStatusTitle.setGravity(Gravity.CENTER);
			srNo.setTextColor(Color.WHITE);
			bookingStatusTitle.setTextColor(Color.WHITE);
			currentStatusTitle.setTextColor(Color.WHITE);
			predicitonStatusTitle.setTextColor(Color.WHITE);
			srNo.setText("SNo.");
			bookingStatusTitle.setText("Booking Status");
			currentStatusTitle.setText("Current Status");
			predicitonStatusTitle.setText(" Prediction ");
			srNo.setTypeface(null, Typeface.BOLD);
			bookingStatusTitle.setTypeface(null, Typeface.BOLD);
			currentStatusTitle.setTypeface(null, Typeface.BOLD);
			predicitonStatusTitle.setTypeface(null, Typeface.BOLD);
			titleRow.addView(srNo);
			titleRow.addView(bookingStatusTitle);
			titleRow.addView(currentStatusTitle);
			titleRow.addView(predicitonStatusTitle);
			titleRow.setPadding(5, 5, 5, 5);
			titleRow.setBackgroundResource(R.color.button_pn);
			statusTable.addView(titleRow);

			// Puts the data inside the table

			char[] cFill = new char[3];
			Arrays.fill(cFill, ' ');

			for (int index = 0; index < predictions.size(); index++) {

				HashMap<String, String> row = predictions.get(index);

				TableRow statusRow = new TableRow(Perfectpredicition.this);
				statusRow.setGravity(Gravity.CENTER);
				TextView numCln = new TextView(Perfectpredicition.this);
				numCln.setGravity(Gravity.CENTER);
				numCln.setTextColor(Color.BLACK);
				TextView bookingStausCln = new TextView(Perfectpredicition.this);
				bookingStausCln.setGravity(Gravity.CENTER);
				bookingStausCln.setTextColor(Color.BLACK);
				TextView currentStatusCln = new TextView(Perfectpredicition.this);
				currentStatusCln.setGravity(Gravity.CENTER);
				currentStatusCln.setTextColor(Color.BLACK);
				TextView predicitionStatusCln = new TextView(Perfectpredicition.this);
				predicitionStatusCln.setGravity(Gravity.CENTER);
				predicitionStatusCln.setTextColor(Color.BLACK);

				numCln.setText(row.get("Number"));
				bookingStausCln.setText(row.get("BookingStatus"));
				currentStatusCln.setText(row.get("CurrentStatus"));
				predicitionStatusCln.setText(row.get("ConfirmTktStatus"));

				String predictionText = predicitionStatusCln.getText().toString();

				// A current status containing CNF shows "High Probability" whatever
				// ConfirmTktStatus holds.
				if (currentStatusCln.getText().toString().contains("CNF")) {

					predicitionStatusCln.setText("High Probability");
					predicitionStatusCln.setBackgroundResource(R.drawable.avlxml);

				} else {

					// Otherwise ConfirmTktStatus must parse as an integer; the "0" default from
					// PnrPredictionTask lands in the lowest band, and non-numeric text throws into
					// the catch, so later rows are not drawn.
					Integer percentage = Integer.valueOf(predictionText);

					// Bands: 70 and above use avlxml, 40 to 69 use dpt, below 40 use wl; for
					// example 55 is shown as "55%" on dpt.
					if (percentage >= 70) {

						predicitionStatusCln.setText(percentage + "%");
						predicitionStatusCln.setBackgroundResource(R.drawable.avlxml);

					} else if (percentage >= 40) {

						predicitionStatusCln.setText(percentage + "%");
						predicitionStatusCln.setBackgroundResource(R.drawable.dpt);

					} else {

						predicitionStatusCln.setText(percentage + "%");
						predicitionStatusCln.setBackgroundResource(R.drawable.wl);

					}

				}

				statusRow.addView(numCln);
				statusRow.addView(bookingStausCln);
				statusRow.addView(currentStatusCln);
				statusRow.addView(predicitionStatusCln);
				statusRow.setPadding(3, 3, 3, 3);
				statusRow.setBackgroundResource(R.drawable.curve_rectangle);
				statusTable.addView(statusRow);

			}// end for loop

			predictionLayout.setVisibility(predictionLayout.VISIBLE);

		} catch (Exception e) {

		}
	}

	// Checks for existence of a particular record in the database

	public boolean recordExists(String table, String idName, String id) {

		StationDatabaseHelper existingItemCheckerHelper = new StationDatabaseHelper(Perfectpredicition.this);
		SQLiteDatabase existingItemCheckReader = existingItemCheckerHelper.getReadableDatabase();
		// Table and column names are spliced into the SQL text and only the id value is bound; any
		// count above zero counts as existing.
		Cursor existingItemCheckCursor = existingItemCheckReader.rawQuery("Select * from " + table + " where " + idName + "=?", new String[] { id });
		boolean exists = existingItemCheckCursor.getCount() > 0;
		existingItemCheckCursor.close();
		existingItemCheckerHelper.close();

		return exists;

	}// end recordExists Method

	/***
	 * On back press shows the interstitial ad
	 ***/

	public void onBackPressed() {

		// The default back handling runs first, so the activity is already finishing when the ad
		// appears.
		super.onBackPressed();

		// The ad shows only when loaded and adState equals ON ignoring case; both branches set
		// adState to OFF, so no further interstitial shows until something sets it back to ON.
		// When launchCount is not 2, adFlag becomes "1", which onCreate checks on a later launch.
		if (interstitialAd.isLoaded()) {

			// If the Ad status is ON it will be Shown

			if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
				if (AppState.launchCount == 2) {

					AppState.adState = "OFF";

					interstitialAd.show();

				} else {

					AppState.adState = "OFF";

					AppState.adFlag = "1";

					interstitialAd.show();

				}
			}
		}

	}// End on Backpressed

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// this always
														// should come before
														// setcontentView
														// method

		setContentView(R.layout.pred);

		try {

			pnr = getIntent().getStringExtra("pnr");

			pnrNumberView = (TextView) findViewById(R.id.PNRnum);

			pnrNumberView.setText(pnr);

			predictionLayout = (LinearLayout) findViewById(R.id.l1);

			// Broadcasts to MyReceiver2 while the launch count is at most 2

			if (AppState.adFlag.contains("1")) {

				AppState.adFlag = "2";

				// adFlag moves from "1" to "2" so this runs once per shown ad. While rateFlag
				// contains "no" and launchCount is at most 2, MyReceiver2 is targeted by explicit
				// component and the count rises; for example 2 becomes 3, and the next pass sets
				// rateFlag to "yes", which stops the branch.
				if (AppState.rateFlag.contains("no")) {

					if (AppState.launchCount <= 2) {

						Intent intent1 = new Intent();
						intent1.setAction("my.action.string");
						intent1.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
						getApplicationContext().sendBroadcast(intent1);

						AppState.rateFlag = "no";
						AppState.launchCount = AppState.launchCount + 1;

					} else {

						AppState.rateFlag = "yes";

					}

				}

			}

			// The interstitial's unit id is kept encoded and decoded through StringCodec at
			// runtime.
			String adUnitID = StringCodec.decode("Y2EtYXBwLXB1Yi04OTU5NjAzODY0MDgwNDY0LzY5Mjc4MTQxNjM=");

			interstitialAd = new InterstitialAd(Perfectpredicition.this);

			String str = AppState.adState.toString().trim();

			// Set the adUnitId
			interstitialAd.setAdUnitId(adUnitID);

			// Create ad request
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial
			interstitialAd.loadAd(adRequest);

			// A banner is added to adlayout and loaded independently of the interstitial.
			AdView adView = new AdView(Perfectpredicition.this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			LinearLayout layout = (LinearLayout) findViewById(R.id.adlayout);
			layout.addView(adView);

			AdRequest adRequest1 = new AdRequest.Builder().build();

			adView.loadAd(adRequest1);

			refreshLayout = (LinearLayout) findViewById(R.id.refesh_layout);

			refreshLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each refresh reruns the whole fetch, which resets passengers and statuses
					// before parsing.
					new PnrPredictionTask().execute();

				}
			});

			deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
			deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();

				}
			});

			alarmLayout = (LinearLayout) findViewById(R.id.alerm_layout);
			alarmLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Perfectpredicition.this, SetAlarm.class);
					intent.putExtra("pnr", pnr);
					startActivity(intent);
				}
			});

			routeLayout = (LinearLayout) findViewById(R.id.lay_route);
			routeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The number comes from the view with '*' removed, and the view is only filled
					// after a successful fetch, so before that it holds the layout's initial text.
					new TrainRouteTask().execute(new String[] { trainNumberView.getText().toString().replace("*", "").trim() });

				}
			});

			// Uses the same view id l1 as predictionLayout.
			resultLayout = (LinearLayout) findViewById(R.id.l1);

			errorView = (TextView) findViewById(R.id.textView_err);
			trainNameView = (TextView) findViewById(R.id.TextView_trn_name);
			trainNumberView = (TextView) findViewById(R.id.TextView_trn_no);
			dateView = (TextView) findViewById(R.id.TextView_date);
			sourceView = (TextView) findViewById(R.id.TextView_src_stn);
			destinationView = (TextView) findViewById(R.id.TextView_dst_stn);
			classView = (TextView) findViewById(R.id.TextView_class);
			chartView = (TextView) findViewById(R.id.textView_chart);
			statusTable = (TableLayout) findViewById(R.id.tbls);

			// Without a pnr extra nothing is fetched and the fields stay as laid out.
			if (pnr != null) {

				new PnrPredictionTask().execute();

			}

		} catch (Exception e) {

			// Any failure while wiring the screen closes the activity.
			e.printStackTrace();

			finish();

		}

	}

	/**
	 * Raw AsyncTask: onPreExecute shows a non-cancelable dialog, doInBackground fills the outer
	 * fields, and onPostExecute consumes them on the UI thread.
	 */
	class PnrPredictionTask extends AsyncTask {

		ProgressDialog statusProgress;

		String resultCode = "";

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// A fresh list each run, so onPostExecute sees only this run's passengers; after a
				// parse error it holds those collected before the failure.
				passengers = new ArrayList<HashMap<String, String>>();
				statuses.clear();

				String url = "http://pnr-service.example/WebService1.asmx/A10GetPNrPridiction?PNRNO=" + pnr;

				HttpGet getRequest = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(getRequest);

				responseBody = EntityUtils.toString(response.getEntity());

				// The first character is a result flag and only "1" leads to JSON parsing of the
				// rest. Any other flag leaves passengers empty, which sends onPostExecute to
				// PNRDetailsActivity; an empty body makes substring throw, with the same outcome.
				resultCode = responseBody.substring(0, 1);

				if (resultCode.equalsIgnoreCase("1")) {

					responseBody = responseBody.substring(1);

					JSONObject predictionsRoot = new JSONObject(responseBody.trim());

					trainName = predictionsRoot.getString("train_name");
					String trainNumberFetched = predictionsRoot.getString("train_num");

					// '*' is stripped so trainNo holds only the number.
					if (trainNumberFetched.contains("*")) {

						trainNumberFetched = trainNumberFetched.replace("*", "");

					}

					trainNo = trainNumberFetched;
					dateOfJourney = predictionsRoot.getString("doj");

					travelClass = predictionsRoot.getString("class");
					chartPrepared = predictionsRoot.getString("chart_prepared");

					JSONObject sourceRoot = predictionsRoot.getJSONObject("from_station");
					source = sourceRoot.getString("code");
					// Station codes become names through the local table; unknown codes stay as
					// codes.
					source = getStationName(source);

					JSONObject destinationRoot = predictionsRoot.getJSONObject("to_station");
					destination = destinationRoot.getString("code");
					destination = getStationName(destination);

					JSONArray paasengersArray = predictionsRoot.getJSONArray("passengers");

					for (int index = 0; index < paasengersArray.length(); index++) {

						HashMap<String, String> passenger = new HashMap<String, String>();

						JSONObject passengerRoot = paasengersArray.getJSONObject(index);

						passenger.put("Number", passengerRoot.getString("sr"));
						passenger.put("BookingStatus", passengerRoot.getString("booking_status"));
						passenger.put("CurrentStatus", passengerRoot.getString("current_status"));

						statuses.add(passengerRoot.getString("current_status"));

						// The passenger object's whole text is searched for "final", so any
						// occurrence counts; if the key itself is absent, getString throws and the
						// catch ends parsing with the passengers collected so far.
						if (passengerRoot.toString().contains("final")) {

							passenger.put("ConfirmTktStatus", passengerRoot.getString("final"));

						} else {

							// A "0" default keeps showPredictions' integer parse from failing for
							// passengers without a prediction.
							passenger.put("ConfirmTktStatus", "0");

						}

						passengers.add(passenger);

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

			return null;

		}// end doInBackground method

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);

			try {

				// Dismiss the progress dialog if it is still showing
				if (statusProgress != null) {
					if (statusProgress.isShowing()) {
						statusProgress.dismiss();
					}
				}

				// No parsed passengers means the flag was not "1" or parsing failed early, so the
				// plain details screen takes over and this one closes.
				if (passengers.size() == 0) {

					Intent pnrDetailsIntent = new Intent(Perfectpredicition.this, PNRDetailsActivity.class);

					pnrDetailsIntent.putExtra("pnr", pnr);

					startActivity(pnrDetailsIntent);

					finish();

				} else {

					StationDatabaseHelper pnrInsertHelper = new StationDatabaseHelper(Perfectpredicition.this);

					SQLiteDatabase pnrDBInsert = pnrInsertHelper.getWritableDatabase();

					/********************* Database Insertion Code ************************************/

					ContentValues values = new ContentValues();
					values.put("pnr_number", pnr);
					values.put("train_no", trainNo);
					values.put("train_name", trainName);

					Date date = null;
					// The journey date is converted from yyyy-MM-dd to dd-MM-yyyy; if parsing
					// fails, date stays null, format throws, and the outer catch shows the toast
					// and finishes.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					try {
						date = formatter.parse(dateOfJourney);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					SimpleDateFormat newFormat = new SimpleDateFormat("dd-MM-yyyy");
					dateOfJourney = newFormat.format(date);

					values.put("doj", dateOfJourney);
					values.put("src", source);
					values.put("dest", destination);
					values.put("classs", travelClass);
					// statuses is added to before passengers in each iteration, so it is non-empty
					// here and element 0 is the first passenger's status.
					values.put("status", statuses.get(0));

					// Updates the row keyed by pnr_number if present, otherwise inserts it, so
					// each PNR keeps one row.
					if (recordExists("pnrtable", "pnr_number", pnr))
						pnrDBInsert.update("pnrtable", values, "pnr_number" + "=?", new String[] { pnr });
					else
						pnrDBInsert.insert("pnrtable", null, values);

					pnrDBInsert.close();
					pnrInsertHelper.close();

					trainNameView.setText(trainName);
					trainNumberView.setText(trainNo);
					dateView.setText(dateOfJourney);
					sourceView.setText(source);
					destinationView.setText(destination);
					classView.setText(travelClass);
					chartView.setText(chartPrepared);

					if (passengers.size() != 0) {
					}

					showPredictions(passengers);

				}

			} catch (Exception e) {
				// Any failure in saving or display shows a busy toast and closes the activity.
				e.printStackTrace();
				Toast.makeText(Perfectpredicition.this, "Server Busy Please Try Again Later", Toast.LENGTH_LONG).show();
				finish();
			}

		}// end onPostExecute Method

		protected void onPreExecute() {

			super.onPreExecute();

			statusProgress = new ProgressDialog(Perfectpredicition.this);
			statusProgress.setMessage("Please Wait While Retrieving PNR Status From Server.");
			statusProgress.setCancelable(false);
			statusProgress.show();

		}// end onPreExecute Method

	}// end AsyncTask class

	/**
	 * Resolves a train id on a background thread and opens the route screen with it; trainId stays
	 * empty on any failure.
	 */
	class TrainRouteTask extends AsyncTask {

		ProgressDialog trainRoutePD;

		String trainId = "";

		/**
		 * Sets the trainId field and always returns null, so showResult reads the field rather
		 * than its argument.
		 */
		protected String fetchTrainId(String... params) {

			try {

				String trainNumber = params[0].trim();

				BasicHttpParams httpParams = new BasicHttpParams();

				// Connect and read each time out after 20 seconds, which ends in the catch and its
				// toast.
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);

				HttpClient client = new DefaultHttpClient(httpParams);
				HttpContext context = new BasicHttpContext();
				HttpGet gett = new HttpGet("http://erail.in/Data.aspx?Action=TRAINSEARCH&Password=PASSWORD&Data1=" + trainNumber);

				HttpResponse trainIdResponse = client.execute(gett, context);

				String responseText = EntityUtils.toString(trainIdResponse.getEntity()).toString();

				// On the unavailable text a toast is posted to the UI thread and trainId stays
				// empty.
				if (responseText.contains("The service is unavailable.")) {

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Perfectpredicition.this, "Server is Busy Please Try Again Later", Toast.LENGTH_LONG).show();
						}
					});

				} else {
					Pattern pt1, pt2;
					String[] tkn1, tkn2;

					pt1 = Pattern.compile("^", Pattern.LITERAL);
					pt2 = Pattern.compile("~", Pattern.LITERAL);
					String line = "";

					/******************* Fetching the Train ID of the requested Train from eRail ****************/

					tkn1 = pt1.split(responseText);
					if (tkn1.length > 1) {
						line = tkn1[1];
						tkn2 = pt2.split(line);
						trainId = tkn2[33];

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Perfectpredicition.this, "Server is Busy Please Try Again Later", Toast.LENGTH_LONG).show();
					}
				});

			}

			return null;

		}// end of the fetchTrainId method

		protected void showResult(String result) {

			// Invokes the base onPostExecute directly because this method stands in for it.
			super.onPostExecute(result);

			try {

				// Dismiss the progress dialog if it is still showing
				if (trainRoutePD != null) {
					if (trainRoutePD.isShowing()) {
						trainRoutePD.dismiss();
					}
				}

				// Only a non-empty id opens PNRShowRoute; an empty id shows a toast here as well,
				// after any toast from fetchTrainId.
				if (trainId.trim().length() > 0) {

					Intent routeIntent = new Intent(Perfectpredicition.this, PNRShowRoute.class);
					routeIntent.putExtra("t_name", trainNameView.getText().toString().trim());
					routeIntent.putExtra("t_no", trainNumberView.getText().toString().trim());
					routeIntent.putExtra("t_id", trainId);
					startActivity(routeIntent);
				} else {

					Toast.makeText(Perfectpredicition.this, "Server is Busy Please Try Again Later", Toast.LENGTH_LONG).show();

				}

			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}

		}// end showResult method

		@Override
		protected Object doInBackground(Object... params) {
			// execute received a String[], which Java passes as the varargs array itself, so the
			// cast holds.
			return fetchTrainId((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			trainRoutePD = new ProgressDialog(Perfectpredicition.this);

			trainRoutePD.setMessage("Please Wait...");
			trainRoutePD.setCancelable(false);
			trainRoutePD.show();

		}

	}// end TrainRoute task class

}
