/*
 * Shows the trains at a chosen station in two ways, one online and one from a local schedule
 * database. The search button runs StationTrainsTask, which posts an encrypted request to
 * serviceUrl, fills eight parallel lists and binds them to LiveTrainAdapter. Tapping a row runs
 * TrainIdTask, which fetches the train's details and opens New_ScheduleResult_2. The offline
 * button uses the "downloaddata" preference: while it is "1", DownloadDataTask fetches a zip and
 * unpacks it beside the app databases, then sets the preference to "2". Once it is "2",
 * LocalTrainsTask lists trains due in the coming hours that run today. The background tasks write
 * the activity's fields, and onPostExecute reads them on the UI thread.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.TrainScheduleDatabaseHelper;
import in.velnodex.pnrstatus.adapters.LiveTrainAdapter;
import in.velnodex.pnrstatus.adapters.OfflineTrainAdapter;
import in.velnodex.pnrstatus.c.StorageUtils;
import in.velnodex.pnrstatus.c.ZipExtractor;

/**
 * The activity owns all screen state, and its inner AsyncTask classes read and write these fields
 * directly. Each task is created fresh per click, because an AsyncTask instance can run only once.
 */
public class PNR_LiveStation extends Activity {

	/**
	 * The click handlers treat the text "STATION NAME" in sourceNameView or destNameView as
	 * meaning no station has been picked yet.
	 */
	TextView messageView, sourceNameView, sourceCodeView, destNameView,
			destCodeView;
	LinearLayout sourceLayout, destLayout;
	Button offlineButton, searchButton;
	Spinner hoursSpinner;
	Dialog stationDialog, networkDialog;
	private ProgressDialog progressDialog;
	/**
	 * Dialog id passed to showDialog and dismissDialog by DownloadDataTask and built in
	 * onCreateDialog.
	 */
	static final int PROGRESS_DIALOG = 0;
	ListView trainListView, offlineListView;
	private InterstitialAd interstitialAd;
	/**
	 * Parallel to hoursdiaplay, and indexed by spinner position: position 1 shows "4 Hours" and
	 * sets selectedHours to "4".
	 */
	String[] hoursvalue = { "2", "4" };
	String[] hoursdiaplay = { "2 Hours", "4 Hours" };
	String  arrivalQuery, overnightQuery, destNameValue, sourceNameValue;
	/**
	 * selectedHours starts at "2" to match the spinner's first item. destCodeSearch is empty when
	 * no destination is chosen, so jToStation is then sent empty.
	 */
	String destCodeSearch, destNameSearch, serviceUrl, selectedHours = "2",lastQuery,responseText,selectedTrainNumber,trainNumber, trainName, sourceCode, destCode;
	/**
	 * The eight lists from trainNumbers to trainNameList are parallel: index i in each describes
	 * the same train from StationTrainsTask. The row-click handler relies on that alignment to map
	 * a list position to a train number.
	 */
	ArrayList<String> trainNumbers = new ArrayList<String>();
	ArrayList<String> etaList = new ArrayList<String>();
	ArrayList<String> etdList = new ArrayList<String>();
	ArrayList<String> delayList = new ArrayList<String>();
	ArrayList<String> platformList = new ArrayList<String>();
	ArrayList<String> sourceList = new ArrayList<String>();
	ArrayList<String> destinationList = new ArrayList<String>();
	ArrayList<String> trainNameList = new ArrayList<String>();
	/**
	 * Lists filled by LocalTrainsTask for the offline view, one entry per kept timetable row. They
	 * are cleared both by the offline button and at the start of the task.
	 */
	ArrayList<String> offlineTrainNumbers = new ArrayList<String>();
	ArrayList<String> offlineTrainNames = new ArrayList<String>();
	ArrayList<String> offlineFullNames=new ArrayList<String>();
	ArrayList<String> offlineSourceNames=new ArrayList<String>();
	ArrayList<String> offlineDestNames=new ArrayList<String>();
	ArrayList<String> offlineArrTimes=new ArrayList<String>();
	ArrayList<String> offlineDepTimes=new ArrayList<String>();
	/**
	 * dayIndex holds "0" to "6" with Monday as "0", and serves as the character position in a
	 * row's Train_Day value.
	 */
	String stationCode,dayIndex, runDays, databasePath, sourceStationName, destStationName, trainClass,trainId,downloadState ;
	TrainScheduleDatabaseHelper trainsDb;
	SQLiteDatabase database;
	SharedPreferences prefs ;
	/**
	 * Written by downloadZip and deleted by finishDownload only after a successful download.
	 */
	File tempZipFile;
	/**
	 * Looks up name_with_number for a train number in trains_list, falling back to the number
	 * itself when no row matches. If several rows match, the last one read wins. Runs on
	 * LocalTrainsTask's background thread for each offline row.
	 */
	public String getTrainName(String number){
		String trainName=number;
		StationDatabaseHelper stationDbHelper = 
		        new StationDatabaseHelper(PNR_LiveStation.this);
		SQLiteDatabase db = stationDbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select name_with_number from trains_list where number=?",
				new String[] { number.trim() });
		if (c.getCount() > 0) {
			// Loop through all Results
			while (c.moveToNext()) {
				trainName=c.getString(0);
			}
		}

		return trainName;
	}
	/**
	 * Unpacks the zip into extractLocation, adding a trailing separator. It then pauses two
	 * seconds on the calling thread, which is DownloadDataTask's background thread. Any failure is
	 * rethrown as a RuntimeException, which downloadZip catches and returns as the download's
	 * error.
	 */
	protected void extractDataZip(File zipFile, File extractLocation) {
		try {
			ZipExtractor extractor = new ZipExtractor(zipFile.getPath(),
					extractLocation.getPath() + File.separator);
			extractor.extract();
			Thread.sleep(2000);

		} catch (Exception e) {
			
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Maps a station code to its name from the stations table and returns the code unchanged when
	 * it is unknown. The last match wins.
	 */
	public String getStationName(String code) {
		String name = code;
		StationDatabaseHelper stationDbHelper = new StationDatabaseHelper(PNR_LiveStation.this);
		SQLiteDatabase db = stationDbHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select name from stations where code=?",
						new String[] { code.trim() });
		if (c.getCount() > 0) {
			// Loop through all Results
			while (c.moveToNext()) {
				name = c.getString(0);

			}
		}

		return name;
	}
	/**
	 * Both station pickers return an extra "source" shaped like "Name - CODE". It is split on "-",
	 * so "Central - CEN" gives the name "Central" and the code "CEN". A value with no "-" throws
	 * on sourceparts[1], the catch below swallows it, and the views keep their old text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
		
			// Request code 10 is the source picker and 11 the destination picker, matching the
			// startActivityForResult calls in onCreate.
			if (requestCode == 10) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						String source=data.getStringExtra("source").trim();
						String[] sourceparts = source.split("-");
						sourceNameValue = sourceparts[0].trim();
						String code = sourceparts[1].trim();
						sourceCodeView.setText(code);
						sourceNameView.setText(sourceNameValue);
					}
				}

			}
			
			if (requestCode == 11) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						String source=data.getStringExtra("source").trim();
						String[] sourceparts = source.split("-");
						destNameValue = sourceparts[0].trim();
						String code = sourceparts[1].trim();
						destCodeView.setText(code);
						destNameView.setText(destNameValue);}
				}

			}
	}catch (Exception e) {
		
		e.printStackTrace();
	}
  }	
	/**
	 * super.onBackPressed finishes the activity first, and the interstitial is then shown over the
	 * closing screen. It is shown only if it has loaded and adState is "ON", which onCreate also
	 * requires before loading it.
	 */
	@Override
	public void onBackPressed() {
		
		 super.onBackPressed();
		   
		    if (interstitialAd.isLoaded()){	
		          String adStatus = AppState.adState.toString().trim();  
		          if(adStatus.equalsIgnoreCase("ON"))  {
		           if(AppState.launchCount == 2){
		             
		           	   // adState is turned "OFF" so later checks skip the ad. When launchCount is
		           	   // 2, adFlag is left alone, so onCreate's broadcast branch is not armed.
		           	   AppState.adState = "OFF";
		                interstitialAd.show();
		           }else{ 
		        	   AppState.adState = "OFF";
		                // adFlag "1" is what the next onCreate looks for before it sends the
		                // broadcast.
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
		setContentView(R.layout.pnr_livestation);
		try {
		prefs = getSharedPreferences(
				  "MyPrefs", Context.MODE_PRIVATE); 
	    // The "downloaddata" states are: empty on first run, rewritten here to "1" (offline data
	    // not fetched); "2" after DownloadDataTask succeeds.
	    downloadState = prefs.getString("downloaddata", "");
	    if(downloadState.equalsIgnoreCase("")){
	    	SharedPreferences.Editor editor = prefs.edit();
			editor.putString("downloaddata", "1");
			editor.commit();
	    }
		  
	     // adFlag is reset to "2" so this block runs once for each "1" set by onBackPressed. The
	     // broadcast to MyReceiver2 goes out only while rateFlag contains "no" and launchCount is
	     // at most 2, and each send increments launchCount. Once launchCount passes 2, rateFlag
	     // becomes "yes" and later passes skip the broadcast.
	     if(AppState.adFlag.contains("1")){
		       AppState.adFlag="2";
		       String reviewState=AppState.rateFlag.toString();
		       if(reviewState.contains("no")){
		           if(AppState.launchCount <=2){
		          Intent intent = new Intent();
		          intent.setAction("my.action.string");
		          intent.setComponent(new ComponentName(this.getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
		          this.getApplicationContext().sendBroadcast(intent);
		                AppState.rateFlag="no";
		               AppState.launchCount++;
		           }else{ AppState.rateFlag="yes";}
		       }
		      }
		     // The interstitial object always exists, so onBackPressed can call isLoaded on it,
		     // but it loads only when adState is "ON".
		     interstitialAd = new InterstitialAd(this);
		     String value1=AppState.adState.toString().trim();     
		             if(value1.equalsIgnoreCase("ON")){
		              interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		              AdRequest adRequest1 = new AdRequest.Builder().build();
		              interstitialAd.loadAd(adRequest1);
		             }
		        // The banner is added to the aadlayoutpnr container and loaded on every creation,
		        // whatever adState holds.
		        AdView adView = new AdView(this);
		         adView.setAdSize(AdSize.SMART_BANNER);
		         adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		         LinearLayout layout = (LinearLayout) findViewById(R.id.aadlayoutpnr);
		                  layout.addView(adView);
		                  AdRequest adRequest3 = new AdRequest.Builder().build();
		                  adView.loadAd(adRequest3);
		messageView=(TextView)findViewById(R.id.textView1);	
		sourceNameView=(TextView)findViewById(R.id.StationNameSource);
		sourceCodeView=(TextView)findViewById(R.id.textViewSourceCode);
		destNameView=(TextView)findViewById(R.id.StationSelectDest);
		destCodeView=(TextView)findViewById(R.id.textViewSelectDestCode);
		sourceLayout=(LinearLayout)findViewById(R.id.LinearLayoutSelectSRC);
		destLayout=(LinearLayout)findViewById(R.id.LinearLayoutSelectDEST);
		hoursSpinner=(Spinner)findViewById(R.id.spinner_Day);
		offlineButton=(Button)findViewById(R.id.btnOfflinelineStatus);
		offlineListView=(ListView)findViewById(R.id.listview);
		trainListView=(ListView)findViewById(R.id.listView1);
	   
        
		// StationTrainsTask posts to this address; its cast to HttpsURLConnection needs an https
		// URL.
		serviceUrl = AppState.decodedString ;
		sourceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PNR_LiveStation.this,  
						SourceStationLayout.class);
				startActivityForResult(intent, 10);
				
			}
		});
		destLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PNR_LiveStation.this,  
						SourceStationLayout.class);
				startActivityForResult(intent, 11);
				
			}
		});
	
	      
		// The spinner shows hoursdiaplay, and the listener maps the chosen position into
		// hoursvalue.
		ArrayAdapter adapterHours = new ArrayAdapter(
				PNR_LiveStation.this,
				android.R.layout.simple_spinner_item, hoursdiaplay);
		hoursSpinner.setAdapter(adapterHours);
		hoursSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String item = (String) parent
								.getItemAtPosition(position);
						selectedHours = hoursvalue[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// This is the directory that holds the TrainSchedule.db file, and the downloaded zip is
		// unpacked into it.
		databasePath = getDatabasePath("TrainSchedule.db").getParent();
		// Switches to the offline list and clears its data before deciding what to do. A
		// successful download only changes the preference, so the offline list appears on the next
		// tap, when the state is "2".
		offlineButton.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						trainListView.setVisibility(View.GONE);
						offlineListView.setVisibility(View.VISIBLE);
						offlineListView.setAdapter(null);
						offlineTrainNumbers.clear();
						offlineTrainNames.clear();
						offlineFullNames.clear();
						offlineSourceNames.clear();
						offlineDestNames.clear();
						offlineArrTimes.clear();
						offlineDepTimes.clear();
						if(sourceNameView.getText().toString().toUpperCase().equalsIgnoreCase("STATION NAME")){
							stationDialog= new Dialog(PNR_LiveStation.this);
							stationDialog.setCancelable(false);
							stationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							stationDialog.setContentView(R.layout.dialoboxlocal);
							stationDialog.show();
							TextView message = (TextView)stationDialog.findViewById(R.id.textmessges);
							message.setText(" Please Enter Source Station Code or select from list ");
							final Button button1 = (Button)stationDialog.findViewById(R.id.buttonbox);
							button1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									stationDialog.dismiss();
								}
							});
						}else{
							downloadState = prefs.getString("downloaddata", "");
							 if(downloadState.equalsIgnoreCase("1")){
								 if(NetworkUtils.isConnected(PNR_LiveStation.this)){ 
								   // The archive address is passed as params[0]; downloadZip casts
								   // the params to String[].
								   new DownloadDataTask().execute(new String[]{"https://schedule.example/tt/TrainSchedule4.zip"});
								 }else{
									 networkDialog= new Dialog(PNR_LiveStation.this);
									networkDialog.setCancelable(false);
									networkDialog.setContentView(R.layout.dialog1);
									networkDialog.show();
									final Button button1 = (Button)networkDialog.findViewById(R.id.button1);
									button1.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											networkDialog.dismiss();
										}
									});
									 
								 }}
							 else if(downloadState.equalsIgnoreCase("2")){
								
								 // No arguments are needed: the task reads the station code from
								 // sourceCodeView itself.
								 new LocalTrainsTask().execute(new Object[]{});
								 
							 }
							
							
							
						}
						
						
					}
				});
	   
		// The tapped position indexes trainNumbers, which lines up with the LiveTrainAdapter rows.
		// TrainIdTask reads selectedTrainNumber rather than the task argument. Any exception here,
		// such as a stale position, shows a toast and closes the activity.
		trainListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					String trainNumberValue = trainNumbers.get(position);
					selectedTrainNumber = trainNumberValue;
					
					if(NetworkUtils.isConnected(PNR_LiveStation.this)){ 
					   new TrainIdTask().execute(new String[]{""});	
					}else{final Dialog dialog = new Dialog(PNR_LiveStation.this);
						dialog.setCancelable(false);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.setContentView(R.layout.dialognoresult);
						dialog.show();
						TextView textMessage = (TextView)dialog.findViewById(R.id.turndilaog);
						textMessage.setText(" Internet Connection is not working ");
						final Button ok = (Button)dialog.findViewById(R.id.button1);
						ok.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								 dialog.dismiss();
								 
								
							}
						});
						}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(PNR_LiveStation.this, " Server Busy Please Try Again Later ", Toast.LENGTH_LONG).show();
					PNR_LiveStation.this.finish();
				}

			}
		});
		// Clears the eight parallel lists before each search, because StationTrainsTask only
		// appends to them. A source station is required; a destination is optional.
		searchButton=(Button)findViewById(R.id.btnsearctrain);
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trainListView.setVisibility(View.VISIBLE);
				offlineListView.setVisibility(View.GONE);
				trainListView.setAdapter(null);
				trainNumbers.clear(); trainNameList.clear(); sourceList.clear(); destinationList.clear(); etaList.clear(); etdList.clear(); delayList.clear(); platformList.clear();
				if (sourceNameView.getText().toString().equalsIgnoreCase("STATION NAME")){
					final Dialog dialog = new Dialog(PNR_LiveStation.this);
					dialog.setCancelable(false);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialognoresult);
					dialog.show();
					TextView textMessage = (TextView)dialog.findViewById(R.id.turndilaog);
					textMessage.setText(" Please Enter Source Station Code or select from list ");
					final Button ok = (Button)dialog.findViewById(R.id.button1);
					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 dialog.dismiss();
							 
							
						}
					});
				}else{
					
					       if(destNameView.getText().toString().equalsIgnoreCase("STATION NAME")){
					    	   destCodeSearch="";
					    	   destNameSearch="";
					       } else{
							destCodeSearch = destCodeView.getText()
									.toString().trim();
							destNameSearch = destNameView.getText()
									.toString().trim();}
							if(NetworkUtils.isConnected(PNR_LiveStation.this)){ 
								// This "Please Wait..." text stays up until onPostExecute either
								// hides it or replaces it with the busy message.
								messageView.setVisibility(messageView.VISIBLE);
								messageView.setText("Please Wait...");
								new StationTrainsTask().execute();
								 
							}else{final Dialog dialog = new Dialog(PNR_LiveStation.this);
							dialog.setCancelable(false);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.setContentView(R.layout.dialognoresult);
							dialog.show();
							TextView textMessage = (TextView)dialog.findViewById(R.id.turndilaog);
							textMessage.setText(" Internet Connection is not working ");
							final Button ok = (Button)dialog.findViewById(R.id.button1);
							ok.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									 dialog.dismiss();
									 
									
								}
							});
							}
					
			}
			
		}});
		 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * showDialog(PROGRESS_DIALOG) calls this the first time, and the platform keeps the returned
	 * dialog for reuse under that id. The activity's progressDialog field set here is the one
	 * DownloadDataTask.updateProgress writes to. It is horizontal with a maximum of 100, so a
	 * value from updateProgress is read as a percentage.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		case PROGRESS_DIALOG:

			progressDialog = new ProgressDialog(PNR_LiveStation.this);
			progressDialog
					.setMessage("One time download of offline data required. \nPlease ensure Internet is working on your phone");
			progressDialog.setTitle("PNR Confirmation Status");
			progressDialog.setIcon(R.drawable.pnr1);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			dialog = progressDialog;
			break;

		default:
			dialog = null;
		}

		return dialog;

	}
	/**
	 * Fetches live trains for sourceCodeView's station. It posts {"jsonIn":
	 * encryptPayload(request)} with a header named "meta" plus a generated key, whose value is
	 * that key's hash. The reply is JSON whose "jsonIn" string is Base64-decoded, decrypted and
	 * parsed. Every failure is caught and printed, which leaves the lists empty.
	 */
	class StationTrainsTask extends AsyncTask {
		ProgressDialog progressDialog;
		String line = "", responseBody;

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				// serviceUrl must use https; otherwise the cast below throws, the catch swallows
				// it, and the screen shows the busy message.
				URL url = new URL(serviceUrl);
				HttpsURLConnection conn = (HttpsURLConnection) url
						.openConnection();
				conn.setReadTimeout(25000);
				conn.setConnectTimeout(25000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("charset", "utf-8");
				String apiKey = ApiCrypto.generateKey();
				conn.setRequestProperty("meta" + apiKey,
						ApiCrypto.hashKey(apiKey));
				conn.connect();

				// The request is a query-style string. For station "ABC", 4 hours and no
				// destination it ends "jStation=ABC&nHr=4&jToStation=".
				String request = "service=TrainRunningMob&subService=TrainsAtStationJson&jStation="
						+ sourceCodeView.getText().toString().trim()
						+ "&nHr=" + selectedHours + "&jToStation=" + destCodeSearch;
				JSONObject jsonParam = new JSONObject();
				jsonParam.put("jsonIn", ApiCrypto.encryptPayload(request));
				
				DataOutputStream wr = new DataOutputStream(conn
						.getOutputStream());
				wr.writeBytes(jsonParam.toString());
				wr.flush();
				wr.close();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					// line is "" when this task starts, so responseBody begins empty. Lines are
					// joined with no separator, which the JSON parser does not need.
					responseBody = line;

					while ((line = reader.readLine()) != null) {

						responseBody = responseBody + line;
					}
				} else {

					// Any status other than 200 yields an empty body, so parsing is skipped and
					// onPostExecute reports the server as busy.
					responseBody = "";
				}
				if (!responseBody.equals("")) {
					JSONObject resObject = new JSONObject(
							responseBody.toString());
					responseBody = (String) resObject.get("jsonIn");
				
					
					

					if (!responseBody.equals("")) {
						
					String saltAPI = "YOUR_API_SALT";
					String randomAPI = "YOUR_API_IV";
					// The decrypted text must be a JSON object holding a "TrainsAtStation" array,
					// or a JSONException ends the parse.
					String decryptedJson = new JSONObject(ApiCrypto.decrypt(saltAPI,
								randomAPI, new String(
										ApiCrypto.decodeBase64(responseBody)))).toString();
					
					JSONObject jsonObj = new JSONObject(decryptedJson.toString()
							.trim());

					JSONArray jsonArray = jsonObj
							.getJSONArray("TrainsAtStation");
					// Appends train i to all eight lists at the same index. Each element must
					// carry all eight keys, because getString throws on a missing one.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject json_data = jsonArray.getJSONObject(i);
						trainNumbers.add(json_data.getString("TrainNumber"));
						sourceList.add(json_data.getString("Source"));
						destinationList.add(json_data
								.getString("Destination"));
						trainNameList.add(json_data.getString("TrainName"));
						etaList.add(json_data.getString("ETA"));
						etdList.add(json_data.getString("ETD"));
						delayList.add(json_data.getString("DelayArr"));
						platformList.add(json_data.getString("Platform"));
					}
					}

				}

				

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so the lists it reads are complete. An empty
		 * trainNumbers covers both a failed request and a station with no trains, and both show
		 * the same message.
		 */
		protected void onPostExecute(Object result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				if (trainNumbers.size() != 0) {

					trainListView.setAdapter(null);
					trainListView.setAdapter(new LiveTrainAdapter(getApplicationContext(),
							trainNumbers, trainNameList, sourceList,
							destinationList, etaList, etdList, delayList,
							platformList));
					messageView.setVisibility(messageView.GONE);
				} else {
					messageView.setVisibility(messageView.VISIBLE);
					messageView
							.setText(" Server busy please try again later ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * This progressDialog belongs to the task and hides the activity's field of the same name.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(PNR_LiveStation.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}
	/**
	 * Looks up a train's details by selectedTrainNumber with a plain GET. The body is split into
	 * records on "^" and each record into fields on "~". The fields of the last record are copied
	 * into the activity's fields, and openScheduleScreen passes them on.
	 */
	class TrainIdTask extends AsyncTask{

		ProgressDialog progressDialog;
		
		
		
		
		protected String fetchTrainInfo(String... params){
			try {
				
				
				
				// URLEncoder keeps spaces or symbols in the train number from breaking the query
				// string.
				String trainIdUrl = "http://trainservice.example/WebService1.asmx/Gettrainid?trainnumber="
						+ URLEncoder.encode(selectedTrainNumber, "UTF-8");

				URL url = new URL(trainIdUrl.trim());
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				InputStream in = new BufferedInputStream(
						connection.getInputStream());
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				StringBuilder responseStrBuilder = new StringBuilder();

				String inputStr;
				while ((inputStr = rd.readLine()) != null)
					responseStrBuilder.append(inputStr).append('\n');
				// Lines are rejoined with '\n', so the last field of the last record carries a
				// trailing newline.
				responseText="";
				responseText = responseStrBuilder.toString();
				
				
				

				// Pattern.LITERAL is needed because "^" is a regex anchor. Without it, the split
				// would match only at the start of input and would not cut at the caret
				// characters.
				String[] trainRecords = Pattern.compile("^", Pattern.LITERAL).split(responseText);

				// Starts at 1 because the text before the first "^" is not a record. For example,
				// "X^a~b~...^c~d~..." gives ["X", "a~b~...", "c~d~..."]. A record with fewer than
				// 34 fields throws on a high index, and fetchTrainInfo then returns null.
				for (int i = 1; i < trainRecords.length; i++) {
					
					String[] trainFields = Pattern.compile("~", Pattern.LITERAL).split(trainRecords[i]);
					// Field positions: 0 number, 1 name, 2 source name, 3 source code, 4
					// destination name, 5 destination code, 13 run days, 21 class, 33 id.
					trainNumber=trainFields[0];
					trainName=trainFields[1];
					sourceCode=trainFields[3];
					destCode=trainFields[5];
					sourceStationName=trainFields[2];
					destStationName=trainFields[4];
					trainClass=trainFields[21];
					runDays=trainFields[13];
					trainId =trainFields[33];
					
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The id is the record's last field read, so null means no whole record arrived.
			return trainId;
		}
		/**
		 * Runs on the UI thread with fetchTrainInfo's result. Null shows a toast and stays on this
		 * screen; otherwise it opens the schedule screen with the parsed fields. Station names are
		 * looked up locally from the codes, and a code with no match is passed unchanged.
		 */
		protected void openScheduleScreen(String result){
			super.onPostExecute(result);

			try {
				 if(progressDialog != null && progressDialog.isShowing()){
					 progressDialog.dismiss();
				 }
				 if(result == null){
					 Toast.makeText(PNR_LiveStation.this, " Server Busy Please Try Again Later ", Toast.LENGTH_LONG).show();
					 return;
				 }
				Intent intent = new Intent(PNR_LiveStation.this,  
							New_ScheduleResult_2.class);
					intent.putExtra("src_name",getStationName(sourceCode));
					intent.putExtra("dest_name", getStationName(destCode));
					intent.putExtra("Trainnumber", trainNumber);
					intent.putExtra("trainname", trainName);
					intent.putExtra("scode", sourceCode);
					intent.putExtra("dcode", destCode);
					intent.putExtra("days", runDays);
					intent.putExtra("clas", trainClass);
	                intent.putExtra("trainid", trainId);
					startActivity(intent);

			
			
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(PNR_LiveStation.this, " Server Busy Please Try Again Later ", Toast.LENGTH_LONG).show();
				PNR_LiveStation.this.finish();
				

			}
			
		}
		@Override
		protected Object doInBackground(Object[] params) {
			// execute was given a String[], which becomes params itself through varargs, so this
			// cast holds. Other argument types would throw here.
			return fetchTrainInfo((String[]) params);
		}
		protected void onPostExecute(Object result){
			openScheduleScreen((String) result);
		}
		protected void onPreExecute(){
			super.onPreExecute();
			// A lookup starts with no train, so a failed one does not reopen the previous train.
			trainNumber = trainName = sourceCode = destCode = sourceStationName = destStationName = trainClass = runDays = trainId = null;
			progressDialog = new ProgressDialog(PNR_LiveStation.this);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	/**
	 * Downloads the zip named in params[0] to temp.zip and unpacks it into databasePath, reporting
	 * percentages through the PROGRESS_DIALOG dialog. downloadZip returns an exception instead of
	 * throwing, so onPostExecute sees null on success.
	 */
	private class DownloadDataTask extends AsyncTask{
		
		protected Exception downloadZip(String... params){
			Exception exception=null;
			try{
				URL url=new URL(params[0]);
				URLConnection urlConnection=url.openConnection();
				urlConnection.connect();
				// The connection is opened once to read the content length; url.openStream below
				// makes a second request for the body.
				int filesize=urlConnection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(),8192);
				long total = 0;
				File downloadFileFolder=StorageUtils.getStorageDir(PNR_LiveStation.this, "tmp");
				tempZipFile = new File(downloadFileFolder.getPath()+"/temp.zip");
				OutputStream output = new FileOutputStream(downloadFileFolder.getPath()+"/temp.zip");
				byte data[] = new byte[1024];
				int count=0;
				while ((count = input.read(data)) != -1) {
		            total += count;
		            // publishing the progress....
		            publishProgress(""+(int)((total*100)/filesize));
		            output.write(data, 0, count);
		        }
				output.flush();
	            //Close streams
	            output.close();
	            input.close();
	            // Extraction runs only after both streams are closed, so the zip on disk is
	            // complete.
	            extractDataZip(tempZipFile, new File(databasePath));
			}catch(Exception e){
				exception = e;
			}
			return exception;
		}
		/**
		 * On failure the preference stays "1", so the next offline tap downloads again. On success
		 * it becomes "2", and the finally block deletes temp.zip even if the preference write
		 * throws.
		 */
		protected void finishDownload(Exception e){
			dismissDialog(PROGRESS_DIALOG);
			
			 if(e == null){
		          try{
		               try {
		                   SharedPreferences.Editor editor = prefs.edit();
		         			editor.putString("downloaddata", "2");
		         			editor.commit();
		               
		        }
		               finally{
		                	
		                	 tempZipFile.delete();
		              }
		          }catch(Exception e2){
		        	  e2.printStackTrace();
		          }
		     }
	
		}
		/**
		 * values[0] is the percentage string from publishProgress. A parse failure is printed and
		 * the bar keeps its last value.
		 */
		protected void updateProgress(String... values){
			 try{
			        progressDialog.setProgress(Integer.parseInt(values[0]));
			     }catch(Exception ex){
			    	 ex.printStackTrace();
			     }
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return downloadZip((String[])params);
		}
		 protected void onPreExecute(){
			 
			 
			 // Triggers onCreateDialog the first time, which builds and shows the horizontal
			 // progress dialog.
			 showDialog(PROGRESS_DIALOG);
			 
		 }
		 protected void onPostExecute(Object result){
		   finishDownload((Exception)result);
		}
		 protected void onProgressUpdate(Object[] values){
			 updateProgress((String) values[0]);
		 }
	}
	/**
	 * Builds the offline list from the downloaded schedule. It finds rows for stationCode whose
	 * arrival hour falls in the current window and whose Train_Day flag for today is '1', then
	 * resolves train and station names through the station database.
	 */
	private class LocalTrainsTask extends AsyncTask{
		ProgressDialog progressDialog;
		
		/**
		 * Same lookup as getTrainName, but it reads the name column instead of name_with_number.
		 * Both run for each row, giving offlineFullNames and offlineTrainNames respectively.
		 */
		public String getTrainNameFromDb(String trainNumber){
			String trainName = trainNumber;
			StationDatabaseHelper stationDbHelper = 
			        new StationDatabaseHelper(PNR_LiveStation.this);
			SQLiteDatabase db = stationDbHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select name from trains_list where number=?",
					new String[] { trainNumber.trim() });
			if (c.getCount() > 0) {
				// Loop through all Results
				while (c.moveToNext()) {
					trainName=c.getString(0);
				}
			}

			return trainName;
		}
		/**
		 * Same code-to-name fallback as getStationName, used for each row's Train_frm and
		 * Train_to.
		 */
		public String getStationNameFromDb(String stationCode){
			  String stationName=stationCode;
			  StationDatabaseHelper stationDbHelper = 
				        new StationDatabaseHelper(PNR_LiveStation.this);
				SQLiteDatabase db = stationDbHelper.getReadableDatabase();
				Cursor c = null;
				String query = "select name from stations where code=?";
				c = db.rawQuery(query, new String[] { stationCode.trim() });
				if (c.getCount() > 0) {
					// Loop through all Results
					while (c.moveToNext()) {
						stationName = c.getString(0);
					}
				}

				return stationName;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			try{
				lastQuery=null;
			stationCode=sourceCodeView.getText().toString().trim();					
		offlineTrainNumbers.clear();
		offlineTrainNames.clear();
		offlineFullNames.clear();
		offlineSourceNames.clear();
		offlineDestNames.clear();
		offlineArrTimes.clear();
		offlineDepTimes.clear();
		
		dayIndex = null;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat fmt = new SimpleDateFormat("dd MM yyyy");
		Calendar c = Calendar.getInstance();
		String dt = fmt.format(c.getTime());
		dt = dt.replace(" ", "-");
		// The English weekday name becomes an index with Monday as 0; Wednesday, for example,
		// gives "2". Locale.ENGLISH makes the names match whatever the device language is.
		String[] dsuffix = { "0", "1", "2", "3", "4", "5", "6" };
		String currentDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.ENGLISH);
		int index = 0;
		if (currentDay.contains("Monday")) {
			index = 0;
		} else if (currentDay.contains("Tuesday")) {
			index = 1;
		} else if (currentDay.contains("Wednesday")) {
			index = 2;
		} else if (currentDay.contains("Thursday")) {
			index = 3;
		} else if (currentDay.contains("Friday")) {
			index = 4;
		} else if (currentDay.contains("Saturday")) {
			index = 5;
		} else if (currentDay.contains("Sunday")) {
			index = 6;
		}
		dayIndex = dsuffix[index];
		
		// "HH" gives the hour 00 to 23, and adding zero hours leaves the current time as it is.
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		Calendar future = Calendar.getInstance();
		future.add(Calendar.HOUR_OF_DAY, 0);

		String time = sdf.format(future.getTime());
		overnightQuery = null;
		// trains arriving within the current hour and the next two
		if (time.equalsIgnoreCase("00")) {
			// Each branch picks arrival hours from the current hour up to two hours ahead; at
			// "14", hours 14, 15 and 16 match. stationCode is put inside single quotes in the SQL
			// text.
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '00' or SUBSTR(Arr_time,1,2) = '01' or SUBSTR(Arr_time,1,2) = '02') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("01")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '01' or SUBSTR(Arr_time,1,2) = '02' or SUBSTR(Arr_time,1,2) = '03') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("02")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '02' or SUBSTR(Arr_time,1,2) = '03' or SUBSTR(Arr_time,1,2) = '04') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("03")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '03' or SUBSTR(Arr_time,1,2) = '04' or SUBSTR(Arr_time,1,2) = '05') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("04")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '04' or SUBSTR(Arr_time,1,2) = '05' or SUBSTR(Arr_time,1,2) = '06') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("05")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '05' or SUBSTR(Arr_time,1,2) = '06' or SUBSTR(Arr_time,1,2) = '07') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("06")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '06' or SUBSTR(Arr_time,1,2) = '07' or SUBSTR(Arr_time,1,2) = '08') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("07")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '07' or SUBSTR(Arr_time,1,2) = '08' or SUBSTR(Arr_time,1,2) = '09') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("08")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '08' or SUBSTR(Arr_time,1,2) = '09' or SUBSTR(Arr_time,1,2) = '10') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("09")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '09' or SUBSTR(Arr_time,1,2) = '10' or SUBSTR(Arr_time,1,2) = '11') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("10")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '10' or SUBSTR(Arr_time,1,2) = '11' or SUBSTR(Arr_time,1,2) = '12') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("11")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '11' or SUBSTR(Arr_time,1,2) = '12' or SUBSTR(Arr_time,1,2) = '13') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("12")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '12' or SUBSTR(Arr_time,1,2) = '13' or SUBSTR(Arr_time,1,2) = '14') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("13")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '13' or SUBSTR(Arr_time,1,2) = '14' or SUBSTR(Arr_time,1,2) = '15') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("14")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '14' or SUBSTR(Arr_time,1,2) = '15' or SUBSTR(Arr_time,1,2) = '16') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("15")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '15' or SUBSTR(Arr_time,1,2) = '16' or SUBSTR(Arr_time,1,2) = '17') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("16")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '16' or SUBSTR(Arr_time,1,2) = '17' or SUBSTR(Arr_time,1,2) = '18') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("17")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '17' or SUBSTR(Arr_time,1,2) = '18' or SUBSTR(Arr_time,1,2) = '19') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("18")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '18' or SUBSTR(Arr_time,1,2) = '19' or SUBSTR(Arr_time,1,2) = '20') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("19")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '19' or SUBSTR(Arr_time,1,2) = '20' or SUBSTR(Arr_time,1,2) = '21') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("20")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '20' or SUBSTR(Arr_time,1,2) = '21' or SUBSTR(Arr_time,1,2) = '22') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("21")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '21' or SUBSTR(Arr_time,1,2) = '22' or SUBSTR(Arr_time,1,2) = '23') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("22")) {
			// At 22 the window has only hours 22 and 23, because no branch crosses midnight except
			// the one for 23.
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '22' or SUBSTR(Arr_time,1,2) = '23') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		} else if (time.equalsIgnoreCase("23")) {
			arrivalQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '23') and STN_code ='"
					+ stationCode + "' ORDER BY Arr_time ASC";
			// At 23 the window continues past midnight through this second query for hours 00 and
			// 01. It is null at every other hour, so the second pass is skipped.
			overnightQuery = "Select * from trains_data where (SUBSTR(Arr_time,1,2) = '00' or SUBSTR(Arr_time,1,2) = '01') and STN_code='"
					+ stationCode + "' ORDER BY Arr_time ASC";
		}
        try{
		trainsDb = new TrainScheduleDatabaseHelper(PNR_LiveStation.this);
		database = trainsDb.getReadableDatabase();
		// rawQuery with no bind arguments, because the station code is already in the SQL text.
		Cursor data = database.rawQuery(arrivalQuery, null);
		if (data.getCount() > 0) {
			// loop through all results
			while (data.moveToNext()) {

				// Train_Day holds one run flag per weekday, Monday first
				char runDay = data.getString(
						data.getColumnIndex("Train_Day")).charAt(
						Integer.valueOf(dayIndex));

				if (String.valueOf(runDay).contains("1")) {
					// Each kept row adds one entry to each offline list. Names that cannot be
					// resolved fall back to the raw number or code.
					String tName=getTrainName(data.getString(data.getColumnIndex("Train_number")));
					offlineTrainNumbers.add(data.getString(data
							.getColumnIndex("Train_number")));
					offlineTrainNames.add(tName);
					offlineFullNames.add(getTrainNameFromDb(data.getString(data
							.getColumnIndex("Train_number"))));
					String sName=getStationNameFromDb(data.getString(data.getColumnIndex("Train_frm")));
					offlineSourceNames.add(sName);
					offlineDestNames.add(getStationNameFromDb(data.getString(data.getColumnIndex("Train_to"))));
					offlineArrTimes.add(data.getString(data.getColumnIndex("Arr_time")));
					offlineDepTimes.add(data.getString(data.getColumnIndex("Dep_time")));
                   }

			}
		}
		
			// Runs after the main cursor, so trains at 00 and 01 come after those at 23. It checks
			// today's dayIndex even though these arrivals fall after midnight.
			if (overnightQuery != null) {
				Cursor datanitenight = database.rawQuery(overnightQuery,
						null);

				if (datanitenight.getCount() > 0) {
					// loop through all results
					while (datanitenight.moveToNext()) {

						char runDay = datanitenight.getString(
								datanitenight.getColumnIndex("Train_Day")).charAt(
								Integer.valueOf(dayIndex));

						if (String.valueOf(runDay).contains("1")) {
							String pTrainName =getTrainName(datanitenight.getString(datanitenight.getColumnIndex("Train_number")));
							offlineTrainNames.add(pTrainName);
							String sName=getStationNameFromDb(datanitenight.getString(datanitenight.getColumnIndex("Train_frm")));
							offlineSourceNames.add(sName);
							offlineDestNames.add(getStationNameFromDb(datanitenight.getString(datanitenight.getColumnIndex("Train_to"))));
							offlineArrTimes.add(datanitenight.getString(datanitenight.getColumnIndex("Arr_time")));
							offlineDepTimes.add(datanitenight.getString(datanitenight.getColumnIndex("Dep_time")));

							
                       }

					}
				}

				datanitenight.close();
			}

			data.close();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
		
		}
		/**
		 * Binds the five name and time lists plus stationCode to OfflineTrainAdapter. An empty
		 * result shows an empty list with no message.
		 */
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			try{
			offlineListView.setAdapter(null);
			 offlineListView.setAdapter(new OfflineTrainAdapter(PNR_LiveStation.this,offlineTrainNames,offlineSourceNames,offlineDestNames,
					  offlineArrTimes,offlineDepTimes,stationCode));
			
           }catch(Exception e){
        	   e.printStackTrace();}
			
		}
		/**
		 * The task's own dialog stays up until onPostExecute, and setCancelable(false) keeps it
		 * from being dismissed early.
		 */
		protected void onPreExecute(){ 
			super.onPreExecute();
			progressDialog = new ProgressDialog(PNR_LiveStation.this);
			progressDialog.setMessage("Please Wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
	}
	
	
}
