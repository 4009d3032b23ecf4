/*
 * Builds a train schedule screen from Intent extras: train number and name, station names, a
 * nine-digit class flag string and a seven-digit running-days string, plus banner and interstitial
 * ads. onCreate fills the header views and then starts two background tasks. ScheduleLoadTask
 * downloads the stop list, fills the route table and sets the stop count. CoachPositionTask
 * downloads a coach layout and fills the coach grid. Both tasks keep their results in fields of
 * this activity and touch views only in their UI-thread callbacks, so they must be started after
 * onCreate has bound those views.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataExtraClass.SerializableBase;
import in.velnodex.pnrstatus.DataExtraClass.WrappedGridView;
import in.velnodex.pnrstatus.adapters.CoachTypeAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class New_ScheduleResult_2 extends Activity {

	TextView trainNumberView;
	TextView fromToView;
	TextView classView;

	TextView runOnView;
	WrappedGridView coachGrid;

	String trainNumber;
	String classCode;
	String trainId;
	String daysOfWeek;
	/**
	 * Recreated by each parseSchedule call and filled one entry per parsed stop record, in server
	 * order; row 0 and the last row get special labels.
	 */
	private ArrayList<RescheduleInfo> stops;

	private String firstStop, lastStop, firstStopCode, lastStopCode;

	TextView stopsView;
	String runsOnText;
	String routeText;
	String classText;
	String infoText;
	String sourceName;
	String destName;
	String dateText;
	String dayName;
	String sourceCode;
	String destCode;
	ImageView backImage;

	TableLayout routeTable;

	/**
	 * Index i names the class whose flag sits at character i of the "clas" extra, so the order of
	 * this array must match the server's flag order.
	 */
	private String[] classCodes = { "1A", "2A", "3A", "CC", "FC", "SL", "2S",
			"3E", "2H" };

	Button spotTrainButton;
	/**
	 * coachNames and coachTypes are parallel lists: the same index describes one coach, and
	 * CoachTypeAdapter receives both together.
	 */
	ArrayList<String> coachNames = new ArrayList<String>();
	ArrayList<String> coachTypes = new ArrayList<String>();
	private InterstitialAd interstitialAd;

	/**
	 * Maps coach-type codes to class labels after trimming and ignoring case. Some codes map to
	 * combined labels such as "2A+3A". Any unknown code is returned trimmed, so "  XYZ " becomes
	 * "XYZ". A null input throws NullPointerException at the first trim.
	 */
	public String normalizeClassCode(String inp) {

		String retval = "";
		if (inp.trim().equalsIgnoreCase("GSRD")) {
			retval = "GS";
		} else if (inp.trim().equalsIgnoreCase("SGLRD")) {
			retval = "GS";
		} else if (inp.trim().equalsIgnoreCase("VPH")) {
			retval = "VP";
		} else if (inp.trim().equalsIgnoreCase("VPUHX")) {
			retval = "VP";
		} else if (inp.trim().equalsIgnoreCase("WRRMDAC")) {
			retval = "GC";
		} else if (inp.trim().equalsIgnoreCase("GSLR")) {
			retval = "GS";
		} else if (inp.trim().equalsIgnoreCase("GSLRD")) {
			retval = "GS";
		} else if (inp.trim().equalsIgnoreCase("WGSCNLR")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("WGSCN2")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("WGSCN1")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("WGSCN")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("SWGSCN")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("MGSCN")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("LWSCN")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("LWGSCN")) {
			retval = "SL";
		} else if (inp.trim().equalsIgnoreCase("WGSCZCH")) {
			retval = "PC+2S";
		} else if (inp.trim().equalsIgnoreCase("WGCB")) {
			retval = "PC";
		} else if (inp.trim().equalsIgnoreCase("SWGCBN")) {
			retval = "PC";
		} else if (inp.trim().equalsIgnoreCase("WGCB")) {
			retval = "PC";
		} else if (inp.trim().equalsIgnoreCase("WCBAC")) {
			retval = "PC";
		} else if (inp.trim().equalsIgnoreCase("LWCBAC")) {
			retval = "PC";
		} else if (inp.trim().equalsIgnoreCase("PCHEHS")) {
			retval = "GC";
		} else if (inp.trim().equalsIgnoreCase("WLRRM")) {
			retval = "GC";
		} else if (inp.trim().equalsIgnoreCase("LWLRRM")) {
			retval = "GC";
		} else if (inp.trim().equalsIgnoreCase("WGFSCN")) {
			retval = "FC+SL";
		} else if (inp.trim().equalsIgnoreCase("WGFCZ")) {
			retval = "FC";
		} else if (inp.trim().equalsIgnoreCase("WGFC")) {
			retval = "FC";
		} else if (inp.trim().equalsIgnoreCase("WSCZACH")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("WSCZAC")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("WGSCZACJ")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("WGSCZAC")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("SWGSCZAC")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("LWSCZAC")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("LWCZDAC")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("2CCEHS")) {
			retval = "CC";
		} else if (inp.trim().equalsIgnoreCase("WGSCB")) {
			retval = "2S+PC";
		} else if (inp.trim().equalsIgnoreCase("WGSRJ")) {
			retval = "2S";
		} else if (inp.trim().equalsIgnoreCase("WGSCZRJ")) {
			retval = "2S";
		} else if (inp.trim().equalsIgnoreCase("WGSCZJ")) {
			retval = "2S";
		} else if (inp.trim().equalsIgnoreCase("WGSCZ")) {
			retval = "2S";
		} else if (inp.trim().equalsIgnoreCase("SGS")) {
			retval = "2S";
		} else if (inp.trim().equalsIgnoreCase("LWSCZ")) {
			retval = "2S";
		} else if (inp.trim().equalsIgnoreCase("WGCWNAC")) {
			retval = "2A+3A";
		} else if (inp.trim().equalsIgnoreCase("WGCWNAC1")) {
			retval = "2A+3A";
		} else if (inp.trim().equalsIgnoreCase("SWGCWNAC")) {
			retval = "2A+3A";
		} else if (inp.trim().equalsIgnoreCase("WGACCW1")) {
			retval = "2A";
		} else if (inp.trim().equalsIgnoreCase("WGACCW")) {
			retval = "2A";
		} else if (inp.trim().equalsIgnoreCase("WACCW")) {
			retval = "2A";
		} else if (inp.trim().equalsIgnoreCase("SWGACCW")) {
			retval = "2A";
		} else if (inp.trim().equalsIgnoreCase("LWGACCW")) {
			retval = "2A";
		} else if (inp.trim().equalsIgnoreCase("LWACCW")) {
			retval = "2A";
		} else if (inp.trim().equalsIgnoreCase("WGACCN")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("WACCNH1")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("WACCNH")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("WACCN")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("SWGACCN")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("LWGACCN")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("LWACCN")) {
			retval = "3A";
		} else if (inp.trim().equalsIgnoreCase("WFCWAC")) {
			retval = "1A+2A";
		} else if (inp.trim().equalsIgnoreCase("SWGFCWAC")) {
			retval = "1A+2A";
		} else if (inp.trim().equalsIgnoreCase("WGFCWAC")) {
			retval = "1A+2A";
		} else if (inp.trim().equalsIgnoreCase("WGFCNAC")) {
			retval = "1A+3A";
		} else if (inp.trim().equalsIgnoreCase("SWGFCNAC")) {
			retval = "1A+3A";
		} else if (inp.trim().equalsIgnoreCase("WGFAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("WFCZAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("WFAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("WGFAC1")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("LWGFAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("SWGFAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("LWFCZAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("LWFAC")) {
			retval = "1A";
		} else if (inp.trim().equalsIgnoreCase("1CCEHS")) {
			retval = "1A";
		} else {
			retval = inp.trim();
		}
		return retval;
	}

	/**
	 * Looks up the train name in trains_list by the trimmed number. If several rows match, the
	 * last one read wins. If none match, the original untrimmed value is returned. The cursor and
	 * helper are closed in finally, even when the query throws.
	 */
	public String getTrainName(String val) {

		String retval = "";
		StationDatabaseHelper stationDB = new StationDatabaseHelper(this);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = stationDB.getReadableDatabase();
			cursor = db
					.rawQuery(
							"select name from trains_list where number=?",
							new String[] { val.trim() });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					retval = cursor.getString(0);
				}
			} else
				retval = val;
		} finally {
			if (cursor != null) cursor.close();
			stationDB.close();
		}

		return retval;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, so the interstitial opens over a finishing activity.
		// adState is set to "OFF" before showing, so the ad shows at most once until something
		// turns it back on. Except when launchCount is exactly 2, adFlag "1" re-arms the broadcast
		// check in the next onCreate.
		if (interstitialAd.isLoaded()
				&& AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newscheduleresult_2);
		// Every setup step sits in one try. If an extra is missing or malformed, the rest of the
		// setup is skipped, the exception is only printed, and neither background task is started.
		try {
			AdView mAdView;
			mAdView = new AdView(New_ScheduleResult_2.this);
			mAdView.setAdSize(AdSize.SMART_BANNER);

			String adUnitID = "ca-app-pub-0000000000000000/0000000000";
			mAdView.setAdUnitId(adUnitID);
			LinearLayout ll = (LinearLayout) findViewById(R.id.adlayout2);
			ll.addView(mAdView);
			AdRequest AdRequestBannner = new AdRequest.Builder()
					.build();
			mAdView.loadAd(AdRequestBannner);

			// adFlag is moved to "2" at once, so this block runs a single time per arming. While
			// rateFlag is "no", an explicit broadcast goes to MyReceiver2 and launchCount grows.
			// Once launchCount passes 2, rateFlag becomes "yes" and no more broadcasts are sent.
			if (AppState.adFlag.contains("1")) {
				AppState.adFlag = "2";
				if (AppState.rateFlag.contains("no")) {
					if (AppState.launchCount <= 2) {
						Intent intent = new Intent();
						intent.setAction("my.action.string");
						intent.setComponent(new ComponentName(
								this.getPackageName(),
								"in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
						this.getApplicationContext().sendBroadcast(intent);
						AppState.rateFlag = "no";
						AppState.launchCount++;
					} else
						AppState.rateFlag = "yes";
				}
			}
			// The interstitial object is always created so that onBackPressed can call isLoaded.
			// It only loads an ad when adState is "ON"; otherwise isLoaded stays false and nothing
			// is shown.
			interstitialAd = new InterstitialAd(this);
			if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {

				interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				interstitialAd.loadAd(adRequest);
			}
			spotTrainButton = (Button) findViewById(R.id.spottrain);
			spotTrainButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getTrainName runs a database query on the UI thread at click time. SpotTrain
					// receives the trimmed number as TNO and the resolved or fallback name as
					// TNAME.
					Intent i = new Intent(getApplicationContext(), SpotTrain.class);
					String trainNo = trainNumber.trim();
					i.putExtra("TNO", trainNo);
					String t_Name = getTrainName(trainNo);
					i.putExtra("TNAME", t_Name);
					startActivity(i);
				}

			});

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			dateText = sdf.format(cal.getTime());
			String[] days = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
					"THURSDAY", "FRIDAY", "SATURDAY" };
			// Calendar.DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the
			// Sunday-first array; a Wednesday gives 4, then index 3, "WEDNESDAY".
			dayName = days[cal.get(Calendar.DAY_OF_WEEK) - 1];

			backImage = (ImageView) findViewById(R.id.imageView1);
			backImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			routeTable = (TableLayout) findViewById(R.id.Tableroute);

			coachGrid = (WrappedGridView) findViewById(R.id.grid_coachtype);

			trainNumberView = (TextView) findViewById(R.id.trainnumber);
			fromToView = (TextView) findViewById(R.id.fromto);
			classView = (TextView) findViewById(R.id.Cla);

			runOnView = (TextView) findViewById(R.id.runon);

			stopsView = (TextView) findViewById(R.id.stop);

			sourceName = getIntent().getStringExtra("src_name");

			destName = getIntent().getStringExtra("dest_name");

			sourceCode = getIntent().getStringExtra("scode");

			destCode = getIntent().getStringExtra("dcode");

			daysOfWeek = getIntent().getStringExtra("days");
			trainNumberView.setText(getIntent().getStringExtra("Trainnumber")
					+ "/" + getIntent().getStringExtra("trainname"));
			fromToView.setText(getIntent().getStringExtra("src_name") + " To "
					+ getIntent().getStringExtra("dest_name"));

			stopsView = (TextView) findViewById(R.id.stop);
			trainNumber = getIntent().getStringExtra("Trainnumber");
			classCode = getIntent().getStringExtra("clas");
			trainId = getIntent().getStringExtra("trainid");

			StringBuilder sb = new StringBuilder();

			// classCode needs at least nine characters, each a digit. A shorter string throws
			// StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException at
			// parseInt. Either one ends setup through the outer catch.
			Character[] clas = new Character[9];
			for (int i = 0; i < 9; i++) {
				clas[i] = new Character((classCode.charAt(i)));
			}
			// All nine flags are checked, and each listed class keeps a trailing comma. Example:
			// "110001001" gives "Class:1A,2A,SL,2H,".
			for (int i = 0; i < clas.length; i++) {
				if (Integer.parseInt(clas[i].toString()) == 1) {
					sb.append(classCodes[i].toString());
					sb.append(",");
				}

			}
			classView.setText("Class:" + sb.toString());
			// classText keeps the finished "Class:..." label. infoText gathers a plain-text
			// summary of the train name, classes extra and running days.
			classText = classView.getText().toString();
			infoText = "\nTrain :" + getIntent().getStringExtra("trainname");
			infoText = infoText + "\nClasses: "
					+ getIntent().getStringExtra("classes");

			StringBuilder bb = new StringBuilder();

			// daysOfWeek is read Monday first. Each letter is green when its digit is 1 and red
			// otherwise, followed by two spaces, and the text is rendered through Html.fromHtml.
			// For example, "1010000" shows M and W green and the other five letters red.
			String[] days1 = {  "M", "T", "W", "T", "F", "S","S"};
			char[] sp = new char[2];
			Arrays.fill(sp, ' ');
			for (int k = 0; k < 7; k++) {
				if (Integer.parseInt(new Character(daysOfWeek.charAt(k))
						.toString()) == 1) {
					bb.append("<font color=\"" + "#4C9161" + "\">"
							+ days1[k].toString() + "</font>");
					bb.append(new String(sp));
				} else {
					bb.append("<font color=\"" + "#B63A4B" + "\">"
							+ days1[k].toString() + "</font>");
					bb.append(new String(sp));
				}

			}
			runOnView.setText(Html.fromHtml(bb.toString()));

			StringBuilder sbs = new StringBuilder();
			sbs.setLength(0);

			String[] dayss = { "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };
			String rundays = "";
			// Same Monday-first reading as above, but rundays keeps only the running days, each
			// with a trailing space: "1010000" gives "MON WED ", so runsOnText becomes "Runs On:
			// MON WED ".
			for (int k = 0; k < 7; k++) {
				if (Integer.parseInt(new Character(daysOfWeek.charAt(k))
						.toString()) == 1) {
					sbs.append("<font color=\"" + "#4C9161" + "\">"
							+ dayss[k].toString() + "</font>");
					sbs.append(new String(" "));
					rundays = rundays + dayss[k].toString() + " ";
				} else {
					sbs.append("<font color=\"" + "#B63A4B" + "\">"
							+ dayss[k].toString() + "</font>");
					sbs.append(new String(" "));
				}

			}

			runsOnText = "Runs On: " + rundays;
			infoText = infoText + "\n" + runsOnText;

			infoText = infoText + "\n\nResult: ";

			// The tasks start last because the schedule task reads trainId and routeTable, and the
			// coach task reads trainNumber and coachGrid, all of which are set above.
			ScheduleLoadTask schedule_tsk = new ScheduleLoadTask();
			schedule_tsk.execute(new String[0]);

			CoachPositionTask cposti = new CoachPositionTask();
			cposti.execute(trainNumber);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * doInBackground stores its result in coachInfo instead of returning it; onPostExecute reads
	 * that field on the UI thread. A null coachInfo means no coach data.
	 */
	class CoachPositionTask extends AsyncTask {

		String coachInfo;

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// Only the part after the last "/" is sent. For example, "X/12627" becomes
				// "12627", and a value without a slash is sent whole after trimming.
				String trainNo = params[0].toString().trim();
				Pattern p = Pattern.compile("/");

				String[] items = p.split(trainNo);

				trainNo = items[items.length - 1].trim();

				String url = "http://apps.railinfo.example/WebService1.asmx/A3Coachpostion?trNumber="
						+ trainNo;

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				HttpEntity resEntity = response.getEntity();

				String responseText = EntityUtils.toString(resEntity);

				// Removes the literal JSON wrapper and turns '^' into ';' so records split on ';'.
				// Only field 59 of the second record is used. Any missing record or field throws
				// inside the try, and coachInfo stays null. An empty field is also turned into
				// null, so onPostExecute draws nothing.
				String retval = responseText.replace("[{\"coach\":\"", "")
						.replace("\"}]", "").replace('^', ';');

				String[] records = Pattern.compile(";").split(retval);

				String[] fields = Pattern.compile("~").split(records[1]);

				coachInfo = fields[59];

				if (coachInfo.equalsIgnoreCase(""))
					coachInfo = null;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			try {
				if (coachInfo != null) {

					if (coachInfo != null) {
						// Entries are separated by ':' and each one is a comma list; index 1 is
						// the coach name and index 2 the raw type. For example, "x,C1,WGACCW" adds
						// "C1" with type "2A". An entry with fewer than three fields throws, and
						// the catch below finishes the activity.
						String[] cp_res = Pattern.compile(":").split(coachInfo);

						ArrayList<SerializableBase> resources = new ArrayList<SerializableBase>();

						if (!cp_res.equals("")) {
							for (int i = 0; i < cp_res.length; i++) {
								SerializableBase res = new SerializableBase();
								String[] resVals = Pattern.compile(",").split(
										cp_res[i]);
								coachNames.add(resVals[1]);
								coachTypes.add(normalizeClassCode(resVals[2]));
								resources.add(res);
							}

						}
						// resources gets one element per entry, so its size equals the number of
						// coaches. The grid adapter and the note view are set only when at least
						// one coach was parsed.
						if (resources.size() > 0) {

							coachGrid
									.setAdapter(new CoachTypeAdapter(
											getApplicationContext(),
											coachNames, coachTypes));
							TextView nt = (TextView) findViewById(R.id.tv_note);
							nt.setVisibility(View.VISIBLE);
						}

						System.out.print(cp_res);

					}

				}

			}

			catch (Exception e) {
				e.printStackTrace();
				finish();

			}

		}

	}

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled. parseSchedule dismisses it
	 * before anything else, so it closes even when the download returned null.
	 */
	class ScheduleLoadTask extends AsyncTask {
		ProgressDialog prgDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			prgDialog = new ProgressDialog(New_ScheduleResult_2.this);
			prgDialog.setMessage("Please Wait While Retrieving data From Server.");
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		/**
		 * Both the connect and read timeouts are 10 seconds. Lines are rejoined with '\n'. Any
		 * failure returns null, which parseSchedule shows as the busy text instead of the stops.
		 */
		protected String load_schedule(String... args) {

			String result = "";

			HttpURLConnection linkConnection = null;
			try {

				String url = "http://apps.railinfo.example/WebService1.asmx/getschedule?trinid="
						+ trainId.trim();
				// A null trainId throws at trim inside the try, which ends in the same null result
				// as a network failure.
				URL callUrl = new URL(url.trim());
				linkConnection = (HttpURLConnection) callUrl
						.openConnection();
				linkConnection.setConnectTimeout(10000);
				linkConnection.setReadTimeout(10000);

				InputStream inputStream = new BufferedInputStream(
						linkConnection.getInputStream());

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"));

				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
				reader.close();
				result = sb.toString();

			} catch (Exception e) {

				e.printStackTrace();
				result = null;

			} finally {
				// Disconnecting also closes the response stream, after a failed read too.
				if (linkConnection != null) linkConnection.disconnect();
			}

			return result;
		}

		protected void parseSchedule(String result) {
			super.onPostExecute(result);
			if (prgDialog != null && prgDialog.isShowing()) {
				prgDialog.dismiss();
			}

			try {

				if (result != null) {

					stops = new ArrayList<RescheduleInfo>();

					if (stops.size() > 0) {

						stops.clear();
					}
					// Pattern.LITERAL is required because "^" and "~" would otherwise be treated
					// as regex syntax: "^" would match only the start of input and never split.
					// The "~RL~" markers are removed first, and segment 0, the text before the
					// first caret, is skipped.
					Pattern rp = Pattern.compile("^", Pattern.LITERAL);
					Pattern valPattern = Pattern.compile("~", Pattern.LITERAL);
					result = result.replace("~RL~", "");
					String[] routeRes = rp.split(result);
					StringBuilder routeStr = new StringBuilder();
					if (routeRes.length > 0) {

						for (int k = 1; k < routeRes.length; k++) {

							String[] schVals = valPattern.split(routeRes[k]
									.trim().toString());
							if (schVals.length > 0) {

								RescheduleInfo stop = null;
								// n advances by the whole segment length, so a 16-field or
								// 13-field segment yields exactly one stop before m reaches the
								// end. Any other length adds one stop and then breaks. The fields
								// read are m+1 to m+6 and m+8. A segment with fewer than nine
								// fields throws, and the catch finishes the activity.
								int m = 0, n = 0;
								// each stop record is 16 or 13 fields long
								while (m < schVals.length) {
									stop = new RescheduleInfo();

									// The RescheduleInfo setters carry stop data. The table shows
									// getTrainNumber first, getDate as arrival, getStatus as
									// departure, getSourceCode with " KM" and getPnr last.
									stop.setTrainName(schVals[m + 1].trim()
											.toString());

									stop.setTrainNumber(schVals[m + 2].trim()
											.toString());

									stop.setDate(schVals[m + 3].trim()
											.toString());

									stop.setStatus(schVals[m + 4].trim()
											.toString());

									stop.setSourceCode(schVals[m + 5].trim()
											.toString());
									stop.setDestCode(schVals[m + 6].trim()
											.toString());

									String pnv = schVals[m + 8].trim()
											.toString();
									// An empty last column is shown as "-" so the cell never
									// appears blank.
									if (pnv.equalsIgnoreCase("")) {
										pnv = "-";
									}
									stop.setPnr(pnv);
									stops.add(stop);
									if (schVals.length == 16) {
										n += 16;
									} else if (schVals.length == 13) {
										n += 13;
									} else {
										break;
									}
									m = n;

								}
							}

						}
						TableRow stopRow;
						TextView srNo, arrival, duration, departure, runon;
						// Each stop adds one TableRow followed by an empty ImageView separator.
						// The first row shows arrival without the "A:" prefix and the last row
						// shows departure without "D:". With three stops, row 0 has a bare
						// arrival, row 2 a bare departure, and row 1 both prefixes. The first and
						// last stop fields are reassigned from the same two list ends on every
						// pass.
						for (int i = 0; i < stops.size(); i += 1) {

							stopRow = new TableRow(New_ScheduleResult_2.this);

							srNo = new TextView(New_ScheduleResult_2.this);
							srNo.setTextColor(Color.BLACK);

							srNo.setGravity(Gravity.START);
							srNo.setTextSize(13);
							srNo.setPadding(0, 0, 0, 5);

							arrival = new TextView(New_ScheduleResult_2.this);
							arrival.setGravity(Gravity.CENTER);
							arrival.setTextColor(Color.BLACK);
							duration = new TextView(New_ScheduleResult_2.this);
							duration.setGravity(Gravity.CENTER);
							duration.setTextColor(Color.BLACK);

							departure = new TextView(New_ScheduleResult_2.this);
							departure.setGravity(Gravity.CENTER);
							departure.setTextColor(Color.BLACK);

							runon = new TextView(New_ScheduleResult_2.this);
							runon.setGravity(Gravity.CENTER);
							runon.setTextColor(Color.BLACK);
							runon.setText(stops.get(i).getPnr());

							firstStop = stops.get(0).getTrainName();
							firstStopCode = stops.get(0).getTrainNumber();
							lastStop = stops.get(stops.size() - 1)
									.getTrainName();
							lastStopCode = stops.get(stops.size() - 1)
									.getTrainNumber();

							srNo.setText(stops.get(i).getTrainNumber());
							if (i == 0) {
								arrival.setText(stops.get(i).getDate());
							} else {
								arrival.setText("A:" + stops.get(i).getDate());
							}
							duration.setText(stops.get(i).getSourceCode() + " KM");
							if (i == stops.size() - 1) {
								departure.setText(stops.get(i).getStatus());
							} else {
								departure.setText("D:" + stops.get(i).getStatus());
							}
							stopRow.addView(srNo);

							stopRow.addView(arrival);
							stopRow.addView(departure);
							stopRow.addView(duration);
							stopRow.addView(runon);
							ImageView hz = new ImageView(
									New_ScheduleResult_2.this);
							routeTable.addView(stopRow);
							routeTable.addView(hz);

							// Appends one line per stop in table column order, except that the
							// final column is left out of this text.
							routeText = routeText + "\n\n"
									+ srNo.getText().toString() + "  "
									+ arrival.getText().toString() + "    "
									+ departure.getText().toString() + "    "
									+ duration.getText().toString();

						}
					}

					// Also runs when no segment parsed, so an empty result shows "0 Stops", while
					// a null download shows the busy message instead.
					int n = stops.size();

					stopsView.setText(String.valueOf(n) + " Stops");

				} else {
					stopsView.setText("Server Busy Please Try Again");
				}

				String[] dt = trainNumber.split("/");
				dt = classText.split(" ");
				String classLabel = classText;
				if (dt != null) {
					String lastClass = dt[dt.length - 1];
				}

			} catch (Exception e) {
				// Any parsing or view error finishes the activity; rows already added stay only
				// until the screen closes.
				e.printStackTrace();
				finish();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// execute(new String[0]) passes that String[] as the varargs array itself, so this
			// cast succeeds. Calling execute with arguments of another type would make it throw
			// ClassCastException.
			return load_schedule((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is either the downloaded text or null from load_schedule; parseSchedule
			// handles both.
			parseSchedule((String) result);
		}

	}
}
