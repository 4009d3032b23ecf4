/*
 * Lists the trains rescheduled for today, fetched from a remote service. onCreate formats today's
 * date in two ways. When connected, it adds a banner ad and starts FetchRescheduledTrainsTask. The
 * task posts an encrypted request and decrypts the JSON reply. It fills nine parallel lists, one
 * entry per train at the same index, and onPostExecute hands them to LocalTrainAdapter along with
 * a count message. onResume only toggles the offline warning; the fetch happens once, in onCreate.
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

public class Reschedule extends Activity {
	TextView messageText, title;

	String startDateLong, startDateShort;
	/**
	 * These nine lists are parallel: index i in each describes the same train. They are filled in
	 * doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread after the
	 * background work returns.
	 */
	ArrayList<String> trainNumbers = new ArrayList<String>();
	ArrayList<String> trainNames = new ArrayList<String>();
	ArrayList<String> sources = new ArrayList<String>();
	ArrayList<String> destinations = new ArrayList<String>();
	ArrayList<String> sourceNames = new ArrayList<String>();
	ArrayList<String> destinationNames = new ArrayList<String>();
	ArrayList<String> startDates = new ArrayList<String>();
	ArrayList<String> rescheduledDates = new ArrayList<String>();
	ArrayList<String> rescheduledByTimes = new ArrayList<String>();

	ListView rescheduleList;
	LinearLayout warningLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reschedule);
		warningLayout = (LinearLayout) findViewById(R.id.waringlayout);
		title = (TextView) findViewById(R.id.titletxx);
		messageText = (TextView) findViewById(R.id.textV);
		title.setText("Rescheduled Trains");

		// Both give a two-digit day and a month. The short form uses the abbreviated month in the
		// device locale and appears only in the on-screen message. The long form forces the full
		// English month name because it is sent to the service.
		startDateShort = new SimpleDateFormat("dd-MMM").format(new Date());
		startDateLong = new SimpleDateFormat("dd-MMMM", Locale.ENGLISH).format(new Date());

		rescheduleList = (ListView) findViewById(R.id.Listreschedule);

		// When offline, neither the banner nor the task starts, so the list stays empty and
		// messageText keeps its layout text.
		if (NetworkUtils.isConnected(this)) {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
			LinearLayout adv = (LinearLayout) findViewById(R.id.aadlayout1);
			adv.addView(adView);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView.loadAd(adRequest1);

			new FetchRescheduledTrainsTask().execute();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the warning matches connectivity when the screen first opens
		// and whenever it returns.
		if (NetworkUtils.isConnected(this)) {
			warningLayout.setVisibility(View.GONE);
		} else {
			warningLayout.setVisibility(View.VISIBLE);
		}
	}

	// Posts the encrypted request and collects the rescheduled trains from the decrypted reply
	class FetchRescheduledTrainsTask extends AsyncTask {

		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute. The null check covers
		 * a dialog that was never created.
		 */
		ProgressDialog progressdialog;
		/**
		 * response collects the reply line by line. An empty string means there is nothing to
		 * parse, which leaves the lists empty.
		 */
		String line, response = "";

		@Override
		protected Object doInBackground(Object[] params) {
			HttpsURLConnection connection = null;
			try {
				URL url = new URL(ApiCrypto.getServiceUrl());
				connection = (HttpsURLConnection) url
						.openConnection();
				// Both timeouts are 150000 ms, that is 150 seconds each, so a stalled server can
				// keep the dialog up for minutes.
				connection.setReadTimeout(150000);
				connection.setConnectTimeout(150000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("charset", "utf-8");
				// The header name is "meta" followed by a fresh id from ApiCrypto.createRequestId,
				// and its value is that same id signed by signRequestId. The two must be made from
				// the same id.
				String headerKey = ApiCrypto.createRequestId();
				String headerValue = ApiCrypto.signRequestId(headerKey);
				connection.setRequestProperty("meta" + headerKey, headerValue);
				connection.connect();

				// The whole form-style query, with the English long date, is encrypted as a single
				// string. It is sent as the "jsonIn" field of a JSON body.
				String data = "service=ExceptionMob&subService=ExceptionalTrains&excpType=ER&excpDateType="
						+ startDateLong;

				JSONObject jsonparam = new JSONObject();
				jsonparam.put("jsonIn", ApiCrypto.encrypt(data));
				DataOutputStream wr = new DataOutputStream(
						connection.getOutputStream());
				// writeBytes keeps only the low eight bits of each char, so the body has to stay
				// ASCII.
				wr.writeBytes(jsonparam.toString());
				wr.flush();
				wr.close();
				// Any status other than 200 resets response to empty. The parsing below is
				// skipped, and the screen shows the busy message.
				if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

					BufferedReader br = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					while ((line = br.readLine()) != null) {
						response += line;
					}
					br.close();

				} else {
					response = "";
				}
				if (!response.equals("")) {
					// The reply's "jsonIn" string is decoded and decrypted with ApiCrypto. It is
					// then parsed into a JSONObject, which throws into the catch if the plaintext
					// is not valid JSON.
					JSONObject jobj = new JSONObject(response);
					response = (String) jobj.get("jsonIn");
					String decrypted = ApiCrypto.decrypt("0000000000000000",
							"1111111111111111", new String(ApiCrypto.decode(response)));
					String result = new JSONObject(decrypted).toString();

					// ExcpTrains is read only when "TrainNumber" appears anywhere in the text.
					// getString throws on a missing field, and that record's earlier fields stay
					// added. For example, a record without TrainName leaves trainNumbers one entry
					// longer than trainNames.
					if (result.contains("TrainNumber")) {
						JSONObject jsonObject = new JSONObject(result.trim());

						JSONArray records = jsonObject
								.getJSONArray("ExcpTrains");
						for (int i = 0; i < records.length(); i++) {
							JSONObject object = records.getJSONObject(i);

							trainNumbers.add(object.getString("TrainNumber"));
							trainNames.add(object.getString("TrainName"));
							sources.add(object.getString("Source"));
							destinations.add(object.getString("Destination"));
							sourceNames.add(object.getString("SourceName"));
							destinationNames.add(object
									.getString("DestinationName"));
							startDates.add(object.getString("StartDate"));
							rescheduledDates.add(object
									.getString("RescheduledDate"));
							rescheduledByTimes.add(object
									.getString("RescheduledByTime"));
						}
					}
				}
			} catch (Exception e) {

				// Network, JSON and decryption failures all end here. The lists keep whatever was
				// added before the failure.
				e.printStackTrace();
			} finally {
				// Disconnecting also closes the response stream, after a failed read too.
				if (connection != null) connection.disconnect();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (progressdialog != null && progressdialog.isShowing())
					progressdialog.dismiss();
				// A non-empty trainNumbers drives the list. With 3 records the message reads "3
				// trains rescheduled  [ Start Date: " followed by the short date and "]".
				if (trainNumbers.size() != 0) {
					LocalTrainAdapter adapter = new LocalTrainAdapter(
							getApplicationContext(), trainNumbers, trainNames,
							sources, destinations, destinationNames,
							sourceNames, startDates, rescheduledDates,
							rescheduledByTimes);
					rescheduleList.setAdapter(adapter);
					messageText.setText(trainNumbers.size()
							+ " trains rescheduled  [ Start Date: "
							+ startDateShort + "]");
				} else {
					// The same text covers an empty ExcpTrains array, a non-200 reply and any
					// failure in the background work.
					messageText
							.setText("Indian railway server busy please try agin later");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressdialog = new ProgressDialog(Reschedule.this);

			progressdialog.setMessage("Please wait...");
			progressdialog.setCancelable(false);
			progressdialog.show();

		}
	}

}
