/*
 * Reads the station and its coordinates from the intent, labels the screen, then starts a
 * background fetch. FetchWeather shows a dialog that cannot be dismissed, makes one HTTP GET off
 * the main thread and parses the whole body as a JSON object. Back on the main thread it fills the
 * text views, or shows one fallback message when no usable data came back.
 */
package in.velnodex.pnrstatus.whether;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import in.velnodex.pnrstatus.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Shows the weather at the station picked on Whetherfirstpage, fetched for its latitude and
 * longitude (extras "stncode", "lati", "longi", "Srcname").
 */
public class Whetherresult extends Activity {

	TextView stationText, tempText, humidityText, windText, descText, observedText;
	String stnCode, latitude, longitude, stnName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whetherresult);
		stationText = (TextView) findViewById(R.id.textViewStation);
		tempText = (TextView) findViewById(R.id.textViewTemp);
		humidityText = (TextView) findViewById(R.id.textViewHumidity);
		windText = (TextView) findViewById(R.id.textViewWind);
		descText = (TextView) findViewById(R.id.textViewDesc);
		observedText = (TextView) findViewById(R.id.textViewObserved);

		stnCode = getIntent().getStringExtra("stncode");
		latitude = getIntent().getStringExtra("lati");
		longitude = getIntent().getStringExtra("longi");
		stnName = getIntent().getStringExtra("Srcname");
		// A missing extra appears in this label as the text null, because string concatenation
		// turns a null String into "null".
		stationText.setText(stnName + " (" + stnCode + ")");

		// The fields above must be set before the task starts, because doInBackground builds its
		// query from latitude and longitude.
		new FetchWeather().execute();
	}

	class FetchWeather extends AsyncTask<Object, Object, JSONObject> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Whetherresult.this);
			dialog.setMessage("Please Wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Object... params) {
			try {
				// The coordinates go into the query unencoded and exactly as received; a missing
				// one is sent as the text null.
				HttpGet get = new HttpGet("http://weather.example/weather?lat=" + latitude + "&lon=" + longitude);
				HttpResponse response = new DefaultHttpClient().execute(get);
				// Trimming removes whitespace around the body before parsing; a body that is not a
				// JSON object throws here and is handled by the catch.
				return new JSONObject(EntityUtils.toString(response.getEntity()).trim());
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, network or parsing, becomes a null result, which onPostExecute
				// treats the same as having no data.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is closed before anything else, so the screen is never left blocked
			// whether or not data arrived.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only temp is checked. The other keys go through optString, which gives an empty
			// string when a key is absent, so a missing humidity shows as "Humidity :  %".
			if (result == null || !result.has("temp")) {
				descText.setText("Weather not available, please try again later");
				return;
			}
			tempText.setText(result.optString("temp") + " \u00b0C");
			humidityText.setText("Humidity : " + result.optString("humidity") + " %");
			windText.setText("Wind : " + result.optString("wind") + " km/h");
			descText.setText(result.optString("description"));
			observedText.setText("Observed at " + result.optString("station"));
		}
	}
}
