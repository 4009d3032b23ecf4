/*
 * Shows one hotel's details: the name, fare, dates and image come straight from the Intent sent by
 * HotelList, and the rest is fetched. onCreate fills the known values, hides the content scroll
 * view, adds a banner ad and starts FetchDetailsTask. The task downloads the hotel's info JSON by
 * its id off the UI thread and stores the description, contact, address and joined top features in
 * activity fields. onPostExecute copies those into the text views and reveals the content.
 */
package in.velnodex.pnrstatus.Hotelsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import in.velnodex.pnrstatus.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hotelresult extends Activity {

	/**
	 * Some of these are filled by FetchDetailsTask off the UI thread and read in onPostExecute;
	 * any not reached before a parse failure stay null.
	 */
	String hotel_id, check_in,
			check_out, airportcode, hotel_center_lat,
			hotel_center_long, phone_num, email_num,
			hotelname, address, bigurl;
	TextView amenity, tel, addres, email, txt, ci, co, header, fare, desc;
	ScrollView content;
	ImageView hotelimg;
	BitmapDrawable hotelimage = null;
	/**
	 * Start as empty strings, so a failed fetch leaves these texts blank.
	 */
	String txt_val = "", description = "", bare_fare = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hotelresult);
		fare = (TextView) findViewById(R.id.faretxt);
		amenity = (TextView) findViewById(R.id.amenity);
		tel = (TextView) findViewById(R.id.contacttxt);
		txt = (TextView) findViewById(R.id.textVie);
		ci = (TextView) findViewById(R.id.checkindat);
		co = (TextView) findViewById(R.id.checkout);
		header = (TextView) findViewById(R.id.serachname);
		desc = (TextView) findViewById(R.id.desctxt);
		addres = (TextView) findViewById(R.id.addtxt);
		email = (TextView) findViewById(R.id.emailtxt);
		header = (TextView) findViewById(R.id.serachname);
		content = (ScrollView) findViewById(R.id.scrollView3);
		// Hidden until the details task finishes; onPostExecute makes it visible whether or not
		// the fetch succeeded.
		content.setVisibility(ScrollView.GONE);
		
		hotel_id = getIntent().getStringExtra("hotelid");
		check_in = getIntent().getStringExtra("check_in");
		check_out = getIntent().getStringExtra("check_out");
		airportcode = getIntent().getStringExtra("airportcode");
		hotelname = getIntent().getStringExtra("hotelname");
		bigurl = getIntent().getStringExtra("hotelbigimg");
		bare_fare=getIntent().getStringExtra("bfare");
		txt.setText(hotelname);
		fare.setText(bare_fare);
		ci.setText(check_in);
		co.setText(check_out);
		header.setText(hotelname);

		// The banner is built in code with the ad unit id from resources and added to the
		// aadlayout1 container before the request is loaded.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.Banner_id).toString().toString());

		LinearLayout ll = (LinearLayout) findViewById(R.id.aadlayout1);
		ll.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		hotelimg = (ImageView) findViewById(R.id.imageView1);

		// The image value gets the http: scheme in front, so a value starting with "//" becomes a
		// full URL; Picasso loads it into hotelimg asynchronously.
		String newurl = "http:" + bigurl;

		Picasso.with(Hotelresult.this).load(newurl).into(hotelimg);

		new FetchDetailsTask().execute();
	}

	/**
	 * Raw AsyncTask whose results travel through activity fields, not its return value, which is
	 * always null.
	 */
	class FetchDetailsTask extends AsyncTask {

		String result;
		ProgressDialog dialog;

		@Override
		protected Object doInBackground(Object... params) {
			HttpURLConnection uc = null;
			try {
				// hotel_id is the property_code picked in HotelList, placed in the request path.
				String uri = "https://www.trivago.com/api/v1/_cache/accommodation/"
						+ hotel_id + "/complete-info.json?requestId=v11_03_4_ad_com_US_US";

				URL url = new URL(uri);
				StringBuffer sb = null;
				uc = (HttpURLConnection) url.openConnection();
				// Only an HTTPS connection is read; otherwise result stays null and parsing is
				// skipped, leaving the fields unset.
				if (uc instanceof HttpsURLConnection) {
					HttpsURLConnection huc = (HttpsURLConnection) uc;
					sb = new StringBuffer();
					BufferedInputStream bis = new BufferedInputStream(
							huc.getInputStream());
					BufferedReader br = new BufferedReader(new InputStreamReader(
							bis));

					String inputf = "";
					// readLine drops line breaks; the joined text still parses, since breaks
					// between JSON tokens are only whitespace.
					while ((inputf = br.readLine()) != null) {
						sb.append(inputf);
					}

					result = sb.toString();
					br.close();
				} else {
					result = null;
				}

				// Keys are read in order with getString and getJSONObject, which throw on a
				// missing key; the catch then stops parsing, so fields set earlier keep their
				// values and later ones stay unset.
				if (result != null) {
					JSONObject eval_data = new JSONObject(result.trim());

					description = eval_data.getString("description");

					JSONObject accommodation = eval_data
							.getJSONObject("accommodation");

					JSONObject centroid = accommodation.getJSONObject("centroid");

					hotel_center_lat = centroid.getString("latitude");
					hotel_center_long = centroid.getString("longitude");

					JSONObject contact = accommodation.getJSONObject("contact");
					phone_num = contact.getString("phone");
					email_num = contact.getString("email");

					JSONObject add = accommodation.getJSONObject("address");

					address = add.getString("street") + " "
							+ add.getString("locality") + " "
							+ add.getString("country");

					JSONObject amenities_obj = eval_data
							.getJSONObject("amenities");

					JSONArray top_features = amenities_obj
							.getJSONArray("topFeatures");

					// Feature titles are joined with " , ", as the amenities are in HotelList; an
					// empty topFeatures array leaves txt_val as "".
					for (int i = 0; i < top_features.length(); i++) {

						JSONObject feature = top_features.getJSONObject(i);

						if (i == 0) {
							txt_val = feature.getString("title");
						} else {
							txt_val = txt_val + " , " + feature.getString("title");
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Disconnecting also closes the response stream, after a failed read too.
				if (uc != null) uc.disconnect();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Object value) {
			super.onPostExecute(value);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Runs on the UI thread after doInBackground and sets every view even after a
				// failed fetch, from whatever the fields hold.
				amenity.setText(txt_val);
				desc.setText(description);

				tel.setText(phone_num);
				addres.setText(address);
				email.setText(email_num);

				content.setVisibility(ScrollView.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the screen is blocked until onPostExecute dismisses the dialog.
			dialog = new ProgressDialog(Hotelresult.this);
			dialog.setMessage("Please Wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

	}

}
