/*
 * Lets the user pick a source and a destination station, then find trains between them either from
 * a local schedule database or through an online results screen. Station picks come back through
 * onActivityResult with request codes 10 and 11 and fill the text views that both buttons read.
 * The local path depends on the "downloaddata" preference: "1" runs DownloadTask to fetch and
 * unzip the schedule data into the app's database folder, which sets it to "2"; "2" runs
 * TrainLoadTask, which widens each end to its 15 nearest stations, collects matching trains into
 * parallel lists and passes them to TrainbetweenLocal. The lookup helpers open and close their own
 * station database connection on every call.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.TrainScheduleDatabaseHelper;
import in.velnodex.pnrstatus.c.StorageUtils;
import in.velnodex.pnrstatus.c.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TrainBetweenTowStationLocal extends Activity {

	/**
	 * Opened in onCreate and used by TrainLoadTask for the nearest-station queries and for
	 * clearing Localtraindata.
	 */
	in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper dbHelper;
	SQLiteDatabase db;	
		
	TextView sourceText;
	TextView sourceCodeText;
	TextView destText;
	TextView destCodeText;
	String sourceName;
	String sourceRoute;
	String sourceCode;
	Button localButton;
	Button onlineButton;
	String destName;
	String destRoute;
	String  destCode;
	LinearLayout sourceLayout;
	LinearLayout destLayout;
	String sourceStationName;
	String destStationName;
	/**
	 * Both values are computed once in onCreate from the current date and sent unchanged to both
	 * results screens.
	 */
	String travelDate;
	String dayOfWeek;
	SharedPreferences prefs;
	/**
	 * Mirrors the "downloaddata" preference: empty before first run, "1" until a download
	 * succeeds, "2" afterwards. The local button re-reads the preference rather than trusting this
	 * field.
	 */
	String downloadFlag;
	private ProgressDialog progressDialog;
	/**
	 * Set on DownloadTask's background thread and deleted in onDownloadFinished after a successful
	 * download.
	 */
	File zipFile;
	String dbDirectory;
	// Ads
	private InterstitialAd interstitialAd;
	
	/**
	 * Each list holds up to 15 station codes nearest the chosen end, or just the chosen code when
	 * the stations table returns nothing.
	 */
	ArrayList<String> nearSourceCodes=new ArrayList<String>();
	ArrayList<String> nearDestCodes=new ArrayList<String>();
	String trainQuery;
	TrainScheduleDatabaseHelper trainsDbHelper;
	SQLiteDatabase trainsDb;
	/**
	 * These ten lists run in parallel: index i in every list describes the same train.
	 * TrainLoadTask fills them in step and TrainbetweenLocal receives them as separate extras, so
	 * any change must keep their order and length matched.
	 */
	ArrayList<String> trainNumbers =new ArrayList<String>();
	ArrayList<String> trainNames=new ArrayList<String>();
	ArrayList<String> sourceCodes=new ArrayList<String>();
	ArrayList<String> destCodes=new ArrayList<String>();
	ArrayList<String> sourceNames=new ArrayList<String>();
	ArrayList<String> destNames=new ArrayList<String>();
	ArrayList<String> arrivalTimes=new ArrayList<String>();
	ArrayList<String> aepTimes=new ArrayList<String>();
	ArrayList<String> runDays=new ArrayList<String>();
	ArrayList<String> classes=new ArrayList<String>();
	
	/**
	 * Returns the name stored for a station code. If no row matches, the argument comes back
	 * unchanged, untrimmed; if several rows match, the last one wins. Each call opens and closes
	 * its own helper, and TrainLoadTask calls it twice per train row.
	 */
	public String getStationName(String code){
		in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper dbhelp2=new in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper(this); 
    	SQLiteDatabase dbB=dbhelp2.getReadableDatabase();
    	
    	String q="select name from stations where code=?";
    	Cursor cs=dbB.rawQuery(q, new String[]{code.trim()});
    	if(cs.getCount()>0){
    		while(cs.moveToNext()){
    		 code=cs.getString(0);
    		}
    	}
    	cs.close();
    	dbB.close();
    	dbhelp2.close();
    	return code;
	}
	
	/**
	 * Unpacks the archive into dstDir; the trailing separator is added here so the extractor
	 * receives a folder path ending in one. The call then blocks its thread for two seconds, which
	 * is DownloadTask's background thread in this class; an interrupt during the pause is printed
	 * and ignored.
	 */
	protected void extractZip(final File zipFile, final File dstDir) {
		ZipExtractor zipExtractor = new ZipExtractor(zipFile.getPath(), dstDir.getPath() + File.separator);
		zipExtractor.extract();
		try {
		Thread.sleep(2000);
		} catch (Exception e) {
		e.printStackTrace();
		}
	
	}	

	/**
	 * Looks up a train's name by number in trains_list and uses the same fallback as
	 * getStationName: when nothing matches, the given number is returned as the name.
	 */
	public String getTrainName(String code){
		in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper dbhelp2=new in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper(this); 
    	SQLiteDatabase dbB=dbhelp2.getReadableDatabase();
    	
    	String q="select name from trains_list where number=?";
    	Cursor cs=dbB.rawQuery(q, new String[]{code.trim()});
    	if(cs.getCount()>0){
    		while(cs.moveToNext()){
    		 code=cs.getString(0);
    		}
    	}
    	cs.close();
    	dbB.close();
    	dbhelp2.close();
    	return code;
	}

	/**
	 * Returns 0 when the code has no row. TrainLoadTask then ranks stations by distance from that
	 * zero coordinate, so an unknown code yields stations near (0, 0) rather than an empty list.
	 */
	public double getStationLat(String code){
		 double lat = 0;
		    final String latQuery = "Select Lat from stations where code=?";
		    in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper sq = new in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper(
				    TrainBetweenTowStationLocal.this);
			    SQLiteDatabase sdb = sq.getReadableDatabase();
			    // String.valueOf turns a null code into the text "null", so the query runs and
			    // simply finds nothing.
			    Cursor c = sdb.rawQuery(latQuery, new String[]{String.valueOf(code)});
			    if(c.getCount()>0){
				    while ((c.moveToNext())) {
				      lat = c.getDouble(c.getColumnIndex("Lat"));
				    }
			    }
		    c.close();
		    sdb.close();
		    sq.close();
		    return lat;
	}

	public double getStationLong(String code){
		 double lng = 0;
		    final String longQuery = "Select Long from stations where code=?";
		    in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper sq = new in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper(
		      TrainBetweenTowStationLocal.this);
		    SQLiteDatabase sdb = sq.getReadableDatabase();
		    Cursor c = sdb.rawQuery(longQuery, new String[]{String.valueOf(code)});
		    if(c.getCount()>0){
			    while ((c.moveToNext())) {
			    	lng = c.getDouble(c.getColumnIndex("Long"));
			    }
		    }
		    c.close();
		    sdb.close();    
		    sq.close();
		    return lng;
	}    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns "Name - CODE" under the "source" extra; for "Central - ABC" the name
		// is "Central" and the code "ABC". Text after a second hyphen is dropped, and a value with
		// no hyphen throws ArrayIndexOutOfBoundsException here.
		if(requestCode==10&&resultCode==RESULT_OK&&data!=null){
			sourceRoute=data.getStringExtra("source").trim();
			sourceName=sourceRoute.split("-")[0].trim();
			sourceCode=sourceRoute.split("-")[1].trim();
			sourceCodeText.setText(sourceCode);
			sourceText.setText(sourceName);
		}
		// The destination pick arrives under the same "source" key, because both ends use the same
		// picker activity; only the request code tells them apart.
		if(requestCode==11&&resultCode==RESULT_OK&&data!=null){
			destRoute=data.getStringExtra("source").trim();
			destName=destRoute.split("-")[0].trim();
			destCode=destRoute.split("-")[1].trim();
			destCodeText.setText(destCode);
			destText.setText(destName);
		}
	}

	 /**
	  * The activity finishes through super first, then an interstitial is shown at most once: both
	  * branches set adState to "OFF". Only the non-2 launchCount branch sets adFlag to "1", which
	  * the next onCreate consumes to decide on the broadcast.
	  */
	 @Override
	    public void onBackPressed() {
			 super.onBackPressed();
			 
				 if (interstitialAd.isLoaded()&&AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
					 if(AppState.launchCount==2){
						 AppState.adState="OFF"; 
						 interstitialAd.show();
					 }else{
				 		AppState.adState="OFF"; 
				 		AppState.adFlag="1";
					    interstitialAd.show();
					 }
					
			 	}
	    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainbetbeentowstationlocal);
	    try {
			 // adFlag "1" is consumed and becomes "2". While rateFlag is "no", an explicit
			 // broadcast goes to MyReceiver2 and launchCount rises. For example, counts 0, 1 and 2
			 // each send one and end at 3; the next visit finds 3 > 2 and sets rateFlag to "yes",
			 // which stops further broadcasts.
			 if(AppState.adFlag.contains("1")){
				 AppState.adFlag="2";
				 if(AppState.rateFlag.contains("no")){
					 if(AppState.launchCount<=2){
							Intent intent = new Intent();
							intent.setAction("my.action.string");
							intent.setComponent(new ComponentName(getPackageName(),"in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
							getApplicationContext().sendBroadcast(intent); 
							AppState.rateFlag="no";
							AppState.launchCount++;
					 }else{
						 AppState.rateFlag="yes";
					 }
				 }
				
			 } 
			
				 // Created whether or not ads are on, because onBackPressed always calls isLoaded
				 // on it; an ad is requested only when adState is "ON".
				 interstitialAd = new InterstitialAd(this);
					// Defining the Interstitial Ad
					if (AppState.adState.toString().trim()
							.equalsIgnoreCase("ON")) {
						interstitialAd
								.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
						AdRequest adRequest = new AdRequest.Builder().build();
					    interstitialAd.loadAd(adRequest);
					}
			
	    	// A missing preference becomes "1" so the first local search starts the download.
	    	// Existing values, including "2", are left alone.
	    	prefs=getSharedPreferences("MyPrefs", MODE_PRIVATE);
	    	downloadFlag=prefs.getString("downloaddata", "");
	        if(downloadFlag.equalsIgnoreCase("")){
	      	SharedPreferences.Editor editor=prefs.edit();
	      	editor.putString("downloaddata", "1");
	      	editor.commit();
	    	}
	          
	    	 dbHelper=new in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper(this);
	    	 db=dbHelper.getReadableDatabase();
	    	 localButton=(Button)findViewById(R.id.buttonloocal);
	    	 onlineButton=(Button)findViewById(R.id.buttononline);
	    	 sourceLayout=(LinearLayout)findViewById(R.id.LinearLayoutSelectSRC);
	    	 destLayout=(LinearLayout)findViewById(R.id.LinearLayoutSelectDEST);
	    	 sourceText=(TextView)findViewById(R.id.textViewSource);
	    	 sourceCodeText=(TextView)findViewById(R.id.textViewSourceCode);
	    	 destText=(TextView)findViewById(R.id.textViewSelectDest);
	    	 destCodeText=(TextView)findViewById(R.id.textViewSelectDestCode);
	    	 
				 // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the array; a
				 // Wednesday gives 4 and maps to "WEDNESDAY". The date pattern uses the device's
				 // default locale for the month.
				 Calendar cal = Calendar.getInstance();
				 SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				 travelDate= sdf.format(cal.getTime());
				 String[] daysOfWeek= new String[]{"SUNDAY","MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY"};
				 dayOfWeek=daysOfWeek[cal.get(Calendar.DAY_OF_WEEK)-1];
			  
			    // Request code 10 marks a source pick and 11 a destination pick; onActivityResult
			    // relies on these exact values.
			    sourceLayout.setOnClickListener(new OnClickListener() {
			    	
					@Override
					public void onClick(View v) {
				        Intent intent=new Intent(TrainBetweenTowStationLocal.this, SourceStationLayout.class);
				        TrainBetweenTowStationLocal.this.startActivityForResult(intent, 10);
						
					}
				});
			    
			    destLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(TrainBetweenTowStationLocal.this, SourceStationLayout.class);
				        TrainBetweenTowStationLocal.this.startActivityForResult(intent, 11);
					}
				});
    	//========= Local
			  dbDirectory = getDatabasePath("TrainSchedule.db").getParent();
			  localButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  // Text still containing "STATION NAME" is treated as no station chosen. The
					  // source check runs first, so only one prompt appears per tap.
					  if(sourceText.getText().toString().trim().contains("STATION NAME")){
						  
						  final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
					        dia.setCancelable(false);
					        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        
					        dia.setContentView(R.layout.dialoboxlocal);
					        dia.show();
					        
					        TextView text=(TextView)dia.findViewById(R.id.textmessges);
					        text.setText(" Please Select Source Station ");
					        Button buty=(Button)dia.findViewById(R.id.buttonbox);
					        buty.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
							}
						    });
					  }else if(destText.getText().toString().trim().contains("STATION NAME")){
						  final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
					        dia.setCancelable(false);
					        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        
					        dia.setContentView(R.layout.dialoboxlocal);
					        dia.show();
					        
					        TextView text=(TextView)dia.findViewById(R.id.textmessges);
					        text.setText("Please Select Destination Station");
					        Button buty=(Button)dia.findViewById(R.id.buttonbox);
					        buty.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
							}
						    });
					  }else{
						  // Re-read from preferences because DownloadTask writes the new value
						  // there, not to this field. After a successful download the search does
						  // not start on its own; the next tap finds "2" and runs TrainLoadTask.
						  downloadFlag=prefs.getString("downloaddata", "");
				        	// With "1" and no network, dialog1 is shown and nothing is fetched.
				        	// Any value other than "1" or "2" makes the tap do nothing.
				        	if(downloadFlag.equalsIgnoreCase("1")){
				        		if (NetworkUtils.isNetworkAvailable(TrainBetweenTowStationLocal.this)) {
				        			new DownloadTask().execute("https://data.example/tt/TrainSchedule4.zip");   
							    } else {
							    	   final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
								        dia.setCancelable(false);
								        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								        
								        dia.setContentView(R.layout.dialog1);
								        dia.show();
								        
								        Button buty=(Button)dia.findViewById(R.id.button1);
								        buty.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											dia.dismiss();
										}
									    });
							    }	
				        	}else if(downloadFlag.equalsIgnoreCase("2")){
				        		new TrainLoadTask().execute();
							}
				        		
						}
				}
			});
			  onlineButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 if(sourceText.getText().toString().trim().contains("STATION NAME")){					  
						  final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
					        dia.setCancelable(false);
					        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        
					        dia.setContentView(R.layout.dialoboxlocal);
					        dia.show();
					        
					        TextView text=(TextView)dia.findViewById(R.id.textmessges);
					        text.setText(" Please Select Source Station ");
					        Button buty=(Button)dia.findViewById(R.id.buttonbox);
					        buty.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
							}
						    });
					  }else if(destText.getText().toString().trim().contains("STATION NAME")){
						  final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
					        dia.setCancelable(false);
					        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					        
					        dia.setContentView(R.layout.dialoboxlocal);
					        dia.show();
					        
					        TextView text=(TextView)dia.findViewById(R.id.textmessges);
					        text.setText(" Please Select Destination Station ");
					        Button buty=(Button)dia.findViewById(R.id.buttonbox);
					        buty.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dia.dismiss();
							}
						    });
					  }else{
						  // The codes come from the picker results. The names are found by passing
						  // the displayed names to getStationName, which returns its argument
						  // unchanged when no station code equals it.
						  if (NetworkUtils.isNetworkAvailable(TrainBetweenTowStationLocal.this)) {
							   sourceStationName=sourceText.getText().toString().trim();
							   destStationName=destText.getText().toString().trim();
						    Intent trainsBetStation=new Intent(TrainBetweenTowStationLocal.this, PNR_TrainBetweenStationResult.class);
											        trainsBetStation.putExtra("sur", sourceCode);
											        trainsBetStation.putExtra("des", destCode);
											        trainsBetStation.putExtra("srcname",getStationName(sourceStationName));
											        trainsBetStation.putExtra("desname",getStationName(destStationName));
											        trainsBetStation.putExtra("date", travelDate);
											        trainsBetStation.putExtra("day", dayOfWeek);
											        TrainBetweenTowStationLocal.this.startActivity(trainsBetStation);
						   } else {
					    	   final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
						        dia.setCancelable(false);
						        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						        
						        dia.setContentView(R.layout.dialoboxlocal);
						        dia.show();
						        
						        TextView text2=(TextView)dia.findViewById(R.id.textmessges);
						        text2.setText("  Internet Connection is not working ");
						        Button buty2=(Button)dia.findViewById(R.id.buttonbox);
						        buty2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									dia.dismiss();
								}
							    });
					    }	
					  }
				}
			});
    
	    } catch (Exception e) {
		   e.printStackTrace();
	       finish();
	    }
	
	}
	
	
	
	/**
	 * Id 0 is the horizontal 0–100 download bar, opened by DownloadTask.onPreExecute through
	 * showDialog(0) and closed by dismissDialog(0) in onDownloadFinished. It also sets the
	 * activity-level progressDialog that updateProgress writes to. Any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog=null;
		 switch (id) {
		 case 0:
		    	progressDialog = new ProgressDialog(TrainBetweenTowStationLocal.this);
		    	progressDialog.setMessage("One time download of offline data required. \nPlease ensure Internet is working on your phone");
		    	progressDialog.setTitle(" PNR Confirmation Status ");
		        progressDialog.setIcon(R.drawable.pnr1);
		        progressDialog.setIndeterminate(false);
		        progressDialog.setCancelable(false);
		        progressDialog.setMax(100);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.show();
		        dialog= progressDialog;
			    break;
		  default:
		}
	return dialog;
	}

    /**
     * Takes the archive URL, publishes whole-percent progress as strings, and returns the caught
     * exception, or null on success, to onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, String, Exception> {
        protected Exception doInBackground(String... args) {
        	Exception exc;
            InputStream input = null;
            OutputStream output = null;
            try {
            URL url = new URL(args[0]);
            // This connection is used only to read the content length; the body is read through a
            // second stream opened by url.openStream.
            URLConnection conn = url.openConnection();
            conn.connect();
            int lenghtOfFile = conn.getContentLength();

            input = new BufferedInputStream(url.openStream(), 8192);
            File dstDir=StorageUtils.getStorageDir(TrainBetweenTowStationLocal.this, "tmp");
            zipFile=new File(dstDir.getPath()+"/temp.zip");
            output = new FileOutputStream(dstDir.getPath()+"/temp.zip");
            // Copies 1 KB at a time into tmp/temp.zip in the storage folder chosen by
            // StorageUtils, overwriting any earlier partial file.
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
            
            total += count;
            
            // The percent is computed in long arithmetic so large byte counts don't overflow int;
            // 512000 of 2048000 bytes publishes "25".
            publishProgress(""+(int)((total*100)/lenghtOfFile));
            
            output.write(data, 0, count);
            }

            // The output is flushed and closed before extraction so the archive on disk is
            // complete. The finally block closes again, which is harmless for these stream types.
            output.flush();
            output.close();
            input.close();
            extractZip(zipFile, new File(dbDirectory));
            return null;
            } catch (Exception e) {
        	exc=e;
            } finally {
            	try {
            		if (output != null) output.close();
            		if (input != null) input.close();
            	} catch (Exception e) {
            	}
            }
            // A failure is returned rather than thrown. onDownloadFinished then leaves the flag at
            // "1", so the next tap retries the download.
            return exc;
    
        }
        
        /**
         * Runs on the UI thread through onProgressUpdate; a value that fails to parse is printed
         * and the bar keeps its last position.
         */
        protected void updateProgress(String... progress) {
        	try {
        		progressDialog.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception e) {
				e.printStackTrace();
			} 
        
        }

        /**
         * Always closes the progress dialog. Only on success is the flag set to "2" and the
         * temporary zip deleted; the finally block deletes it even if the commit throws. A failure
         * shows no message.
         */
        protected void onDownloadFinished(Exception exc) {
        	
        	dismissDialog(0);
        	if (exc == null) {
        		try{
        		try {
					SharedPreferences.Editor editor=prefs.edit();
		            editor.putString("downloaddata", "2");
		            editor.commit();
				}finally {
					zipFile.delete();
				}
            	} catch (Exception e) {
              	  e.printStackTrace();
                }
        	} 
    
        }
    
        @Override
        protected void onPreExecute() {
            showDialog(0);
        }
    
        @Override
        protected void onPostExecute(Exception result) {
        	onDownloadFinished(result);
        }
    
        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }
    
    }
    
    /**
     * Keeps its own spinner, which shadows the activity's download dialog field. sc and dc hold
     * the trimmed code text read from the views in doInBackground, and onPostExecute reuses them
     * for the names it sends on.
     */
    private class TrainLoadTask extends AsyncTask<Object, Object, Object>{
    	ProgressDialog progressDialog;
    	String sc;
    	String dc;
         @Override
        protected Object doInBackground(Object... arg0) {	
            try {
            	int count=0;
            	nearSourceCodes.clear();
            	nearDestCodes.clear();
                sc=sourceCodeText.getText().toString().trim();
                dc=destCodeText.getText().toString().trim();
                // Empties Localtraindata in the station database before each search; nothing else
                // in this class reads that table.
                db.execSQL("delete from Localtraindata");
				String  sourceLat=String.valueOf(getStationLat(sc));
				String  sourceLong=String.valueOf(getStationLong(sc));
				String  destLat=String.valueOf(getStationLat(dc));
				String  destLong=String.valueOf(getStationLong(dc));
				// Ranks stations by the sum of the absolute latitude and longitude differences and
				// keeps the first 15. A station at (20.1, 79.9) scores 0.2 from (20.0, 80.0). The
				// chosen station itself normally scores 0 and is included.
				String query="SELECT code FROM stations ORDER BY ABS(Lat - "+sourceLat+") + ABS(Long - "+sourceLong+") ASC limit 0, 15";
				Cursor c=db.rawQuery(query, null);
                if(c.getCount()>0){
                	while(c.moveToNext()){
                		nearSourceCodes.add(c.getString(0));
                	}                	
                }else{
                	// Reached only when the stations table returns no rows, so the search still
                	// has the chosen code to match on.
                	nearSourceCodes.add(sc);	
                }
                c.close();
                String query2="SELECT code FROM stations ORDER BY ABS(Lat - "+destLat+") + ABS(Long - "+destLong+") ASC limit 0, 15";
                Cursor c2=db.rawQuery(query2, null);
                if(c2.getCount()>0){
                	while(c2.moveToNext()){
                		nearDestCodes.add(c2.getString(0));
                	}
                }else{
                	nearDestCodes.add(dc);                 
                }
                c2.close();	
                // Appends "STN_code = 'X' or " for each nearby code, then cuts the last three
                // characters to drop the final "or ". For codes A and B this leaves "STN_code =
                // 'A' or STN_code = 'B' ".
                trainQuery="SELECT * FROM (SELECT * FROM trains_data WHERE ";
                for(int j=0;j<nearSourceCodes.size();j++){
                	 trainQuery+="STN_code = '"+nearSourceCodes.get(j)+"' or ";
                 }
                trainQuery=trainQuery.substring(0,(trainQuery.length()-3));
                // Grouping by train number keeps one row per train among the nearby stations;
                // SQLite takes the ungrouped columns from one row of each group. The join keeps
                // trains that stop near both ends, with the source-side stop numbered lower than
                // the destination-side one.
                trainQuery+=" group by Trains_data.Train_number order by Trains_data.Arr_time)A , (SELECT * FROM trains_data WHERE ";
                for(int g=0;g<nearDestCodes.size();g++){
               	 trainQuery+="STN_code = '"+nearDestCodes.get(g)+"' or ";
                }
                trainQuery=trainQuery.substring(0,(trainQuery.length()-3));
                trainQuery+=" group by Trains_data.Train_number order by Trains_data.Arr_time) B WHERE (A.train_number = B.train_number) AND (A.STN_number < B.STN_number)"; 
                trainsDbHelper=new TrainScheduleDatabaseHelper(TrainBetweenTowStationLocal.this);
                trainsDb=trainsDbHelper.getReadableDatabase();
           
		        trainNumbers.clear();
		    	trainNames.clear();
		    	sourceCodes.clear();
		    	destCodes.clear();
		    	sourceNames.clear();
		    	destNames.clear();
		    	arrivalTimes.clear();
		    	aepTimes.clear();
		    	runDays.clear();
		    	classes.clear(); 
                // Columns are read by fixed position in the combined A and B row, so changing the
                // column order of trains_data changes what each list receives.
                Cursor c3=trainsDb.rawQuery(trainQuery, null);
                if(c3.getCount()>0){
                	while (c3.moveToNext()) {
                		// A row that throws is printed and the loop moves on to the next row.
                		try {
                			  
                			 trainNumbers.add(String.valueOf(c3.getString(2)));
                			 trainNames.add(getTrainName(String.valueOf(c3.getString(2))));
                			 sourceCodes.add(String.valueOf(c3.getString(4)));
                			 destCodes.add(String.valueOf(c3.getString(18)));
                			 sourceNames.add(getStationName(String.valueOf(c3.getString(4))));
                			 destNames.add(getStationName(String.valueOf(c3.getString(18))));
                			 arrivalTimes.add(String.valueOf(c3.getString(6)));
                			 aepTimes.add(String.valueOf(c3.getString(19)));
                			 runDays.add(String.valueOf(c3.getString(10)));
                			 classes.add(String.valueOf(c3.getString(11)));
                			 count++;
							} catch (Exception e) {
							  e.printStackTrace();
							}
                	}           	
                }
                c3.close();
                // Direct trains between the exact stations replace the nearby-station entries
                int p=-1;
                // Runs the same join on the exact two codes. A train found here replaces the
                // values at its first index in every list; a train found here but not already in
                // trainNumbers is not added.
                String query4="SELECT * FROM (SELECT * FROM trains_data WHERE STN_code = ? group by Trains_data.Train_number )A , (SELECT * FROM trains_data WHERE STN_code = ? group by Trains_data.Train_number ) B WHERE (A.train_number = B.train_number) AND (A.STN_number < B.STN_number)";  
                Cursor c4=trainsDb.rawQuery(query4, new String[]{sc, dc});
                
	            if(c4.getCount()>0){
	            	while(c4.moveToNext()){
	            		try {
	            			String train_numb=String.valueOf(c4.getString(2));
	            			p=trainNumbers.indexOf(train_numb);
	            			if(p!=-1){
	            				trainNumbers.set(p, String.valueOf(c4.getString(2)));
		           			 	trainNames.set(p, getTrainName(String.valueOf(c4.getString(2))));
		           			 	sourceCodes.set(p, String.valueOf(c4.getString(4)));
		           			 	destCodes.set(p, String.valueOf(c4.getString(18)));
		           			 	sourceNames.set(p, getStationName(String.valueOf(c4.getString(4))));
		           			 	destNames.set(p, getStationName(String.valueOf(c4.getString(18))));
		           			 	arrivalTimes.set(p, String.valueOf(c4.getString(6)));
		           			 	aepTimes.set(p, String.valueOf(c4.getString(19)));
		           			 	runDays.set(p, String.valueOf(c4.getString(10)));
		           			 	classes.set(p, String.valueOf(c4.getString(11)));
	            			}
	            			p=-1;			
						} catch (Exception e) {
							e.printStackTrace();
						}	            			
	            	}
	            }
	            c4.close();
	            // The schedule database is closed here, before onPostExecute runs; the activity's
	            // station database stays open.
	            trainsDb.close();
	            trainsDbHelper.close();
            } catch (Exception e) {}
            return null;
        }
       @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
	            if(progressDialog.isShowing()) 
	            progressDialog.dismiss();
	            // All ten lists go out as ArrayList extras in matching order, with station names
	            // looked up from the codes the user chose.
	            if(trainNumbers.size()!=0){
	            Intent intentt=new Intent(TrainBetweenTowStationLocal.this,TrainbetweenLocal.class);
	            intentt.putExtra("localtrainnumber", trainNumbers);
	            intentt.putExtra("localtrainname", trainNames);
	            intentt.putExtra("loacsourcecode", sourceCodes);
	            intentt.putExtra("localdestcode", destCodes);
	            intentt.putExtra("localsourcename", sourceNames);
	            intentt.putExtra("localdestname", destNames);
	            intentt.putExtra("localarr", arrivalTimes);
	            intentt.putExtra("localaep", aepTimes);
	            intentt.putExtra("localnoffrunday", runDays);
	            intentt.putExtra("localclass", classes);
	            intentt.putExtra("srcname", getStationName(sc));
	            intentt.putExtra("destname", getStationName(dc));
	            intentt.putExtra("date", travelDate);
	            intentt.putExtra("day", dayOfWeek);
	            startActivity(intentt);
	            }else{
	            	final Dialog dia = new Dialog(TrainBetweenTowStationLocal.this);
	    	        dia.setCancelable(false);
	    	        dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	        
	    	        dia.setContentView(R.layout.dialoboxlocal);
	    	        dia.show();
	    	        
	    	        TextView text=(TextView)dia.findViewById(R.id.textmessges);
	    	        text.setText(" No direct train found. ");
	    	        Button buty=(Button)dia.findViewById(R.id.buttonbox);
	    	        buty.setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				dia.dismiss();
	    			}
	    		    });
	            }
            } catch (Exception e) {
            	e.printStackTrace();
            	TrainBetweenTowStationLocal.this.finish();
            }
        }
        /**
         * Runs on the UI thread before doInBackground and shows a spinner the user can't cancel;
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(TrainBetweenTowStationLocal.this);
            progressDialog.setMessage("Please Wait While Retrieving Train Between Stations");
            progressDialog.setCancelable(false);
            progressDialog.show();
         }
    }
}
