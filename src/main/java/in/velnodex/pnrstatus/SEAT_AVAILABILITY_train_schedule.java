/*
 * Collects a seat-availability query (stations, class, quota, journey date) for one train and
 * hands it to Normalview with the train's running days applied. The train's details arrive as
 * intent extras; when no source code came with them, TrainFetchTask downloads and parses the train
 * record and fills the same fields. Class, quota and a replacement class are chosen in other
 * activities whose results come back through onActivityResult. A replacement class is only
 * requested when the chosen class is missing from classesList. launchAvailabilityQuery moves the
 * date forward to the train's next running day before starting the query.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class SEAT_AVAILABILITY_train_schedule extends Activity {
	
	TextView sourceCodeView; TextView sourceNameView;
	TextView destCodeView; TextView destNameView;
	TextView classNameView; TextView classCodeView;
	TextView quotaNameView; TextView quotaCodeView;
	TextView trainNameView;TextView trainNumberView;
	TextView dateView;
	LinearLayout classLayout;LinearLayout quotaLayout;LinearLayout trainLayout; LinearLayout dateLayout;
	RelativeLayout sourceLayout;
	RelativeLayout destLayout;
	Button checkButton;
	ImageView backButton;
	String trainId;
	/**
	 * Journey date as text. Day and month come zero-padded from onCreate's formatter, for example
	 * "05" and "03", and unpadded from the picker, for example "5" and "3".
	 * launchAvailabilityQuery parses them back with Integer.parseInt.
	 */
	String dayString, monthString, yearString;
	String sourceClassCode, quotaCode, classCode;
	String classCodes;
	String blank = "";
	String allClasses;
	/**
	 * Seeded from intent extras in onCreate and overwritten by TrainFetchTask when it parses a
	 * record; trainNameAndNumber must hold "name/number" by the time launchAvailabilityQuery
	 * splits it.
	 */
	private String sourceCode, destCode, sourceName, destName, trainNameAndNumber, daysOfRun, classesList;
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private InterstitialAd interstitialAd;
	/**
	 * Created once in onCreate and never cleared, so each class code TrainFetchTask appends stays
	 * in it.
	 */
	StringBuilder availableClassesBuilder;
	/**
	 * Position i names the class whose flag is character i of allClasses.
	 */
	private String[] classCodesArray = { "1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E", "2H" };

	/**
	 * Rebuilds dateView and the three date strings from the picked date, keeping them in the
	 * day-month-year order that launchAvailabilityQuery splits on "-".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
			selectedYear = arg1;
			selectedMonth = arg2;
			selectedDay = arg3;
			dayString = Integer.toString(selectedDay);
			String st = dayString.concat("-");
			// DatePicker months are zero-based, so March arrives as 2 and is stored as "3".
			monthString = Integer.toString(selectedMonth+1);
			String str = st.concat(monthString);
			yearString = Integer.toString(selectedYear);
			String daytimeDate = str.concat("-").concat(yearString);
			dateView.setText(daytimeDate);
		}
	};

	/**
	 * Serves showDialog(1111) from the date row; the activity keeps the dialog it builds, so the
	 * selected fields only seed the picker the first time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1111:
			return new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
		}
		return null;
	}
	/**
	 * Downloads the train record on a worker thread and parses it on the UI thread; pd is created
	 * in onPreExecute before doInBackground runs and dismissed in onPostExecute.
	 */
	class TrainFetchTask extends AsyncTask
	{
		String response;
		ProgressDialog pd;
		@Override
		protected Object doInBackground(Object... params) {

			HttpURLConnection urlConnection = null;
			try {
				// The train value from the "Train" extra is sent as the TrainNo query parameter.
				String url = "https://erail.in/rail/getTrains.aspx?TrainNo=" + trainNameAndNumber.trim();
				URL url1 = new URL(url.trim());
				urlConnection = (HttpURLConnection) url1.openConnection();
				// Limits only the time to connect; no read timeout is set.
				urlConnection.setConnectTimeout(15000);
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
					total.append(line).append('\n');
				}
				// Left null when any step above throws, which onPostExecute relies on failing
				// inside its try.
				response = total.toString();
				r.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Disconnecting also closes the response stream, after a failed read too.
				if (urlConnection != null) urlConnection.disconnect();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Object result) {
			
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			try {
				String trainRecord;
				// A null response throws here and the catch keeps the values that came from the
				// intent.
				if (response.contains("~") == true) {
					// LITERAL makes "^" and "~" plain separators instead of regex symbols; "^"
					// would otherwise be an anchor.
					Pattern rowPattern = Pattern.compile("^", Pattern.LITERAL);
					Pattern fieldPattern = Pattern.compile("~", Pattern.LITERAL);
					String[] rows = rowPattern.split(response);
					if (rows.length > 1) {
						// The record used is the text between the first and second "^"; anything
						// before the first "^" is skipped.
						trainRecord = rows[1];
						String[] res = fieldPattern.split(trainRecord);
						// Positional fields of the "~"-separated record; a record with fewer than
						// 34 fields throws and the catch leaves the remaining fields unchanged.
						trainId = res[33];
						daysOfRun = res[13];
						allClasses = res[21];
						// Stored as "name/number", which launchAvailabilityQuery splits on "/" to
						// send res[1] as "trainName" and res[0] as "trainno".
						trainNameAndNumber = res[1]+"/"+res[0];
						sourceCode = res[3]; 
						sourceName = res[2];
						destCode = res[5];
						destName = res[4];
						Character[] classFlags = new Character[9];
						// Reads the first nine flag characters, one per entry of classCodesArray;
						// a shorter string throws inside the try.
						for (int i = 0; i < 9; i++) {
							classFlags[i] = new Character(allClasses.charAt(i));
						}
						for (int i = 0; i < classFlags.length; i++) {
							// Each flag must be a digit, and only a value of 1 selects the class.
							// For "110001000" indices 0, 1 and 5 match, giving "1A 2A SL " before
							// the trim.
							if (Integer.parseInt(classFlags[i].toString()) == 1) {
								availableClassesBuilder.append(classCodesArray[i]);
								availableClassesBuilder.append(" ");
							}
						}
						// The trim drops the trailing space, leaving a space-separated list that
						// SelectClassA_F splits on single spaces.
						classCodes = availableClassesBuilder.toString().trim(); 
						classesList = availableClassesBuilder.toString().trim();
						sourceCodeView.setText(sourceCode);
						sourceNameView.setText(sourceName);
						destCodeView.setText(destCode);
						destNameView.setText(destName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		/**
		 * Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(SEAT_AVAILABILITY_train_schedule.this);
			pd.setCancelable(false);
			pd.setMessage("Please Wait");
			pd.show();
		}
	}
	
	/**
	 * The activity is finished first, then the interstitial is shown if it loaded and ads are on.
	 * Both branches set AppState.adState to "OFF", so the checks here and in onCreate fail until
	 * something sets it back; only the second branch also sets adFlag.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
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
		setContentView(R.layout.seat_availability_train_schedule);
		interstitialAd = new InterstitialAd(SEAT_AVAILABILITY_train_schedule.this);
		// The interstitial is only requested while ads are on; otherwise isLoaded stays false in
		// onBackPressed.
		if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest); 
		}
		availableClassesBuilder = new StringBuilder(); 
	    AdView adView = new AdView(this); 
	    adView.setAdSize(AdSize.SMART_BANNER); 
	    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	    LinearLayout layout = (LinearLayout) findViewById(R.id.aadlayout1);
	    layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    .build();
	    adView.loadAd(adRequest);
		sourceLayout = (RelativeLayout) findViewById(R.id.SetSource);
		sourceCodeView = (TextView) findViewById(R.id.textViewSource);
		destLayout = (RelativeLayout) findViewById(R.id.layoutDestination);
		classLayout = (LinearLayout) findViewById(R.id.LinearLayoutSelectClass);
		quotaLayout = (LinearLayout) findViewById(R.id.LinearLayoutSelectQuota);
		destCodeView = (TextView) findViewById(R.id.textDest);
		destNameView = (TextView) findViewById(R.id.textDestname);
		classNameView = (TextView) findViewById(R.id.textViewSelectClass);
		classCodeView = (TextView) findViewById(R.id.textViewSelectClassCode);
		quotaNameView = (TextView) findViewById(R.id.textViewSelectQouta);
		quotaCodeView = (TextView) findViewById(R.id.textViewSelectQoutaCode);
		trainNameView=(TextView)findViewById(R.id.textViewSelectTrain);
		trainNumberView=(TextView)findViewById(R.id.textViewSelectTrainNumber);
		trainLayout=(LinearLayout)findViewById(R.id.LinearLayoutTRAINSELECT);
		dateView=(TextView)findViewById(R.id.textViewDate);
		dateLayout=(LinearLayout)findViewById(R.id.LinearLayoutDate);
		sourceNameView = (TextView) findViewById(R.id.textViewSourceName);
		backButton=(ImageView)findViewById(R.id.back_btn);
		// Extras supplied by the caller; any of them may be absent, in which case the field is
		// null.
		allClasses = getIntent().getStringExtra("cls");
		sourceCode=getIntent().getStringExtra("source_code");
		sourceName=getIntent().getStringExtra("source_name");
		destCode=getIntent().getStringExtra("dest_code");
		destName=getIntent().getStringExtra("dest_name");
		trainNameAndNumber=getIntent().getStringExtra("Train");
		daysOfRun=getIntent().getStringExtra("days");
		classesList=getIntent().getStringExtra("classes");
		classCodes=getIntent().getStringExtra("classes");
		trainId=getIntent().getStringExtra("id");
		sourceCodeView.setText(sourceCode);
		sourceNameView.setText(sourceName);
		destCodeView.setText(destCode);
		destNameView.setText(destName);
		final Calendar calender = Calendar.getInstance();
		String today = String.valueOf(calender.get(Calendar.DAY_OF_MONTH));
		final Calendar c = Calendar.getInstance();
		// Today's date, used as the picker's starting date.
		selectedYear = c.get(Calendar.YEAR);
		selectedMonth = c.get(Calendar.MONTH);
		selectedDay = c.get(Calendar.DAY_OF_MONTH);
		// Gives "05 03 2024" for 5 March 2024; replacing spaces gives "05-03-2024", the same
		// day-month-year order the picker writes.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
		String reportDate = sdf.format(Calendar.getInstance().getTime());
		reportDate=reportDate.replace(" ","-");
		dayString=reportDate.split("-")[0].trim();
		monthString=reportDate.split("-")[1].trim();
		yearString=reportDate.split("-")[2].trim();
		dateView.setText(reportDate);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The class name and code come back under request code 201.
		classLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SEAT_AVAILABILITY_train_schedule.this,SelectClass.class);
				startActivityForResult(intent, 201);
			}
		});
		// Quota selection returns under request code 301.
		quotaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SEAT_AVAILABILITY_train_schedule.this,SelectQuota.class);
				startActivityForResult(intent, 301);
			}
		});
		dateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDialog(1111);
			}
		});
		checkButton = (Button) findViewById(R.id.getavailibility);

		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sourceString = sourceCodeView.getText().toString().trim();
				String destinationString = destCodeView.getText().toString().trim();
				String trainNumberString = trainNumberView.getText().toString().trim();
				// "STN" is treated as no station chosen yet.
				if (sourceString.equalsIgnoreCase("STN")) {
					Toast.makeText(getApplicationContext(),"Please Select Source Station",Toast.LENGTH_LONG).show();
				} else if (destinationString.equalsIgnoreCase("STN")) {
					Toast.makeText(getApplicationContext(),"Please Select Destination Station",Toast.LENGTH_LONG).show();
				} else {
					classCode = classCodeView.getText().toString().trim();
					// contains is a substring test on the space-separated list, so for "1A 2A SL"
					// a code of "3A" opens SelectClassA_F, while "A" or an empty code counts as
					// present.
					if (!classesList.trim().contains(classCode)) {
						Intent intent = new Intent(SEAT_AVAILABILITY_train_schedule.this,SelectClassA_F.class);
						intent.putExtra("classes", classesList);
						intent.putExtra("avilclass", classCode);
						startActivityForResult(intent, 1001);
					} else {
						launchAvailabilityQuery();
					}
				}
			}
		});
		// The train record is only fetched when no source code came with the intent.
		if(sourceCode==null||sourceCode.equalsIgnoreCase(""))
			new TrainFetchTask().execute();
	}

	/**
	 * Builds the Normalview request from the views and fields, then starts it under request code
	 * 1002 with either the chosen date or the next date the train runs.
	 */
	public void launchAvailabilityQuery() {
		Intent intent = new Intent(SEAT_AVAILABILITY_train_schedule.this,Normalview.class);
		intent.putExtra("trainid", trainId);
		intent.putExtra("trainno", trainNameAndNumber.split("/")[1].trim());
		intent.putExtra("trainName", trainNameAndNumber.split("/")[0].trim());
		intent.putExtra("srccode", sourceCodeView.getText().toString().trim());
		intent.putExtra("desticode", destCodeView.getText().toString().trim());
		intent.putExtra("selectclass", "yes");
		intent.putExtra("allcls", allClasses);
		intent.putExtra("class", classCode);
		intent.putExtra("quota", quotaCodeView.getText().toString().trim());
		intent.putExtra("from",sourceNameView.getText().toString().trim());
		intent.putExtra("to", destNameView.getText().toString().trim());
		// Rebuilds the date from dateView's three "-"-separated parts with spaces trimmed.
		intent.putExtra("date", dateView.getText().toString().split("-")[0].trim()+"-"+dateView.getText().toString().split("-")[1].trim()+"-"+dateView.getText().toString().split("-")[2].trim());
		intent.putExtra("token", "seat");
		intent.putExtra("cls", classCodes.toString().trim());
		intent.putExtra("noofDays",daysOfRun);
		// daysOfRun is read as seven flags from Monday (index 0) to Sunday (index 6) and must hold
		// at least seven characters. The copy moves Sunday to the front, so index DAY_OF_WEEK - 1
		// matches Calendar's numbering, where Sunday is 1 and Saturday is 7.
		char[] charArray = new char[7];
		charArray[0] = daysOfRun.charAt(6);
		charArray[1] = daysOfRun.charAt(0);
		charArray[2] = daysOfRun.charAt(1);
		charArray[3] = daysOfRun.charAt(2);
		charArray[4] = daysOfRun.charAt(3);
		charArray[5] = daysOfRun.charAt(4);
		charArray[6] = daysOfRun.charAt(5);
		int runDay;
		final Calendar calender = Calendar.getInstance();
		// This changes week-of-year fields only; DAY_OF_WEEK values stay Sunday = 1 through
		// Saturday = 7.
		calender.setFirstDayOfWeek(Calendar.MONDAY);
		// The month string is one-based, so 1 is subtracted for Calendar.
		calender.set(Integer.parseInt(yearString),Integer.parseInt(monthString) - 1,Integer.parseInt(dayString));
		runDay = calender.get(Calendar.DAY_OF_WEEK);
		// If the train runs on the chosen weekday, the date strings are sent unchanged, so zero
		// padding from onCreate is kept.
		if (charArray[runDay - 1] == '1') {
			intent.putExtra("day", blank + dayString);
			intent.putExtra("month", blank + monthString);
			intent.putExtra("year", blank + yearString);
			startActivityForResult(intent, 1002);
		} else {
			Calendar c = Calendar.getInstance();
			c.set(Integer.parseInt(yearString),Integer.parseInt(monthString) - 1,Integer.parseInt(dayString));
			int runday ;
			// Steps one day at a time until a running day is reached. With "1010100" (Mon, Wed,
			// Fri) and a Tuesday date, one step lands on Wednesday: runday 4, charArray[3] = '1'.
			do {
				c.add(Calendar.DAY_OF_MONTH, 1);
				runday = c.get(Calendar.DAY_OF_WEEK);
			} while (charArray[runday - 1] != '1');
			// The moved date is written back unpadded, and the "date" extra written earlier is
			// replaced with it.
			dayString = blank + c.get(Calendar.DAY_OF_MONTH);
			monthString = blank + (c.get(Calendar.MONTH) + 1);
			yearString = blank + c.get(Calendar.YEAR);
			intent.putExtra("day", dayString);
			intent.putExtra("month", monthString);
			intent.putExtra("year", yearString);
			intent.putExtra("date", dayString + "-" + monthString + "-" + yearString);
			startActivityForResult(intent, 1002);
		}
	}

	/**
	 * Results from each picker come back here, keyed by the request codes their screens were
	 * started with.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				classCode  = data.getStringExtra("classes");
				// The class picked from the train's own list replaces the one that was missing,
				// and the query is launched again.
				launchAvailabilityQuery();
			}
		} else if (requestCode == 1002) {
			// After Normalview returns, classCode is reset from this activity's own launching
			// intent, not from the result.
			classCode = getIntent().getStringExtra("class");
		}
		//For Source select...
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The result reads "NAME-CODE", for example "NEW DELHI-NDLS". Part 0 is the name
				// and part 1 is the code, so a name that contains "-" shifts the parts.
				String sourceStationCodeNameString = data.getStringExtra("source").trim();
				String sourceStationNameString = sourceStationCodeNameString.split("-")[0].trim();
				String sourceStationCode = sourceStationCodeNameString.split("-")[1].trim();
				sourceCodeView.setText(sourceStationCode);
				sourceNameView.setText(sourceStationNameString);
			}
		}
		//For Destination select..
		if (requestCode == 1010) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The destination picker also returns its "NAME-CODE" string under the "source"
				// key.
				String destinationStationCodeNameString = data.getStringExtra("source").trim();
				String destinationStationNameString = destinationStationCodeNameString.split("-")[0].trim();
				String destinationStationCode = destinationStationCodeNameString.split("-")[1].trim();
				destNameView.setText(destinationStationNameString);
				destCodeView.setText(destinationStationCode);
			}
		}
		//For Class Selection 
		if (requestCode == 201) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// "source" holds the display name and "source1" the code, as SelectClass returns
				// them.
				String source = data.getStringExtra("source");
				String source1 = data.getStringExtra("source1");
				source = source.trim();
				classNameView.setText(source);
				sourceClassCode = source1.trim();
				classCodeView.setText(sourceClassCode);
			}
		}
		//For Quota Selection
		if (requestCode == 301) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String source = data.getStringExtra("source");
				String srccode = data.getStringExtra("source1");
				source = source.trim();
				quotaNameView.setText(source);
				quotaCode = srccode.trim();
				quotaCodeView.setText(quotaCode);
			}
		}
		//For Train Selection
		if (requestCode == 401) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String trainEntry = data.getStringExtra("source");
				trainEntry=trainEntry.trim();
				// The number is the last "-"-separated part and the name the one before it.
				// "EXP-12301" gives number "12301" and name "EXP"; an entry with no "-" throws.
				String [] temp=trainEntry.split("-");
				String trainnumber=temp[temp.length-1].trim();
				String trainstring=temp[temp.length-2].trim();
				trainNameView.setText(trainstring);
				trainNumberView.setText(trainnumber);
		}
		}
	}

}
