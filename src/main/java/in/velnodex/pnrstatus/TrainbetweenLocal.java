/*
 * Lists the trains between two stations from lists passed in the launching Intent. On a tap, it
 * loads the tapped train's stop-by-stop schedule from a local SQLite table and opens
 * TrainLocalsheduleClass with it. onCreate reads the extras, builds the list and sets up banner
 * and interstitial ads driven by the shared AppState flags, and onBackPressed may show the
 * interstitial. The tap handler stores the chosen train in fields before starting
 * TrainDetailsLoader. The loader fills the schedule lists on a background thread, resolving each
 * station code to a name through lookupStationName, and hands them on in onPostExecute.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.TrainScheduleDatabaseHelper;
import in.velnodex.pnrstatus.adapters.TrainBetweenAdapter;

import java.util.ArrayList;

public class TrainbetweenLocal extends Activity {

	ListView trainListView;
	TextView fromToView, dateOrDayView,listSizeView;

	/**
	 * The click handler sets the selected number and name before the loader starts. The loader
	 * fills the day, class and end-station fields from the first schedule row.
	 */
	String selectedTrainNumber, selectedTrainName, dayOfWeek, coachClass,
			trainFrom, trainTo;
	StationDatabaseHelper stationDbHelper;
	TrainScheduleDatabaseHelper trainDbHelper;
	SQLiteDatabase stationDb, trainDb;

	ArrayList<String> trainNumbers = new ArrayList<String>();
	ArrayList<String> trainNames = new ArrayList<String>();
	ArrayList<String> sourceCodes = new ArrayList<String>();
	ArrayList<String> destCodes = new ArrayList<String>();
	ArrayList<String> sourceNames = new ArrayList<String>();
	ArrayList<String> destNames = new ArrayList<String>();
	ArrayList<String> arrivalTimes = new ArrayList<String>();
	ArrayList<String> aepTimes = new ArrayList<String>();
	ArrayList<String> runDays = new ArrayList<String>();
	ArrayList<String> trainClasses = new ArrayList<String>();
	/**
	 * The loader clears these lists before each fill, so only the last tapped train's stops
	 * remain.
	 */
	ArrayList<String> stationNames = new ArrayList<String>();
	ArrayList<String> stationCodes = new ArrayList<String>();
	ArrayList<String> arrTimes = new ArrayList<String>();
	ArrayList<String> depTimes = new ArrayList<String>();
	ArrayList<String> distances = new ArrayList<String>();

	/**
	 * Opens the station database on every call and returns the name from the last row matching the
	 * trimmed code. When nothing matches, it returns the code as given, untrimmed, so "XYZ " comes
	 * back as "XYZ ". It runs once per schedule row, so a long route opens and closes the database
	 * that many times.
	 */
	public String lookupStationName(String code) {

		stationDbHelper = new StationDatabaseHelper(this);
		stationDb = stationDbHelper.getReadableDatabase();

		String sql = "select name from stations where code=?";

		Cursor cursor = stationDb.rawQuery(sql, new String[] { code.trim() });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				code = cursor.getString(0);
			}
		}
		cursor.close();
		stationDb.close();
		stationDbHelper.close();
		return code;

	}

	private InterstitialAd interstitialAd;

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		{

			// Shows the interstitial only when it has loaded and adState reads "ON", ignoring case
			// and padding. Both branches set adState to "OFF", so the ad is not shown again until
			// adState is "ON" once more. The first branch also sets adFlag to "1", which makes the
			// next onCreate of this screen run the rating check; when launchCount equals 2, adFlag
			// is left unchanged.
			if (interstitialAd.isLoaded()) {
				if (AppState.adState.toString().trim()
						.equalsIgnoreCase("ON")) {
					if (AppState.launchCount != 2) {
						AppState.adState = "OFF";
						AppState.adFlag = "1";

						interstitialAd.show();
					} else {
						AppState.adState = "OFF";
						interstitialAd.show();
					}

				}

			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_trainbetween_local);

		try {
			// The rating check runs only when adFlag holds "1" and moves it to "2", so it runs
			// once per such setting. While rateFlag is "no" and launchCount is 2 or less, each run
			// broadcasts "my.action.string" and counts up. Once the count passes 2, rateFlag
			// becomes "yes" and the broadcasts stop.
			if (AppState.adFlag.contains("1")) {
				AppState.adFlag = "2";
				if (AppState.rateFlag.contains("no")) {
					if (AppState.launchCount <= 2) {
						sendBroadcast(new Intent("my.action.string"));
						AppState.rateFlag = "no";
						++AppState.launchCount;
					} else {
						AppState.rateFlag = "yes";
					}

				}

			}
			interstitialAd = new InterstitialAd(this);
			// The interstitial gets an ad unit and a load request only when adState is "ON".
			// Otherwise it stays unloaded, so isLoaded in onBackPressed is false.
			if (AppState.adState.toString().trim()
					.equalsIgnoreCase("ON")) {

				interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);

			}

			// A banner ad is requested on every create, whatever adState holds, and placed in the
			// addlayout container.
			com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(
					this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout) findViewById(R.id.addlayout);
			// Add the AdView to the banner layout
			layout.addView(adView);

			// Request for Ad
			adView.loadAd(new AdRequest.Builder().build());

			fromToView = (TextView) findViewById(R.id.fromto);
			String src = getIntent().getStringExtra("srcname");
			String dest = getIntent().getStringExtra("destname");
			String journeyDate = getIntent().getStringExtra("date");
			String journeyDay = getIntent().getStringExtra("day");

			// A missing extra shows as the text "null", since string concatenation renders null
			// that way.
			fromToView.setText(src + " TO " + dest);

			dateOrDayView = (TextView) findViewById(R.id.dateorday);
			dateOrDayView.setText(journeyDate + " ( " + journeyDay + " )");
			
			listSizeView=(TextView)findViewById(R.id.listsize);

			trainListView = (ListView) findViewById(R.id.listView1);

			// These replace the empty lists made at declaration, and the keys must match those the
			// launching screen used. A missing extra yields null, so trainNumbers.size() below
			// throws and the catch calls finish().
			trainNumbers = (ArrayList<String>) getIntent().getSerializableExtra(
					"localtrainnumber");
			trainNames = (ArrayList<String>) getIntent().getSerializableExtra(
					"localtrainname");
			sourceCodes = (ArrayList<String>) getIntent()
					.getSerializableExtra("loacsourcecode");
			destCodes = (ArrayList<String>) getIntent().getSerializableExtra(
					"localdestcode");
			sourceNames = (ArrayList<String>) getIntent().getSerializableExtra(
					"localsourcename");
			destNames = (ArrayList<String>) getIntent().getSerializableExtra(
					"localdestname");
			arrivalTimes = (ArrayList<String>) getIntent().getSerializableExtra(
					"localarr");
			aepTimes = (ArrayList<String>) getIntent().getSerializableExtra(
					"localaep");
			runDays = (ArrayList<String>) getIntent().getSerializableExtra(
					"localnoffrunday");
			trainClasses = (ArrayList<String>) getIntent()
					.getSerializableExtra("localclass");
			
			// The adapter is built with the application context, not the activity.
			TrainBetweenAdapter trainBetweenAdapter=new TrainBetweenAdapter(
					getApplicationContext(), trainNumbers,
					trainNames, sourceCodes, destCodes, sourceNames,
					destNames, arrivalTimes, aepTimes, runDays, trainClasses);

			trainListView.setAdapter(trainBetweenAdapter);
			
			listSizeView.setText("Total " + trainNumbers.size() + " Trains");

			trainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The stored number and name are trimmed, and the number is the only query
					// parameter.
					selectedTrainNumber = trainNumbers.get(position).trim();
					selectedTrainName = trainNames.get(position).trim();

					new TrainDetailsLoader().execute();

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * onPreExecute shows a wait dialog, doInBackground fills the schedule lists, and onPostExecute
	 * dismisses the dialog and opens the schedule screen only when rows were found.
	 */
	class TrainDetailsLoader extends AsyncTask<Object, Object, Object> {

		ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				trainDbHelper = new TrainScheduleDatabaseHelper(
						TrainbetweenLocal.this);
				trainDb = trainDbHelper.getReadableDatabase();

				stationNames.clear();
				stationCodes.clear();
				arrTimes.clear();
				depTimes.clear();
				distances.clear();

				// Columns are read by index, so the select order fixes their meaning: 0 code, 1
				// arrival, 2 departure, 3 distance, 4 day, 5 class, 6 and 7 end stations.
				String sql = "Select STN_code,Arr_time,Dep_time,KM,Train_Day,"
						+ "Train_class,Train_frm,Train_to from trains_data "
						+ "where Train_number =?";

				Cursor cursor = trainDb.rawQuery(sql,
						new String[] { selectedTrainNumber });
				int i = 0;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// Each row triggers its own station lookup. The name is trimmed for
						// display, while the raw code is kept in stationCodes.
						stationNames.add(lookupStationName(
								cursor.getString(0)).trim());
						stationCodes.add(cursor.getString(0));
						arrTimes.add(cursor.getString(1));
						depTimes.add(cursor.getString(2));
						// " KM" is appended, so "120" becomes "120 KM".
						distances.add(cursor.getString(3) + " KM");

						// Day, class and end stations are taken from the first row only
						if (i == 0) {
							dayOfWeek = cursor.getString(4);
							coachClass = cursor.getString(5);
							trainFrom = cursor.getString(6);
							trainTo = cursor.getString(7);
							++i;
						} else
							++i;

					}
				}
				// The empty catch below leaves the lists partly filled when a row fails. A failure
				// before the first row leaves them empty, so onPostExecute opens nothing.
				cursor.close();
				trainDb.close();
				trainDbHelper.close();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {
				// The dialog is dismissed whether or not rows were found; with none, the user
				// stays on this list.
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if (stationNames.size() != 0) {
					// The ArrayList fields are passed as Serializable extras, with the name and
					// number joined by a slash for the title.
					Intent i = new Intent(TrainbetweenLocal.this,
							TrainLocalsheduleClass.class);

					i.putExtra("trainnamenumber", selectedTrainName + "/"
							+ selectedTrainNumber);
					i.putExtra("Stn_name", stationNames);
					i.putExtra("Stn_code", stationCodes);
					i.putExtra("arr_time", arrTimes);
					i.putExtra("dep_time", depTimes);
					i.putExtra("km", distances);
					i.putExtra("day123", dayOfWeek);
					i.putExtra("cls", coachClass);
					i.putExtra("train_frm", trainFrom);
					i.putExtra("train_to", trainTo);

					startActivity(i);

				}

			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(TrainbetweenLocal.this);
			progressDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss the wait dialog while the query runs.
			progressDialog.setCancelable(false);
			progressDialog.show();

		}
	}
}
