/*
 * Lets the user look up a train's schedule either online, through a web service, or offline, from
 * a schedule database that must first be downloaded as a zip. The search button runs TrainIdTask,
 * which parses the service reply into the activity's train fields and opens New_ScheduleResult_2
 * with them. The offline button reads the "downloaddata" preference. "1" starts
 * ScheduleDownloadTask, which downloads the zip, unpacks it into the app's database folder and
 * then stores "2". "2" runs LocalScheduleTask, which reads the stops into parallel lists and opens
 * TrainLocalsheduleClass. Ad display depends on flags shared through AppState.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.TrainScheduleDatabaseHelper;
import in.velnodex.pnrstatus.DataExtraClass.TrainRecord;
import in.velnodex.pnrstatus.c.StorageUtils;
import in.velnodex.pnrstatus.c.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Train_ShedulePNR extends Activity {

	/**
	 * Created in onCreate but only loaded when AppState.adState is ON, so with ads off isLoaded
	 * stays false and onBackPressed shows nothing.
	 */
	private InterstitialAd interstitialAd;
	Button searchButton;
	AutoCompleteTextView trainNumberInput;
	ArrayList<TrainRecord> trainStops = new ArrayList<TrainRecord>();
	/**
	 * TrainIdTask fills these from the service reply, clears them in its onPreExecute and reads
	 * them in its onPostExecute. LocalScheduleTask fills trainDays through trainTo from the first
	 * local row.
	 */
	String trainNumber, trainName, trainInfo, trainDetail, sourceCode,
			destCode, searchTrainNumber, trainId, runDays, trainClasses,
			trainDays, trainClass, trainFrom, trainTo;
	/**
	 * Built by onCreateDialog(0) and updated by ScheduleDownloadTask; the two other tasks keep
	 * their own dialogs.
	 */
	ProgressDialog progressDialog ;
	Button offlineScheduleButton;
	/**
	 * Set while downloading and deleted only after a successful extraction.
	 */
	File downloadedZip;
	SQLiteDatabase trainDataDb;
	TrainScheduleDatabaseHelper trainDataHelper;
	/**
	 * databasesPath is set in onCreate before any offline click can run, and it is the extraction
	 * target. downloadState mirrors the "downloaddata" preference: "1" means the data has not been
	 * downloaded yet and "2" means it has been extracted.
	 */
	String databasesPath, scheduleTrainNumber, downloadState;
	SharedPreferences prefs;
	/**
	 * The five lists run in parallel, so index i of each list describes the same stop. They are
	 * cleared at the start of every local lookup and passed whole as intent extras.
	 */
	ArrayList<String> stationNames = new ArrayList<String>();
	ArrayList<String> stationCodes = new ArrayList<String>();
	ArrayList<String> arrivalTimes = new ArrayList<String>();
	ArrayList<String> departureTimes = new ArrayList<String>();
	ArrayList<String> distances = new ArrayList<String>();
	
	/**
	 * Falls back to the given code when no row matches. If several rows match, the loop keeps
	 * overwriting, so the last row wins. Each call opens and closes its own station database.
	 */
	public String getStationName(String stationCode) {
		String name = stationCode;

		StationDatabaseHelper readerHelper = new StationDatabaseHelper(this);
		SQLiteDatabase readerDb = readerHelper.getReadableDatabase();

		String qry = "select name from stations where code=?";
		// Only the bound value is trimmed; the fallback keeps the caller's untrimmed code.
		Cursor cursor = readerDb.rawQuery(qry, new String[] { stationCode.trim() });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		}
		cursor.close();
		readerDb.close();
		readerHelper.close();
		return name;
	}
	
	/**
	 * Feeds the name_with_number strings into the autocomplete field. When the table is empty no
	 * adapter is set, so no suggestions appear.
	 */
	public void loadTrainList() {

		StationDatabaseHelper readerHelper = new StationDatabaseHelper(this);
		SQLiteDatabase readerDb = readerHelper.getReadableDatabase();

		String qry = "select name_with_number from trains_list";
		Cursor cursor = readerDb.rawQuery(qry, null);
		if (cursor.getCount() > 0) {

			// The array is sized from getCount, so count can never run past its end.
			String trains[] = new String[cursor.getCount()];
			int count = 0;
			while (cursor.moveToNext()) {
				trains[count] = cursor.getString(0);
				count++;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, trains);
			trainNumberInput.setAdapter(adapter);
		}
		cursor.close();
		readerDb.close();
		readerHelper.close();
	}

	/**
	 * The target path gets a trailing separator appended before it is passed to ZipExtractor.
	 */
	protected void extractZip(File zipFile, File targetDirectory) {
		
		ZipExtractor extractor = new ZipExtractor(zipFile.getPath(), targetDirectory.getPath() + File.separator);
		extractor.extract();
		
		// Short pause after extraction
		try {
			// The only caller is ScheduleDownloadTask.doInBackground, so this two-second pause
			// blocks the worker thread, not the UI, and delays onPostExecute.
			Thread.sleep(2000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Same lookup pattern as getStationName, but against trains_list by number. It returns the
	 * number itself when nothing matches.
	 */
	public String getTrainName(String trainNumber) {
		String name = trainNumber;

		StationDatabaseHelper readerHelper = new StationDatabaseHelper(this);
		SQLiteDatabase readerDb = readerHelper.getReadableDatabase();

		String qry = "select name from trains_list where number=?";
		Cursor cursor = readerDb.rawQuery(qry, new String[] { trainNumber.trim() });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				name = cursor.getString(0);
			}
		}
		cursor.close();
		readerDb.close();
		readerHelper.close();
		return name;
	}

	@Override
	public void onBackPressed() {
		// super runs first, so the activity is already finishing when the interstitial is shown
		// over it.
		super.onBackPressed();
		if (interstitialAd.isLoaded()) {
			// Both branches set adState to OFF, so at most one interstitial shows until adState is
			// turned ON again. Only the else branch sets adFlag to "1", which the next onCreate of
			// this activity consumes.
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
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.new_trainshedle);

		try {
			// Flipping adFlag from "1" to "2" makes this block run once per flag set by
			// onBackPressed. While rateFlag contains "no", each pass with launchCount at most 2
			// sends an explicit broadcast and increments the count. Starting from 0, that gives
			// broadcasts at 0, 1 and 2; at 3 rateFlag becomes "yes" and the inner branch stops
			// running.
			if (AppState.adFlag.contains("1")) {
				AppState.adFlag = "2";
				if (AppState.rateFlag.contains("no")) {
					if (AppState.launchCount <= 2) {
						Intent intent = new Intent();
						intent.setAction("my.action.string");
						intent.setComponent(new ComponentName(getPackageName(),
								"in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
						getApplicationContext().sendBroadcast(intent);
						AppState.rateFlag = "no";
						AppState.launchCount = AppState.launchCount + 1;
					} else {
						AppState.rateFlag = "yes";
					}
				}
			}

			interstitialAd = new InterstitialAd(this);

			if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
				interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}

			prefs = getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
			// On first use the empty default is replaced with "1", meaning offline data has not
			// been downloaded. Any value already stored is left untouched.
			downloadState = prefs.getString("downloaddata", "");
			if (downloadState.equalsIgnoreCase("")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("downloaddata", "1");
				editor.commit();
			}
			// The native ad loads whatever adState says, unlike the interstitial.
			NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
			
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);

			offlineScheduleButton = (Button) findViewById(R.id.offlineTrainSchedule);
			searchButton = (Button) findViewById(R.id.btnsearctrain);
			trainNumberInput = (AutoCompleteTextView) findViewById(R.id.text_TrainNo);
			// Suggestions start after two typed characters.
			trainNumberInput.setThreshold(2);
			loadTrainList();
			searchButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view1) {

					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						// The catch lets the click carry on when no view holds focus, since
						// getCurrentFocus then returns null.
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {

					}

					// Empty input only shows a message; no lookup starts.
					if (trainNumberInput.getText().length() <= 0) {
						final Dialog dialog = new Dialog(
								Train_ShedulePNR.this);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.dialognoresult);

						dialog.show();

						TextView textMsg = (TextView) dialog
								.findViewById(R.id.turndilaog);

						textMsg.setText(" Please Enter Train Number ");

						Button btn = (Button) dialog.findViewById(R.id.button1);
						btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();

							}

						});

					} else {
						trainStops.clear();
						boolean status = NetworkUtils
								.isNetworkAvailable(Train_ShedulePNR.this);
						if (status) {

                            // Takes the text after the last '-'. For example, "ABC EXP - 12345"
                            // gives "12345", and input without '-' is used whole after trimming.
                            if(trainNumberInput.getText().toString().contains("-"))
                            {
                                String[] arr =  trainNumberInput.getText().toString().split("-");
                                searchTrainNumber = arr[arr.length - 1].trim().toString();
                            }
                            else
                            {
                                searchTrainNumber = trainNumberInput
                                        .getText().toString().trim();
                            }
							// TrainIdTask repeats this parsing in doInBackground, so it overwrites
							// searchTrainNumber with the same value.
							new TrainIdTask().execute();

							

						} else {
							final Dialog dialog = new Dialog(
									Train_ShedulePNR.this);
							dialog.setCancelable(false);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.dialoboxlocal);

							dialog.show();

							TextView textMsg = (TextView) dialog
									.findViewById(R.id.textmessges);

							textMsg.setText("  Internet Connection is not working ");

							Button btn = (Button) dialog
									.findViewById(R.id.buttonbox);
							btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									dialog.dismiss();

								}

							});

						}

					}
				}
			});
			

			// Extracting into the parent folder of TrainSchedule.db places the unpacked files
			// among the app's databases.
			databasesPath = getDatabasePath("TrainSchedule.db").getParent();
			offlineScheduleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {

					}

					if (trainNumberInput.getText().length() <= 0) {
						final Dialog dialog = new Dialog(
								Train_ShedulePNR.this);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.dialoboxlocal);

						dialog.show();

						TextView textMsg = (TextView) dialog
								.findViewById(R.id.textmessges);

						textMsg.setText(" Please Enter Train Number ");

						Button btn = (Button) dialog
								.findViewById(R.id.buttonbox);
						btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});

					} else {
						// The preference is re-read on every click, so once a download has stored
						// "2" the same button takes the local path without restarting the
						// activity. Any value other than "1" or "2" does nothing.
						downloadState = prefs.getString("downloaddata", "");
						if (downloadState.equalsIgnoreCase("1")) {
							boolean status = NetworkUtils
									.isNetworkAvailable(Train_ShedulePNR.this);
							if (status) {
								String scheduleUrl = "https://files.example/tt/TrainSchedule4.zip";

								// A finished download does not start the lookup itself; the user
								// has to press the button again.
								new ScheduleDownloadTask()
										.execute(scheduleUrl);

							} else {
								final Dialog dialog = new Dialog(
										Train_ShedulePNR.this);
								dialog.setCancelable(false);
								dialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								dialog.setContentView(R.layout.dialog1);

								dialog.show();
								Button btn = (Button) dialog
										.findViewById(R.id.button1);
								btn.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View view) {

										dialog.dismiss();

									}

								});

							}
						} else if (downloadState.equalsIgnoreCase("2")) {

                            if(trainNumberInput.getText().toString().contains("-"))
                            {
                                String[] arr =  trainNumberInput.getText().toString().split("-");
                                // Same last-'-' parsing as the online search, stored separately
                                // for the local query.
                                scheduleTrainNumber = arr[arr.length - 1].trim().toString();
                            }
                            else
                            {
                                scheduleTrainNumber = trainNumberInput
                                        .getText().toString().trim();
                            }
							new LocalScheduleTask().execute();
						}

					}

				}

			});
		} catch (Exception ex) {

			// Any failure during setup lands here and shows a message dialog instead of crashing
			// the activity.
			ex.printStackTrace();

			final Dialog dialog = new Dialog(this);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialognoresult);
			dialog.show();
			TextView tv = (TextView) dialog.findViewById(R.id.turndilaog);
			tv.setText("  Internet Connection is not working ");
			Button btn = (Button) dialog.findViewById(R.id.button1);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();

				}
			});
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Id 0 is requested only by ScheduleDownloadTask via showDialog(0). Its maximum of 100
		// matches the percentages that task publishes.
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage("One time download of offline data required. \nPlease ensure Internet is working on your phone");
			progressDialog.setTitle(" PNR Status");
			progressDialog.setIcon(R.drawable.pnr1);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			return progressDialog;

		default:
			return null;
		}
	}

	/**
	 * Raw AsyncTask that runs the online lookup. Its results go into the outer activity's fields,
	 * not into its return value, which is always null.
	 */
	class TrainIdTask extends AsyncTask {
		ProgressDialog progressDialog;

		/**
		 * Same lookup as the activity's getStationName; onPostExecute uses it on the UI thread for
		 * the source and destination codes.
		 */
		public String getStationName(String stationCode) {
			String name = stationCode;

			StationDatabaseHelper readerHelper = new StationDatabaseHelper(
					Train_ShedulePNR.this);
			SQLiteDatabase readerDb = readerHelper.getReadableDatabase();

			String qry = "select name from stations where code=?";
			Cursor cursor = readerDb.rawQuery(qry, new String[] { stationCode.trim() });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					name = cursor.getString(0);
				}
			}
			cursor.close();
			readerDb.close();
			readerHelper.close();
			return name;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				
				if(trainNumberInput.getText().toString().contains("-"))
				{
					String[] arr =  trainNumberInput.getText().toString().split("-");
					searchTrainNumber = arr[arr.length - 1].trim().toString();
				}
				else
				{
					searchTrainNumber = trainNumberInput
							.getText().toString().trim();
				}

				URL url = new URL(
						("http://service.example/WebService1.asmx/Gettrainid?trainnumber="
								+ URLEncoder.encode(
										searchTrainNumber, "UTF-8")).trim());
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// Both timeouts are ten seconds. A timeout throws, the catch returns null,
				// sourceCode stays null and the no-result dialog appears.
				urlConnection.setConnectTimeout(1000 * 10);
				urlConnection.setReadTimeout(1000 * 10);

				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder result = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					result.append(line).append('\n');
				}
				String res = result.toString();
				// LITERAL makes '^' split on the character itself rather than acting as a start
				// anchor. The text before the first '^' is skipped by starting at index 1.
				Pattern recordPattern = Pattern.compile("^", Pattern.LITERAL);
				String[] items = recordPattern.split(res);
				for (int i = 1; i < items.length; i++) {

					// Each record is split on literal '~', and fields are taken by fixed position.
					// If several records arrive, the last one's values overwrite the earlier ones.
					Pattern fieldPattern = Pattern.compile("~", Pattern.LITERAL);
					String[] values = fieldPattern.split(items[i]);
					trainNumber = values[0];
					trainName = values[1];
					sourceCode = values[3];
					destCode = values[5];
					trainDetail = values[2];
					trainInfo = values[4];
					// A record must have at least 34 fields for index 33; anything shorter throws
					// and is caught below.
					trainClasses = values[21];
					runDays = values[13];
					trainId = values[33];


				}
				return null;

			} catch (Exception e4) {
				e4.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();

				}
				// A non-null sourceCode is the success signal. This relies on onPreExecute having
				// cleared it.
				if (sourceCode != null) {
					Intent intent = new Intent(Train_ShedulePNR.this,
							New_ScheduleResult_2.class);
					// Both station names are resolved here, on the UI thread, before the activity
					// starts.
					intent.putExtra("src_name", getStationName(sourceCode));
					intent.putExtra("dest_name", getStationName(destCode));
					intent.putExtra("Trainnumber", trainNumber);
					intent.putExtra("trainname", trainName);
					intent.putExtra("scode", sourceCode);
					intent.putExtra("dcode", destCode);
					intent.putExtra("days", runDays);
					intent.putExtra("clas", trainClasses);
					intent.putExtra("trainid", trainId);
					startActivity(intent);

				} else {
					final Dialog dialog = new Dialog(Train_ShedulePNR.this);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialognoresult);
					dialog.show();
					Button btn = (Button) dialog.findViewById(R.id.button1);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// Dismissing the no-result dialog also closes this activity.
							finish();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A search starts with no train, so an unknown number does not reopen the previous one.
			trainNumber = trainName = sourceCode = destCode = trainDetail = trainInfo = trainClasses = runDays = trainId = null;
			progressDialog = new ProgressDialog(Train_ShedulePNR.this);
			progressDialog
					.setMessage("Please Wait While Retrieving data From Server.");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}
	}

	/**
	 * Reads a train's stops from the downloaded database using scheduleTrainNumber, which the
	 * offline click handler has already set.
	 */
	private class LocalScheduleTask extends AsyncTask<Object, Integer, Object> {
		ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object... args) {
			try {
				// The helper and database are kept in activity fields and are closed before
				// doInBackground returns.
				trainDataHelper = new TrainScheduleDatabaseHelper(
						Train_ShedulePNR.this);
				trainDataDb = trainDataHelper.getReadableDatabase();

				stationNames.clear();
				stationCodes.clear();
				arrivalTimes.clear();
				departureTimes.clear();
				distances.clear();

				int j = 0;

				String qry = "Select STN_code,Arr_time,Dep_time,KM,Train_Day,Train_class,Train_frm,Train_to from trains_data where Train_number =?";
				// The number is bound as a parameter. With no ORDER BY, stops come back in the
				// table's stored order, and the lists keep that order.
				Cursor cursor = trainDataDb.rawQuery(qry, new String[] { scheduleTrainNumber });
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// Each row opens the station database again through getStationName, so the
						// cost grows with the number of stops.
						String stnName = getStationName(cursor.getString(0))
								.trim();
						stationNames.add(stnName);
						stationCodes.add(cursor.getString(0));
						arrivalTimes.add(cursor.getString(1));
						departureTimes.add(cursor.getString(2));
						// The distance is passed on as text; for example, "120" becomes "120 KM".
						distances.add(cursor.getString(3) + " KM");

						// Train-level details are taken from the first row
						if (j == 0) {
							trainDays = cursor.getString(4);
							trainClass = cursor.getString(5);
							trainFrom = cursor.getString(6);
							trainTo = cursor.getString(7);
						}

						j++;
					}
				}
				cursor.close();
				trainDataDb.close();
				trainDataHelper.close();

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();

				}
				// With no rows only the progress dialog closes; no message is shown.
				if (stationNames.size() != 0) {
					Intent intent = new Intent(Train_ShedulePNR.this,
							TrainLocalsheduleClass.class);
					// The title is "name/number". If the train list has no entry, getTrainName
					// returns the number, giving "number/number".
					intent.putExtra("trainnamenumber", getTrainName(scheduleTrainNumber)
							+ "/" + scheduleTrainNumber);
					intent.putExtra("Stn_name", stationNames);
					intent.putExtra("Stn_code", stationCodes);
					intent.putExtra("arr_time", arrivalTimes);
					intent.putExtra("dep_time", departureTimes);
					intent.putExtra("km", distances);
					intent.putExtra("day123", trainDays);
					intent.putExtra("cls", trainClass);
					intent.putExtra("train_frm", trainFrom);
					intent.putExtra("train_to", trainTo);

					startActivity(intent);
					

				} 
			} catch (Exception e) {
				e.printStackTrace();
				finish();

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Train_ShedulePNR.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	/**
	 * Downloads the schedule zip, reports percentage progress to the activity's progress dialog
	 * and unpacks the zip. It returns the exception on failure or null on success.
	 */
	private class ScheduleDownloadTask extends
			AsyncTask<String, String, Exception> {

		@Override
		protected void onPreExecute() {
			showDialog(0);
		}

		@Override
		protected Exception doInBackground(String... args) {
			Exception result = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(args[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				// Progress divides by this reported length. Computing total*100 as a long keeps
				// large files from overflowing int; for example, 524288 of 1048576 bytes publishes
				// "50".
				int fileLength = connection.getContentLength();

				// The bytes are read through url.openStream with an 8 KB buffer and copied in 1 KB
				// chunks.
				input = new BufferedInputStream(url.openStream(),
						8192);

				File tmpStorageDir = StorageUtils.getStorageDir(Train_ShedulePNR.this, "tmp");
				// Every download writes the same temp.zip in the "tmp" storage folder, replacing
				// any earlier copy.
				downloadedZip = new File(tmpStorageDir.getPath()
						+ "/temp.zip");
				output = new FileOutputStream(tmpStorageDir.getPath()
						+ "/temp.zip");

				byte data[] = new byte[1024];
				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / fileLength));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// Extraction runs inside the try, so an extraction failure is returned like a
				// download failure and the preference stays "1".
				extractZip(downloadedZip, new File(databasesPath));
			} catch (Exception e) {
				result = e;
			} finally {
				// Closes the streams on the failure path too; a second close after success is
				// harmless for these streams.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			updateProgress(progress);
		}

		protected void updateProgress(String... progress) {
			try {
				// Relies on the activity's progressDialog created by onCreateDialog(0); a parse or
				// null failure is only logged.
				progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception e4) {
				e4.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			onDownloadComplete(result);
		}

		protected void onDownloadComplete(Exception result) {
			
			// Closes dialog 0 on both outcomes.
			dismissDialog(0);
			
			// Only success stores "2". The inner finally deletes the zip even if the commit
			// throws. On failure the preference stays "1", so the next offline click downloads
			// again.
			if (result == null) {
				try {
					try {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("downloaddata", "2");
						editor.commit();
					} finally {
						downloadedZip.delete();
					}

				} catch (Exception e) {
					e.printStackTrace();
					finish();

				}

			}

		}

	}

}
