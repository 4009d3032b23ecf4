/*
 * Fetches today's diverted trains from a remote service and lists them. onCreate formats today's
 * date two ways and, only when the network is up, adds a banner ad and starts DivertedTrainsTask.
 * The task shows a blocking progress dialog, posts an encrypted request in doInBackground and
 * fills nine parallel lists on the activity, one entry per train. onPostExecute then runs on the
 * UI thread and hands those lists to DivertedTrainAdapter, or shows a busy message when none were
 * filled. onResume only toggles the offline warning.
 */
package in.velnodex.pnrstatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Diverttrains extends Activity {
    ListView rescheduleList;
    String shortDate;
    String longDate;
    /**
     * Nine parallel lists filled by doInBackground; index i in every list comes from the same
     * entry of the ExcpTrains array.
     */
    ArrayList<String>trainNumbers=new ArrayList<String>();
    ArrayList<String>trainNames=new ArrayList<String>();
    ArrayList<String>sources=new ArrayList<String>();
    ArrayList<String>destinations=new ArrayList<String>();
    ArrayList<String>sourceNames=new ArrayList<String>();
    ArrayList<String>destinationNames=new ArrayList<String>();
    ArrayList<String>cancelFromNames=new ArrayList<String>();
    ArrayList<String>cancelToNames=new ArrayList<String>();
    ArrayList<String>startDates=new ArrayList<String>();
    LinearLayout warningLayout;
    TextView textTitle,textV;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reschedule);
        warningLayout=(LinearLayout) findViewById(R.id.waringlayout);
        textTitle=(TextView) findViewById(R.id.titletxx);
        textV=(TextView) findViewById(R.id.textV);
        textTitle.setText("Diverted Trains");
        // shortDate uses the device locale and only labels the result text; longDate forces
        // English month names because it is sent to the service as excpDateType.
        SimpleDateFormat sf=new SimpleDateFormat("dd-MMM");
        shortDate=sf.format(new Date());
        SimpleDateFormat sf1=new SimpleDateFormat("dd-MMMM", Locale.ENGLISH);
        longDate=sf1.format(new Date());
        rescheduleList=(ListView) findViewById(R.id.Listreschedule);
        // Without a network neither the banner nor the task is created, so the list stays empty;
        // onResume can show the warning but never starts the task.
        if(NetworkUtils.isNetworkAvailable(this)){
            AdView mAdView=new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
            LinearLayout adLayout=(LinearLayout) findViewById(R.id.aadlayout1);
            adLayout.addView(mAdView);
            AdRequest adRequest=new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            new DivertedTrainsTask().execute();

        }

    }

    class DivertedTrainsTask extends AsyncTask{

        /**
         * singleparsedata holds each line as it is read; newdata collects the whole body and is
         * then reused for the decrypted JSON text.
         */
        String singleparsedata;
        String newdata="";
        ProgressDialog progressDialog;
        @Override
        protected Object doInBackground(Object... params) {
            HttpsURLConnection httpcon=null;
            try{
                URL url;
                url=new URL(ApiCrypto.getServiceUrl());

                httpcon=(HttpsURLConnection) url.openConnection();
                // Both values are milliseconds: 150000 allows 150 seconds to connect and 150
                // seconds for each read.
                httpcon.setReadTimeout(150000);
                httpcon.setConnectTimeout(150000);

                // These form-style parameters never go out as they are; they are encrypted below
                // and sent only inside the jsonIn field of a JSON body.
                String requestParams="service=ExceptionMob&subService=ExceptionalTrains&excpType=ED&excpDateType="+longDate;
                httpcon.setRequestMethod("POST");
                httpcon.setDoInput(true);
                httpcon.setDoOutput(true);
                httpcon.setUseCaches(false);
                httpcon.setRequestProperty("Content-Type","application/json");
                httpcon.setRequestProperty("charset", "utf-8");
                // The header name is "meta" plus the generated key and its value is derived from
                // that same key, so both must come from one createHeaderKey call.
                String headerKey=ApiCrypto.createHeaderKey();
                String headerValue=ApiCrypto.createHeaderValue(headerKey);
                httpcon.setRequestProperty("meta" + headerKey,headerValue);
                // Every request property must be set before connect(); once connected,
                // setRequestProperty throws IllegalStateException.
                httpcon.connect();
                String encrypedata=ApiCrypto.encrypt(requestParams);
                JSONObject requestBody=new JSONObject();
                requestBody.put("jsonIn", encrypedata);
                DataOutputStream os = new DataOutputStream(httpcon.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so the body relies on the
                // encrypted text and the JSON around it being single-byte characters.
                os.writeBytes(requestBody.toString());
                os.flush();
                os.close();

                // Any status other than 200 leaves newdata empty, which skips parsing and ends in
                // the busy message.
                if (httpcon.getResponseCode() == HttpsURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));

                    // readLine drops the line breaks, so the body is joined into one string, which
                    // JSON parsing does not need.
                    while ((singleparsedata = br.readLine()) != null)
                    {
                        newdata = newdata + singleparsedata;
                    }
                    br.close();

                }
                else
                    newdata = "";


                if(!newdata.equals("")) {
                    // The response carries an encrypted payload under "jsonIn"
                    newdata=(String) new JSONObject(newdata).get("jsonIn");
                    // The jsonIn text is decoded to bytes, turned into a String with the platform
                    // default charset, then decrypted with the fixed key and IV.
                    String decrypted= ApiCrypto.decrypt("YOUR_DECRYPT_KEY","YOUR_DECRYPT_IV",new String(ApiCrypto.decode(newdata)));
                    // Parsing and re-serializing confirms the decrypted text is a JSON object; if
                    // it is not, the JSONException goes to the catch and the lists stay empty.
                    newdata=String.valueOf(new JSONObject(decrypted));

                    // A reply without any TrainNumber text counts as no trains; otherwise
                    // ExcpTrains must exist or getJSONArray throws.
                    if(newdata.contains("TrainNumber")) {

                        JSONObject  jsonobject = new JSONObject(newdata.trim());

                        JSONArray jsonArray = jsonobject.getJSONArray("ExcpTrains");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            // getString throws on a missing key, which leaves the loop through the
                            // catch; trains added before that one stay in the lists and are shown.
                            trainNumbers.add(JO.getString("TrainNumber"));
                            trainNames.add(JO.getString("TrainName"));
                            sources.add(JO.getString("Source"));
                            destinations.add(JO.getString("Destination"));
                            sourceNames.add(JO.getString("SourceName"));
                            destinationNames.add(JO.getString("DestinationName"));
                            cancelFromNames.add(JO.getString("CancelFromName"));
                            cancelToNames.add(JO.getString("CancelToName"));
                            startDates.add(JO.getString("StartDate"));

                        }

                    }
                }
            }

            catch(Exception e){
                // Network, crypto and JSON failures all end here; onPostExecute still runs and
                // shows the busy message if no train was collected.
                e.printStackTrace();
            }
            finally{
                // Disconnecting also closes the response stream, after a failed read too.
                if(httpcon!=null) httpcon.disconnect();
            }
            // The result is always null; onPostExecute reads the activity's lists instead.
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // An empty list covers every failure path as well as a reply with no trains, so
                // all of them show the same message.
                if (trainNumbers.size() != 0) {
                    DivertedTrainAdapter adapter = new DivertedTrainAdapter(getApplicationContext(), trainNumbers, trainNames, sources, destinations, destinationNames, sourceNames, cancelFromNames, cancelToNames, startDates);
                    rescheduleList.setAdapter(adapter);

                    // With 3 trains this reads "3 trains diverted  [ Start Date: " followed by
                    // shortDate and "]", with two spaces where the literals join.
                    textV.setText(trainNumbers.size()+" trains diverted "+" [ Start Date: "+shortDate+"]");

                } else {
                    textV.setText("Indian railway server busy please try agin later");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so the
         * screen stays blocked until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Diverttrains.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, the warning shows or hides according to the network state;
        // loading is not retried here.
        if(NetworkUtils.isNetworkAvailable(this))
        {
            warningLayout.setVisibility(LinearLayout.GONE);
        }
        else
        {
            warningLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

}
