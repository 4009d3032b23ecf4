/*
 * Lists today's cancelled trains. When a network is available, onCreate shows a banner and starts
 * FetchCancelledTrainsTask. The task posts an encrypted query to the service URL from ApiCrypto,
 * decrypts the reply and fills seven parallel lists with one entry per train. onPostExecute hands
 * those lists to TrainListAdapter and shows a count, or a busy message when nothing was parsed.
 * onResume only toggles the offline warning and does not start a fetch when the network returns.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Canceltrain extends Activity {

	ArrayList<String> sourceNames=new ArrayList<String>();
	ArrayList<String> destinationNames=new ArrayList<String>();
	LinearLayout waringlayout;
	ArrayList<String> trainNumbers=new ArrayList<String>();
	ArrayList<String> trainNames=new ArrayList<String>();
	ArrayList<String> sources=new ArrayList<String>();
	ArrayList<String> destinations=new ArrayList<String>();
	ArrayList<String> startDates=new ArrayList<String>();
	String shortDate;
	String longDate;
	ListView trainList;
	TextView titletxx;
	TextView textV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reschedule);
		waringlayout=(LinearLayout)findViewById(R.id.waringlayout);
		titletxx=(TextView)findViewById(R.id.titletxx);
		textV=(TextView)findViewById(R.id.textV);
		titletxx.setText("Cancelled Trains");

		// longDate always uses English month names and is the one sent in the request; shortDate
		// uses the device locale and is only displayed in the summary.
		shortDate = new SimpleDateFormat("dd-MMM").format(new Date());
		longDate = new SimpleDateFormat("dd-MMMM", Locale.ENGLISH).format(new Date());
		
		trainList=(ListView) findViewById(R.id.Listreschedule);
		

		// Without a network neither the banner nor the fetch starts, and the list stays empty even
		// if connectivity returns while the activity is open.
		if(NetworkUtils.isNetworkAvailable(this))
		{	
			AdView adview = new AdView(this);
			adview.setAdSize(AdSize.SMART_BANNER);
			adview.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

			LinearLayout layout = (LinearLayout) findViewById(R.id.aadlayout1);
			layout.addView(adview);

			AdRequest adRequest = new AdRequest.Builder().build();
			adview.loadAd(adRequest);
		new FetchCancelledTrainsTask().execute();
		}
		
	}
	@Override
	protected void onResume() {
        super.onResume();
        if(NetworkUtils.isNetworkAvailable(this))
    		waringlayout.setVisibility(View.GONE);
		else
			waringlayout.setVisibility(View.VISIBLE);
        
    }
	class FetchCancelledTrainsTask extends AsyncTask {

		String response="";
		ProgressDialog progressDialog;
		String line;
		@Override
		protected Object doInBackground(Object[] params){

			try{
				HttpsURLConnection connection;
				URL url = new URL(ApiCrypto.getServiceUrl());
				connection = (HttpsURLConnection)url.openConnection();
				// Waits up to 150 seconds to connect and up to 150 seconds to read.
				connection.setReadTimeout(150000);
				connection.setConnectTimeout(150000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches (false);

				connection.setRequestProperty("Content-Type","application/json");
				connection.setRequestProperty("charset", "utf-8");

				// The header name is "meta" followed by the key, and ApiCrypto derives the header
				// value from that key.
				String meta=ApiCrypto.getMetaKey();
				String metaValue=ApiCrypto.getMetaValue(meta);

				meta="meta"+meta;

				connection.setRequestProperty(meta, metaValue);

				connection.connect();
				// The query string is encrypted and sent as the single jsonIn field of a JSON
				// body.
				String jsonIn=ApiCrypto.encrypt("service=ExceptionMob&subService=ExceptionalTrains&excpType=EC&excpDateType="+longDate);


				JSONObject requestBody = new JSONObject();
				requestBody.put("jsonIn", jsonIn);
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(requestBody.toString());
				wr.flush();
				wr.close();

                  // Any status other than 200 leaves response empty, so no parsing is attempted.
                  if(connection.getResponseCode()==HttpsURLConnection.HTTP_OK) {
					  BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					  while ((line = reader.readLine()) != null) {
						  // Lines are joined without separators, which JSON parsing tolerates.
						  response = response + line;
					  }
				  }
                  else
					  response="";

			
			if(!response.equals(""))
	        {
				JSONObject responseObj = new JSONObject(response);
				String data=(String)responseObj.get("jsonIn");

				// The reply's jsonIn is decoded to bytes and turned into a string with the
				// platform default charset. It is then decrypted, parsed and written back out as
				// JSON text.
				String decryption=new JSONObject(ApiCrypto.decrypt("YOUR_SECRET_KEY_1", "YOUR_SECRET_KEY_2",new String((ApiCrypto.decode(data))))).toString();

			// If the TrainNumber key never appears, nothing is parsed and the lists stay empty.
			if(decryption.contains("TrainNumber"))
			{
								
				decryption=decryption.trim();
				JSONObject exceptionalTrains=new JSONObject(decryption);
				JSONArray jArray=exceptionalTrains.getJSONArray("ExcpTrains");
				for(int i=0;i<jArray.length();i++)
				{
						// Each object appends one value to all seven lists, so index i refers to
						// one train in every list. getString throws on a missing field, which ends
						// parsing at that object.
						JSONObject trainObject=jArray.getJSONObject(i);			
						trainNumbers.add(trainObject.getString("TrainNumber"));
						trainNames.add(trainObject.getString("TrainName"));
						sources.add(trainObject.getString("Source"));
						destinations.add(trainObject.getString("Destination"));
						sourceNames.add(trainObject.getString("SourceName"));
						destinationNames.add(trainObject.getString("DestinationName"));
						startDates.add(trainObject.getString("StartDate"));
						
				}
				
		        

			}
	       
	        
	        
	        
	        }
						
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try{
			if(progressDialog!=null)
			if(progressDialog.isShowing())
				progressDialog.dismiss(); 
				if(trainNumbers.size()!=0)
				{
					// The lists are passed in this exact order, with destinationNames before
					// sourceNames.
					trainList.setAdapter(new TrainListAdapter(getApplicationContext(), trainNumbers,trainNames,sources,destinations,destinationNames,sourceNames,startDates));
					textV.setText(trainNumbers.size()+" trains cancelled  [ Start Date: "+shortDate+"]");
				}
				else
				{
					// An empty list shows this message whether the request failed or no trains
					// were cancelled.
					textV.setText("Indian railway server busy please try agin later");	
				}
			   
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Canceltrain.this);
	        progressDialog.setMessage("Please wait...");
	        progressDialog.setCancelable(false); 
	        progressDialog.show();
		}	
	}
	

}
