/*
 * Shows a train's live running status. onCreate sets up banner and interstitial ads, reads a
 * PnrDetails and a train number from the launching Intent, and passes the details to
 * showTrainDetails, which fills the header views and builds one StationStop per stop in the JSON.
 * ScheduleFetchTask then downloads the train's schedule on a background thread. Back on the UI
 * thread it pairs each stop with a schedule code and platform, binds TrainStopAdapter and scrolls
 * to the current station. The list fields are shared by these steps and are only ever added to.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackTrainNtesDetails extends Activity {

	PnrDetails trainData;
	/**
	 * Taken from the "TNO" extra and used only to build the schedule request URL.
	 */
	String trainNumber;
	ArrayList<StationStop> stationStops = new ArrayList<StationStop>();
	TextView trainLocationView, delayView,lastUpdatedView;
	ListView stationListView;
	/**
	 * scrollPosition is the list row to centre on and stays 0 if no stop matches the current
	 * station; dayCount is the next stop day count that moves currentDate ahead, starting at 1.
	 */
	int scrollPosition, dayCount = 1;
	/**
	 * A "dd MMM yyyy" string that starts at details.pnrNumber and moves one day ahead at each day
	 * change.
	 */
	String currentDate;
	// Interstitial ad
	private InterstitialAd interstitialAd;
	/**
	 * Filled pairwise from the first route of the schedule response, so index i of both lists
	 * describes the same schedule entry.
	 */
	ArrayList<String> scheduleCodes = new ArrayList<String>();
	ArrayList<String> schedulePlatforms = new ArrayList<String>();
	/**
	 * Built in onPostExecute with one entry per stationStops entry, in the same order, and passed
	 * to TrainStopAdapter with it.
	 */
	ArrayList<String> stationCodes = new ArrayList<String>();
	ArrayList<String> stationPlatforms = new ArrayList<String>();

	public void scrollToCurrentStation(long scrollTime) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					// An offset of half the list height places the row near the vertical middle;
					// any failure, such as an unset list, is swallowed.
					int h = stationListView.getHeight();
					stationListView.smoothScrollToPositionFromTop(
							scrollPosition, h / 2, 3000);
				} catch (Exception x) {

				}
			}
		}, scrollTime);
	}

	/**
	 * The details fields are read under other names: passengerCount is shown as the delay in
	 * minutes, pnrNumber is the start date, trainNumber is the current station code, boardingPoint
	 * is the last-updated text and reservationClass is the stop JSON array.
	 */
	public void showTrainDetails(PnrDetails details) {
		try {
			if (details.passengerCount > 0)
				delayView.setTextColor(Color.rgb(176, 0, 0));

			// For example, 45 shows "45 Minutes", and 135 gives h = 2, min = 15, shown as "2 h 15
			// min".
			if (details.passengerCount < 60) {
				delayView.setText("Total Delay: " + details.passengerCount
						+ " Minutes");
			} else {
				int h = details.passengerCount / 60;
				int min = details.passengerCount % 60;
				System.out.printf("%d:%02d", h, min);
				delayView.setText("Total Delay: " + String.valueOf(h) + " h "
						+ String.valueOf(min) + " min");
			}

			currentDate = details.pnrNumber;
			trainLocationView.setText("Currently Train at - "
					+ StationDatabaseHelper.getStationName(
							this, details.trainNumber) + "("
					+ details.trainNumber + ")");
			lastUpdatedView
					.setText("Last Updated: " + details.boardingPoint);

			// A missing key or a wrong type throws and ends the whole loop in the outer catch.
			// Stops parsed so far are kept, but the schedule fetch below never starts.
			JSONArray stopArray = new JSONArray(details.reservationClass);
			for (int i = 0; i < stopArray.length(); i++) {
				JSONObject stopJson = stopArray.getJSONObject(i);

				StationStop stop = new StationStop();
				stop.stationCode = stopJson.getString("stnCode").trim();
				stop.stationName = StationDatabaseHelper.getStationName(
						this,
						stopJson.getString("stnCode").trim());
				stop.scheduledArrival = stopJson.getString("schArrTime").trim();
				stop.scheduledDeparture = stopJson.getString("schDepTime").trim();
				stop.arrivalTime = stopJson.getString("actArr").trim();
				stop.departureTime = stopJson.getString("actDep").trim();
				stop.delayArr = stopJson.getInt("delayArr");
				stop.delay = stopJson.getInt("delayDep");
				stop.departed = stopJson.getBoolean("dep");
				stop.platform = stopJson.getString("pfNo").trim();
				stop.distance = stopJson.getString("distance").trim();
				stop.travelled = stopJson.getBoolean("travelled");
				stop.diverted = stopJson.getBoolean("dvrtdStn");
				stop.halts = stopJson.getBoolean("stoppingStn");

				// With day counts 0,0,1,1,2, the third stop matches 1 and gets the start date plus
				// one day, and dayCount becomes 2. The fourth keeps that date, and the fifth
				// matches 2 and gets the start date plus two days.
				if (Integer.valueOf(stopJson.getString("dayCnt").trim()) == dayCount) {
					dayCount = dayCount + 1;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd MMM yyyy", Locale.ENGLISH);
						Calendar c = Calendar.getInstance();
						c.setTime(sdf.parse(currentDate));
						c.add(Calendar.DATE, 1);
						currentDate = sdf.format(c.getTime());
						stop.currentDate = currentDate;
					} catch (Exception x) {
						// On a parse failure, dayCount has already advanced but stop.currentDate
						// is left unassigned.
						x.printStackTrace();
					}
				} else {
					stop.currentDate = currentDate;
				}

				// If several stops match, the last one sets the scroll row.
				if (stopJson.getString("stnCode").trim()
						.equalsIgnoreCase(details.trainNumber.trim())) {
					scrollPosition = i + 2;
				}
				stationStops.add(stop);
			}

			// The schedule is fetched only when at least one stop was parsed.
			if (stationStops.size() > 0)
				new ScheduleFetchTask().execute();

		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The interstitial is shown after the activity has begun finishing. Setting adState to
		// "OFF" in the shared AppState keeps it from showing again.
		super.onBackPressed();
		// Ad section
		if (interstitialAd.isLoaded()) {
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
		// ad section ends
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_train_ntes_details);

		try {

			// ad section
			if (AppState.adFlag.contains("1")) {
				// adFlag is set to "1" in onBackPressed; changing it to "2" makes this check run
				// once per such back press.
				AppState.adFlag = "2";
				if (AppState.rateFlag.contains("no")) {
					// Each broadcast raises launchCount, so it is sent only while launchCount is 2
					// or less. After that, rateFlag becomes "yes" and the inner check is skipped.
					if (AppState.launchCount <= 2) {

						Intent it = new Intent();
						it.setAction("my.action.string");
						// An explicit component routes the broadcast only to that receiver class
						// in this package.
						it.setComponent(new ComponentName(getPackageName(),
								"in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
						getApplicationContext().sendBroadcast(it);
						AppState.rateFlag = "no";
						AppState.launchCount++;
					} else {
						AppState.rateFlag = "yes";
					}
				}
			}

			// Interstitial ad
			interstitialAd = new InterstitialAd(this);
			// Ad unit id
			if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
				// The interstitial loads only when adState is "ON", so isLoaded in onBackPressed
				// stays false otherwise.
				interstitialAd
						.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
				// Request for Ads
				AdRequest adRequest2 = new AdRequest.Builder().build();
				// Load ads into Interstitial Ads
				interstitialAd.loadAd(adRequest2);
			}
			// ad section start
			AdView ad = new AdView(this);
			// The banner is added whatever adState holds.
			ad.setAdSize(AdSize.SMART_BANNER);
			ad.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
			LinearLayout layout = (LinearLayout) findViewById(R.id.aadlayout1);
			layout.addView(ad);
			// Initiate a generic request to load it with an ad
			ad.loadAd(new AdRequest.Builder().build());
			// ad section end

			trainData = (PnrDetails) getIntent().getSerializableExtra(
					"train_data");
			trainNumber = getIntent().getStringExtra("TNO");
			trainLocationView = (TextView) findViewById(R.id.tv_1);
			delayView = (TextView) findViewById(R.id.tv_2);
			lastUpdatedView = (TextView) findViewById(R.id.tv_3);
			stationListView = (ListView) findViewById(R.id.listView_stnlist);

			// Without the extra, the views stay empty and no fetch runs.
			if (trainData != null)
				showTrainDetails(trainData);

		} catch (Exception x) {
			x.printStackTrace();
			// Any setup failure closes the screen.
			TrackTrainNtesDetails.this.finish();
		}
	}

	/**
	 * onPreExecute, doInBackground and onPostExecute run in that order, so the dialog exists
	 * before it is dismissed. The schedule lists are written off the UI thread and read only after
	 * the background work ends.
	 */
	class ScheduleFetchTask extends AsyncTask {

		/**
		 * Holds the raw body. It stays empty if the request fails.
		 */
		String response = "";
		ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object[] arg0) {
			HttpURLConnection urlConnection = null;
			try {
				String url = "http://www.namniart.in/services/train/"
						+ trainNumber + "?key="
						+ "YOUR_API_KEY";
				URL endpoint = new URL(url.trim());
				urlConnection = (HttpURLConnection) endpoint
						.openConnection();
				urlConnection
						.setConnectTimeout(10000);
				// Connect and read each time out after 10 s. A timeout throws into the catch and
				// leaves the schedule lists empty, so every stop later gets its own code and
				// "null".
				urlConnection.setReadTimeout(10000);
				BufferedInputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
				reader.close();
				response = sb.toString();
				// A plain substring test. JSON is parsed only when the word appears anywhere in
				// the body.
				if (response.contains("schedule")) {
					JSONObject responseJson = new JSONObject(response.trim());
					JSONArray routes = responseJson.getJSONArray("routes");
					// Only routes[0] is read. An empty routes array throws here and is caught.
					for (int i = 0; i < 1; i++) {
						JSONObject route = routes.getJSONObject(i);
						JSONArray schedule = route.getJSONArray("schedule");
						for (int j = 0; j < schedule.length(); j++) {
							JSONObject entry = schedule.getJSONObject(j);
							scheduleCodes.add(entry.getString("scode"));
							schedulePlatforms.add(entry.getString("platform"));
						}
					}
				}
			} catch (Exception x) {
				x.printStackTrace();
			} finally {
				// Disconnecting also closes the response stream, after a failed read too.
				if (urlConnection != null) urlConnection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (progressDialog.isShowing())
				progressDialog.dismiss();

			if (stationStops.size() > 0) {

				int p = 0;
				// p walks scheduleCodes in order: each stop takes the next schedule entry with its
				// code, at or after p, so a repeated code takes its own entry. For example, stops
				// A,C with schedule A,B,C give A→schedule[0], C→schedule[2]; a stop with no such
				// entry gets its own code and "null". Both output lists always match stationStops
				// in length.
				for (int d = 0; d < stationStops.size(); d++) {

					String code = stationStops.get(d).stationCode;
					// subList is a view starting at p, so k is relative to p. For example, with p
					// = 1 and schedule A,B,C, code C gives k = 1, then p becomes 2.
					int k = scheduleCodes.subList(p, scheduleCodes.size()).indexOf(code);

					if (k >= 0) {
						p = p + k;
						stationCodes.add(scheduleCodes.get(p));

						stationPlatforms.add(schedulePlatforms.get(p));
						p++;

					} else {
						stationCodes.add(code);
						stationPlatforms.add("null");
					}
				}

				// scrollToCurrentStation is called after the adapter is set and scrolls 1000 ms
				// later.
				stationListView.setAdapter(new TrainStopAdapter(
						TrackTrainNtesDetails.this, stationStops,
						stationCodes, stationPlatforms));
				// scroll
				scrollToCurrentStation(1000);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(TrackTrainNtesDetails.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

}
