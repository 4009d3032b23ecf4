/*
 * Looks up an Indian train by the text in an autocomplete field, then either fetches its live
 * running status and lists it, or fetches its station schedule and opens a tracking screen with
 * it. onCreate fills the field's suggestions from the trains_list table, wires both buttons and
 * the ad views, and starts one live status lookup straight away from the launching intent. Both
 * AsyncTasks depend on the shared field trainno: ScheduleTask copies it when constructed, while
 * LiveStatusTask reads it during doInBackground and onPostExecute. Static AppState fields carry ad
 * and broadcast counters from one screen opening to the next, and onCreate and onBackPressed both
 * update them.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpotTrain extends Activity
{
	
	/**
	 * Results list; each lookup first clears it, and LiveStatusTask refills it with a
	 * TrainLiveAdapter.
	 */
	ListView listview;
	
	/**
	 * Each button click resets this to "Train: " plus the field text, and LiveStatusTask then
	 * appends one text block per status entry.
	 */
	String msg;
	
	/**
	 * Train number used by both tasks; it is set from the text after the last '-' in the field, or
	 * from the intent extras.
	 */
	String trainno;
	String name;
	String trainText;
	
	Button liveStatusButton;
	Button scheduleButton;
	
	StationDatabaseHelper dbHelper;
	
	private AutoCompleteTextView spottrain;

	SQLiteDatabase db;
	
	/**
	 * Parallel lists: index j of stnC and stnN holds the code and name of the same station,
	 * because ScheduleTask adds to both in the same loop step.
	 */
	ArrayList<String> stnN = new ArrayList<String>();
	ArrayList<String> stnC = new ArrayList<String>();
	
	/**
	 * LiveStatusTask appends each entry's curStn, departed and terminated values to cs, da and ts;
	 * nothing in the class clears them.
	 */
	ArrayList<String> cs = new ArrayList<String>();
	ArrayList<String> da = new ArrayList<String>();
	ArrayList<String> ct = new ArrayList<String>();
	ArrayList<String> ts = new ArrayList<String>();
	
	String fontpath = "";
	
	/**
	 * Created in onCreate; onBackPressed shows it only once isLoaded() is true.
	 */
	private  InterstitialAd interstitial;
	
	 // Builds a pseudo device id from the lengths of the build properties
	 public static String getPseudoDeviceId() 
	 {
		    // The leading "35" turns every + into string concatenation, so each length%10 adds one
		    // digit. The result is "35" followed by 13 digits, 15 characters in all; a BOARD of
		    // length 7 adds '7'. Devices with the same build strings get the same id.
		    // LiveStatusTask sends it as deviceid.
		    String devIdShort = "35" +  Build.BOARD.length()%10+ Build.BRAND.length()%10 +  Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +  Build.DISPLAY.length()%10 + Build.HOST.length()%10 + Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +  
		    Build.MODEL.length()%10+ Build.PRODUCT.length()%10 +  Build.TAGS.length()%10+ Build.TYPE.length()%10 +  Build.USER.length()%10 ;

		    return devIdShort;
	}
	 
	// Returns the station name for a code, or the code itself when it is not found
	public String getstationname(String stationCode)
	{
			
			// Each call opens its own helper and runs one query. LiveStatusTask calls this once per status
			// entry.
			StationDatabaseHelper dbHelper = new StationDatabaseHelper(SpotTrain.this);
			// The code is trimmed and passed as a bound argument. If several rows match, the loop
			// keeps the last name. If none match, the caller's untrimmed code is returned
			// unchanged.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cu =  db.rawQuery("select stationName from sta" +
					" where stationCode=?", new String[] { stationCode.trim() });

			if(cu.getCount()>0)
			{
				while(cu.moveToNext())
				{
					 stationCode = cu.getString(0);
				}
				
			}
			cu.close();
			dbHelper.close();
			return stationCode;
	}
	
			  public void loadTrain()
				{
					
						
						
						// Uses the activity-wide db, so it can only run after onCreate has opened
						// it.
						Cursor cu = db.rawQuery("select name_with_number from trains_list", null);

						if(cu.getCount()>0)
						{
							int i=0;
							// The array is sized from getCount, and the loop fills exactly that
							// many entries. With no rows, no adapter is set and the field offers
							// no suggestions.
							String trainNames [] = new String[cu.getCount()];
							while(cu.moveToNext())
							{
								 trainNames[i] = cu.getString(0);
								 
								 i++;
							}
							
							ArrayAdapter<String> ad = new ArrayAdapter<String>(SpotTrain.this, android.R.layout.simple_list_item_1, trainNames);
							
							spottrain.setAdapter(ad);
						}
						cu.close();
						
					
				}
				
		@Override
		public void onBackPressed()
		{
			// super.onBackPressed() runs first, so the ad appears as the screen closes.
			super.onBackPressed();
			
			if(interstitial.isLoaded())
			{
				// While rateShown is "no", an ad shows on every back press. errorCount counts
				// those shows up to 10; the show after that also sets rateShown to "yes", which
				// moves later presses to the adState branch.
				if(AppState.rateShown.equalsIgnoreCase("no"))
				{
					if(AppState.errorCount<10)
					{
					AppState.rateShown = "no";
					AppState.errorCount++;
					}else
					{
						AppState.rateShown = "yes";	
					}
					interstitial.show();	
				}else
				{
					// Otherwise an ad shows only while adState is "ON", and it is set to "OFF" at
					// once, so that gives one ad per "ON".
					if(AppState.adState.toString().trim().equalsIgnoreCase("ON"))
					{
						// Both branches turn adState off and show the ad; they differ only in
						// whether adFlag is re-armed.
						if(AppState.launchCount==2)
						{
					AppState.adState = "OFF";
					interstitial.show();
						}else
						{
							AppState.adState = "OFF";
							// Setting adFlag back to "1" re-arms the broadcast block in the next
							// onCreate.
							AppState.adFlag = "1";
							interstitial.show();	
						}
					}
				}
			}
			
			
		}
  		 
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.spotlayout);
			
			// Resets the shared network counter each time this screen is created.
			AppState.networkcount = 0;
			
			try
			{
					
					
					fontpath = getResources().getString(R.string.AmaticFonts);
					
					String fds = "Y2EtYXBwLXB1Yi04OTU5NjAzODY0MDgwNDY0LzY5Mjc4MTQxNjM=";
					
					// The decoded string becomes the interstitial's ad unit id in the rateShown
					// "no" branch.
					String sds =  StringUtils.decode(fds);
					
					// adFlag is set to "2" immediately, so the block runs once until onBackPressed
					// sets it to "1" again.
					if((AppState.adFlag.contains("1")))
					{
						AppState.adFlag = "2";
						
						if(AppState.rateFlag.contains("no"))
						{
							// The broadcast is sent only while launchCount is at most 2. After that,
							// rateFlag turns "yes" and no further broadcasts are sent.
							if(AppState.launchCount<=2)
							{
								Intent intent = new Intent();
							    intent.setAction("my.action.string");
							    intent.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
							    getApplicationContext().sendBroadcast(intent);
			                    
							    AppState.rateFlag = "no";
							    
			                    AppState.launchCount = AppState.launchCount+1;
								
							}else
							{
								AppState.rateFlag = "yes";	
							}
				                
						}
						
					}
					// With rateShown "no", an interstitial is always requested. Otherwise one is
					// requested only while adState is "ON". If neither holds, the interstitial is
					// created but never loaded, so onBackPressed shows nothing.
					if(AppState.rateShown.equalsIgnoreCase("no"))
					{
						interstitial = new InterstitialAd(SpotTrain.this);
					
						AppState.adState.toString().trim();
						fds = sds;
						interstitial.setAdUnitId(fds);
						AdRequest adRequest = new AdRequest.Builder().build();
				    	interstitial.loadAd(adRequest);
					}else
					{
						interstitial = new InterstitialAd(SpotTrain.this);
						if(AppState.adState.toString().trim().equalsIgnoreCase("ON"))
						{
							String asd = "YOUR_INTERSTITIAL_AD_UNIT_ID";
							interstitial.setAdUnitId(asd);
							AdRequest adRequest = new AdRequest.Builder().build();
					    	interstitial.loadAd(adRequest);
						}
					}
			        
			        // A banner is built in code and added to the adlayout container on every
			        // creation.
			        AdView adView = new AdView(SpotTrain.this);
			    	 
				    adView.setAdSize(AdSize.SMART_BANNER);
				    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				    LinearLayout layout = (LinearLayout) findViewById(R.id.adlayout);
				    layout.addView(adView);
				    AdRequest adRequest = new AdRequest.Builder().build();
				    adView.loadAd(adRequest);
			      
			    
					
					listview = (ListView) findViewById(R.id.listview_instance);
					
					// fontpath starts as the string resource and is decoded here. The decoded
					// value becomes liveStatusUrl, the base of LiveStatusTask's request.
					fontpath = StringUtils.decodeUrl(fontpath);
						
					
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
	
					    @Override
					    public void onItemClick(AdapterView<?> p, View v, int pos, long id)
					    {
					    
					    	// The cast expects each row view to carry a PnrDetails tag. The detail
					    	// screen gets that entry and the trainno of the latest lookup.
					    	PnrDetails p1 =  (PnrDetails)v.getTag();	
					    	
					    	Intent i = new Intent(SpotTrain.this,TrackTrainNtesDetails.class);
							
							i.putExtra("train_data", p1);
							
							i.putExtra("TNO",trainno);
					    	
					    	startActivity(i);
					    	
					    }
					});
					
					liveStatusButton = (Button) findViewById(R.id.allstationview);
					scheduleButton = (Button) findViewById(R.id.allstationview1);
					
					 // Kept open for the whole activity so that loadTrain can query it.
					 dbHelper = new StationDatabaseHelper(this);
					 db = dbHelper.getReadableDatabase();
					
					spottrain = (AutoCompleteTextView) findViewById(R.id.trainNo);
					
					// Suggestions appear once two characters have been typed.
					spottrain.setThreshold(2);
					
					loadTrain();
		
			   
					scheduleButton.setOnClickListener(new View.OnClickListener() 
			    	{
						@Override
						public void onClick(View v) 
						{
							try
							{
							// getCurrentFocus() can be null. The catch keeps a failed keyboard
							// hide from stopping the lookup.
							InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE); 
							 
						    inputManager.hideSoftInputFromWindow(SpotTrain.this.getCurrentFocus().getWindowToken(),
						    0);
							}catch(Exception ew)
							{
								
							}
							
								// Both buttons share this validation. scheduleButton starts ScheduleTask
								// (schedule), and liveStatusButton starts LiveStatusTask (live status).
								if(spottrain.getText().length()>0)
								{
								if(NetworkUtils.isNetworkAvailable(SpotTrain.this))
								{
									// Example: "EXPRESS - 12951" splits into "EXPRESS " and "
									// 12951", so trainno is " 12951" with its leading space.
									// ScheduleTask strips that space. Input with no '-' splits
									// into a single piece, so the whole trimmed text is the
									// number.
									Pattern pattern = Pattern.compile("-");
					   			  
									final String t = spottrain.getText().toString().trim();
				
									 msg = "Train: "+t;
									 
									 if(t.contains("-"))
									 {
										 String arr[] = pattern.split(t);
										 
										 trainno = arr[arr.length-1];
	               						 
										 String name = t.substring(0, t.lastIndexOf('-')).trim();

										 // The old results and station lists are cleared before
										 // the new task starts, so stale data is not shown while
										 // it runs.
										 listview.setAdapter(null);
										 
										 stnC.clear();
										 stnN.clear();
										 
										 new ScheduleTask().execute();
										 
									 }else
									 {
										 String arr[] = pattern.split(t);
										 
										 trainno = arr[arr.length-1];
	               						 
										 listview.setAdapter(null);
										 
										 stnC.clear();
										 stnN.clear();
										 
										 new ScheduleTask().execute();
										 
										 
									 }
									
								}else
								{
									// The dialog cannot be cancelled, so its button is the only
									// way to dismiss it.
									final Dialog d = new Dialog(SpotTrain.this);
									d.setCancelable(false);
									d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									d.setContentView(R.layout.dialognoresult);
									d.show();
									
									TextView t = (TextView) d.findViewById(R.id.turndilaog);
									t.setText(" Internet Connection is not working ");
									
									Button b = (Button) d.findViewById(R.id.button1);
									b.setOnClickListener(new View.OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											d.dismiss();
										}
									});
								}
					     	 }else
								{
									final Dialog d = new Dialog(SpotTrain.this);
									d.setCancelable(false);
									d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									d.setContentView(R.layout.dialognoresult);
									d.show();
									
									TextView t = (TextView) d.findViewById(R.id.turndilaog);
									t.setText(" Please Enter Train Number ");
									
									Button b = (Button) d.findViewById(R.id.button1);
									b.setOnClickListener(new View.OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											d.dismiss();
										}
									});
								}
							}
						});
					

						
						// This must be assigned before any LiveStatusTask runs, because LiveStatusTask appends the
						// train number directly to it.
						AppState.liveStatusUrl = fontpath;
					  
					    liveStatusButton.setOnClickListener(new View.OnClickListener()
					    {
							
							@Override
							public void onClick(View v) 
							
							{
								try
								{
								InputMethodManager inputManager = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE); 
								 
							    inputManager.hideSoftInputFromWindow(SpotTrain.this.getCurrentFocus().getWindowToken(),
							    0);
								   
								 }catch(Exception ew)
								{
									
								}
								
									// This uses the same validation and number extraction as
									// scheduleButton, but it starts a live status lookup.
									if(spottrain.getText().length()>0)
									{
										
									if(NetworkUtils.isNetworkAvailable(SpotTrain.this))
									{
							       Pattern pattern = Pattern.compile("-");
					   			  
								       final String t = spottrain.getText().toString().trim();
					
										 msg = "Train: "+t;
										 
								       if(t.contains("-"))
								       {
										
								    	    String arr[] = pattern.split(t);
										 
								    	    trainno = arr[arr.length-1];
	               						 
										 String name = t.substring(0, t.lastIndexOf('-')).trim();

										 listview.setAdapter(null);
										 
										 stnC.clear();
										 stnN.clear();
										 
										 new LiveStatusTask().execute();
										 
								        } else
								        {
								        	String arr[] = pattern.split(t);
										 
								        	trainno = arr[arr.length-1];
	               						 
										 listview.setAdapter(null);
										 
										 stnC.clear();
										 stnN.clear();
										 
										 new LiveStatusTask().execute();
								        }
										
									}else
									{
										final Dialog d = new Dialog(SpotTrain.this);
										d.setCancelable(false);
										d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
										d.setContentView(R.layout.dialognoresult);
										d.show();
										
										TextView t = (TextView) d.findViewById(R.id.turndilaog);
										t.setText(" Internet Connection is not working ");
										
										Button b = (Button) d.findViewById(R.id.button1);
										b.setOnClickListener(new View.OnClickListener() 
										{
											@Override
											public void onClick(View v) 
											{
												d.dismiss();
											}
										});
									}
					     	 }else
							{
								final Dialog d = new Dialog(SpotTrain.this);
								d.setCancelable(false);
								d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								d.setContentView(R.layout.dialognoresult);
								d.show();
								
								TextView t = (TextView) d.findViewById(R.id.turndilaog);
								t.setText(" Please Enter Train Number ");
								
								Button b = (Button) d.findViewById(R.id.button1);
								b.setOnClickListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) 
									{
										d.dismiss();
									}
								});
							}
						}
					});
					    
				// An incoming TNO fills the field as "name - number", the same form the buttons
				// split on '-'. LiveStatusTask reads the field trainno, so it has to be set before execute.
				trainText = getIntent().getStringExtra("Trainno");
				
				 trainno = getIntent().getStringExtra("TNO");
				 
				 name = getIntent().getStringExtra("TNAME");
				 if(trainno!=null)
				 {
					 spottrain.setText(name+ " - "+ trainno);
					 new LiveStatusTask().execute();
				 }else
				 {
					 spottrain.setText(trainText);
					 // The number is the text after the last '-', as the buttons read it.
					 if(trainText!=null) trainno = trainText.substring(trainText.lastIndexOf('-')+1);
					 new LiveStatusTask().execute();
				 }
					
				
			}catch(Exception e)
			{
				
				// Any exception during setup prints the trace and closes the screen.
				e.printStackTrace();
				finish();
			}
		}
	
	
	// Loads the station schedule of the train and opens the spot tracking screen
	class ScheduleTask extends AsyncTask
	 { 
			ArrayList<String> arl = new ArrayList<String>();
			 
			 ProgressDialog progressDialog;
			 
			 /**
			  * This initializer runs at construction, so the task keeps the number from that
			  * moment even if trainno changes later.
			  */
			 String taskTrainNo = trainno;
			 
			 @Override
			 protected void onPreExecute() 
			 {
				
				super.onPreExecute();
				
				progressDialog = new ProgressDialog(SpotTrain.this);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				 
			 }
			 @Override
			protected Object doInBackground(Object... params) 
			{
				try
				{
					// All spaces are removed, not only the ends: " 12951" becomes "12951".
					taskTrainNo = taskTrainNo.replace(" ", "");
					
        			JSONObject jsonOUT = new JSONObject();
                    // The service call is sent as a query-string-style text, which is then hashed
                    // and encrypted instead of being sent in plain form.
                    String jsondata = "service=TrainRunningMob&subService=GetScheduleJson&trainNo="+taskTrainNo;
                    	    		                	    		
				        // Request body is "<hash>#<encrypted request>"
				        final String token = StringUtils.hash(jsondata.trim()+"YOUR_HASH_SALT").toUpperCase();
				        final String objectJSON = token+"#"+StringUtils.encode(StringUtils.encrypt("YOUR_AES_KEY", "YOUR_AES_IV", jsondata.trim()).trim());    	    	 									
						
						// The POST body is a JSON object whose only key is jsonIn.
						jsonOUT.put("jsonIn", objectJSON);
						
						URL url = new URL(StringUtils.getServiceUrl());
						
						HttpsURLConnection  conn = (HttpsURLConnection) url.openConnection();
						// The connect and read timeouts are 10 seconds each; a timeout throws into
						// the catch below.
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches (false);
						
						conn.setRequestProperty("Content-Type","application/json");
						conn.setRequestProperty("charset", "utf-8");
						
						// The header name is "meta" plus a key, and the header value is derived
						// from that same key.
						final String data = StringUtils.getMetaKey();
						
						final String metaName = "meta"+data;
						final String metaValue = StringUtils.getMetaValue(data);
						
						conn.setRequestProperty(metaName, metaValue);
						
						conn.connect();
						
						DataOutputStream wr = new DataOutputStream(
								conn.getOutputStream());
						wr.writeBytes(jsonOUT.toString());
						wr.flush();
						wr.close();
						
						// On any status other than 200, this stays "" and parsing is skipped, so
						// stnC ends up empty and onPostExecute shows the busy toast.
						String resultJson="";
						 
						  if(conn.getResponseCode()==HttpsURLConnection.HTTP_OK)
						  {
							  
							  BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						 
							  String jsonOuter = "";
							  // Lines are joined with no separator. The loop leaves resultJson
							  // null, which is why it is reassigned from jsonOuter afterwards.
							  while(((resultJson = br.readLine()) != null)) 
							  {
								  
								  jsonOuter = jsonOuter + resultJson;
								  
							  }
							  
							    resultJson = jsonOuter;
							    
						  }
						  		// The lists are cleared again here, so only this response's
						  		// stations reach the next screen.
						  		stnC.clear();
								stnN.clear();
								
								if(!resultJson.equals(""))
								{
									  JSONObject root = new JSONObject(resultJson.toString());
									  
									  // The reply uses the same shape as the request: a JSON
									  // object whose jsonIn value is decoded and then decrypted.
									  String encryptedReply = (String) root.get("jsonIn");
									  
									  if(!encryptedReply.equals(""))
									  {
										  JSONObject innerOBJ = new JSONObject(StringUtils.decrypt("YOUR_AES_KEY", "YOUR_AES_IV", new String(StringUtils.decodeBytes(encryptedReply))));
							
								         String js = new JSONObject(StringUtils.decrypt("YOUR_AES_KEY", "YOUR_AES_IV", new String(StringUtils.decodeBytes(encryptedReply)))).toString();
								
										  // This is a plain substring check on the decrypted text;
										  // getJSONArray still throws if "stations" is not an
										  // array.
										  if(js.contains("stations"))
										  {
											
											JSONObject jsonchildnode = new JSONObject(js.toString().trim());
											
											JSONArray jsonMainNode = jsonchildnode.getJSONArray("stations");
											
											for(int j = 0; j < jsonMainNode.length(); j++) 
											{
												
												JSONObject c = jsonMainNode.getJSONObject(j);
												 
												stnC.add(c.getString("StationCode"));
												stnN.add(c.getString("StationName"));
												
											}
										  }
									  
									  }
								}
						
					}
					catch(Exception s)
					{
						 // A failure partway through leaves whatever stations were already added.
						 // An early failure leaves the lists empty.
						 s.printStackTrace();
					}
							 
							return null;
					
				}
				 
				 @Override
				 protected void onPostExecute(Object result)
					{
							super.onPostExecute(result);
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
							
							// Success is judged only by whether any station arrived. The next
							// screen receives both parallel lists and the space-free number.
							if(stnC.size()!=0)
							{
								
								Intent i = new Intent(getApplicationContext(), Tracknewspotmntes.class);
								i.putExtra("stncode", stnC);
								i.putExtra("stnname", stnN);
								i.putExtra("TNO", taskTrainNo);
								startActivity(i);
								
							}else
							{
								Toast.makeText(getApplicationContext(), "Server Busy Please Try Again Later", Toast.LENGTH_SHORT).show();
								
							}
						
					} 

		   }
	
	
	// Loads the live running status of the train and shows it in the list
	class  LiveStatusTask extends AsyncTask
	{
		String responseText;
		
		 ProgressDialog progressDialog;
		 
		 @Override
		 protected void onPreExecute() 
		 {
			
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(SpotTrain.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			 
			 
		 }
		 @Override
		protected Object doInBackground(Object... arg0)
		{
			try
			{
				
				String devid = getPseudoDeviceId();
				HttpClient	  httpClient = new DefaultHttpClient();
				
					 // The trimmed train number is appended directly to liveStatusUrl, followed by
					 // "&deviceid=" and the pseudo id.
					 HttpGet get = new HttpGet(AppState.liveStatusUrl+
		                		trainno.trim()+"&deviceid="+devid);
					 HttpResponse response = httpClient.execute(get);
					 HttpEntity  resEntity = response.getEntity();
					
					 InputStream is = resEntity.getContent();
					
					 // An 8-character buffer is used. Each line is re-joined with "\n", which the
					 // JSON parser treats as whitespace.
					 BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
					
					 StringBuilder sb = new StringBuilder();
					
					 String line = null;
					
					 while ((line = reader.readLine()) != null) 
					 {
						 
					   sb.append(line + "\n");
					   
					 }
					    // This is set only after the whole body has been read, so any exception
					    // before this point leaves it null.
					    responseText = sb.toString();
					
					  Log.i("msg", "hi");
					 
				}catch(Exception es)
				{
					es.printStackTrace();
				}
				return null;
		}
		 @Override
		 protected void onPostExecute(Object result)
			{
				super.onPostExecute(result);
					if(progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					
					
					 try
					 {						
							 // responseText stays null when the request failed, and then nothing is shown
							 // and no toast appears.
							 if(responseText!=null)
							 {
								// The body must be a JSON array, with one status object per
								// element.
								JSONArray root =  new JSONArray(responseText.toString().trim());
								 
					   		  ArrayList<PnrDetails> statusList = new ArrayList<PnrDetails>();
					   		  
								for(int i = 0; i < root.length(); i++)
							    {
							    	
							    			JSONObject statusJson =root.getJSONObject(i);
								    		
								    		// PnrDetails fields are reused to hold status values:
								    		// pnrNumber holds startDate, cancelled holds departed,
								    		// trainNumber holds curStn, confirmed holds
								    		// terminated, journeyDate holds totalJourney,
								    		// boardingPoint holds lastUpdated, passengerCount
								    		// holds totalLateMins and reservationClass holds
								    		// stations.
								    		PnrDetails pnrObject = new PnrDetails();
							    			
							    			pnrObject.pnrNumber = statusJson.getString("startDate");
								    		pnrObject.cancelled = statusJson.getBoolean("departed");
								    		da.add(statusJson.getString("departed"));
								    		pnrObject.trainNumber = statusJson.getString("curStn");
								    		cs.add(statusJson.getString("curStn"));
								    		pnrObject.confirmed = statusJson.getBoolean("terminated");
								    		ts.add(statusJson.getString("terminated"));
								    		pnrObject.journeyDate = statusJson.getString("totalJourney");
								    		pnrObject.boardingPoint = statusJson.getString("lastUpdated");
								    		pnrObject.passengerCount = statusJson.getInt("totalLateMins");
								    		pnrObject.reservationClass = statusJson.getString("stations"); 
								    		
								    		statusList.add(pnrObject);
							    	
								    		msg = msg + "\n\nTrain Start Date: "+statusJson.getString("startDate");
								    		// Each entry runs one database lookup on the main
								    		// thread to turn the station code into a name.
								    		msg = msg + "\nCurrent Station: "+getstationname(statusJson.getString("curStn"));
								    		
								    		msg = msg + "\nLast Updated: "+statusJson.getString("lastUpdated");
								    								    		
								    		// Cases: terminated gives "Reached destination";
								    		// departed with totalLateMins 15 gives "Running: 15
								    		// Min Delay"; departed with 0 or less gives "Right
								    		// Time"; neither flag set gives "not Started".
								    		if(statusJson.getBoolean("departed")||statusJson.getBoolean("terminated"))
								    		{
								    			if(statusJson.getBoolean("terminated"))
									    		{
								    				msg = msg + "\nTrain Reached destination";
								    			}
								    			else
								    			{
								    				if(statusJson.getInt("totalLateMins")>0)
								    				{
								    					msg = msg + "\nTrain is Running: "+statusJson.getInt("totalLateMins")+" Min Delay";	
								    				}else
								    				{
								    					msg = msg + "\nTrain is Running (Right Time)"; 
								    				}
								    			}
								    		}else
								    		{
								    			msg = msg + "\nTrain is not Started from Source";
								    			
								    		}
								    		
								    		msg = msg + "\n\n";
							    }
								// An empty array leaves the list blank and shows no toast.
								if(statusList.size()>0)
							  	 {
									// Spaces are stripped before trainno goes to the adapter, the
									// same way ScheduleTask cleans its number.
									trainno = trainno.replace(" ", "");
									
							  	    TrainLiveAdapter adapter = new TrainLiveAdapter(SpotTrain.this, statusList, trainno);
							  	    listview.setAdapter(adapter);
							  	 }
								
									Log.i("msg", "hi");
							 }
						}catch(Exception e)
						{
							// A body that is not the expected JSON, or a missing key, shows the
							// busy toast and closes the screen.
							e.printStackTrace();
							Toast.makeText(SpotTrain.this, "Server Busy Please Try Again Later", Toast.LENGTH_LONG).show();
							finish();
						}
				
			} 
	}
}
