/*
 * Searches hotels near an airport and lists them, then opens a detail screen for the tapped hotel.
 * onCreate reads the airport code, dates and currency from the launching Intent, shows them,
 * converts the dates from day-month-year to year-month-day and starts FetchList. FetchList calls
 * the hotel search service off the UI thread and fills nine parallel lists, one entry per hotel in
 * each; onPostExecute binds names, addresses and prices to HotelListAdapter. A tap sends the
 * entries at that position, plus the search values, to Hotelresult.
 */
package in.velnodex.pnrstatus.Hotelsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.velnodex.pnrstatus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelList extends Activity {

	ListView listview;
	String hotel_num, airportcode, airportname, check_in, check_out, curr_code, max_result;
	ArrayList<String> hotelname, latitudearray, longitudearray, addresstextarray,
			pricearray, contactarray, aminitiesarray, idarray, imagearray;
	TextView place, cid, cout;
	String aminities_list = "";

	/**
	 * Re-renders dateString from one SimpleDateFormat pattern to another in the default locale;
	 * dd-MM-yyyy to yyyy-MM-dd moves the year to the front and the day to the end. On a
	 * ParseException date stays null and "" is returned instead of an exception.
	 */
	public static String ChangeDateFormat(String currentFormat,
			String requiredFormat, String dateString) {
		String result = "";
		SimpleDateFormat formatterOld = new SimpleDateFormat(currentFormat,
				Locale.getDefault());
		SimpleDateFormat formatterNew = new SimpleDateFormat(requiredFormat,
				Locale.getDefault());
		Date date = null;
		try {
			date = formatterOld.parse(dateString);
		} catch (ParseException e) {
		}
		if (date != null) {
			result = formatterNew.format(date);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hotellist);
		hotelname = new ArrayList<String>();
		latitudearray = new ArrayList<String>();
		longitudearray = new ArrayList<String>();
		addresstextarray = new ArrayList<String>();
		aminitiesarray = new ArrayList<String>();
		pricearray = new ArrayList<String>();
		contactarray = new ArrayList<String>();
		idarray = new ArrayList<String>();
		imagearray = new ArrayList<String>();
		listview = (ListView) findViewById(R.id.listView4);
		cid = (TextView) findViewById(R.id.checkindat);
		cout = (TextView) findViewById(R.id.checkout);
		place = (TextView) findViewById(R.id.serachname);
		check_in = getIntent().getStringExtra("check_in");
		check_out = getIntent().getStringExtra("check_out");
		hotel_num = "50";
		curr_code = getIntent().getStringExtra("currency");
		airportcode = getIntent().getStringExtra("airportcode");
		airportname = getIntent().getStringExtra("airportname");
		max_result = "20";
		// The labels show the dates as received; the fields are converted only afterwards, so the
		// request and the extras sent to Hotelresult carry year-month-day.
		cid.setText(check_in);
		cout.setText(check_out);
		place.setText("(" + airportcode + ") HOTELS");
		// Any other exception from the conversion is printed and the field keeps its value, so the
		// screen still loads.
		try {
			check_in = ChangeDateFormat("dd-MM-yyyy", "yyyy-MM-dd", check_in);
			check_out = ChangeDateFormat("dd-MM-yyyy", "yyyy-MM-dd", check_out);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// position indexes all the parallel lists at once; this lines up because FetchList appends
		// to each list once per hotel, and the adapter is built from the same lists in the same
		// order.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> exp_listview, View v, int position,
					long row) {
				
				Intent in = new Intent(HotelList.this, Hotelresult.class);
				in.putExtra("airportname", airportname);
				in.putExtra("airportcode", airportcode);
				in.putExtra("check_in",check_in);
				in.putExtra("check_out", check_out);
				in.putExtra("currency",curr_code);
				in.putExtra("bfare", pricearray.get(position));
				in.putExtra("hotelid", idarray.get(position));
				in.putExtra("hotelbigimg", imagearray.get(position));
				in.putExtra("hotelname", hotelname.get(position));
				in.putExtra("aminities", aminitiesarray.get(position));
				in.putExtra("contact", contactarray.get(position));
				in.putExtra("lat", latitudearray.get(position));
				in.putExtra("long", longitudearray.get(position));
				startActivity(in);

			}

		});

		// Rows appear only once onPostExecute sets the adapter, so no tap reaches this listener
		// before the search is done.
		new FetchList().execute();

	}

	/**
	 * Raw AsyncTask: doInBackground runs off the UI thread and writes the activity's lists, and
	 * onPostExecute reads them on the UI thread after it returns. The return value is null on
	 * success or the caught exception on failure.
	 */
	class FetchList extends AsyncTask {

		String result;
		ProgressDialog dialog;

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				// Values are concatenated into the query as given; the radius is fixed at 50 and
				// the result count at 30, and check_in and check_out must already be
				// year-month-day.
				String uri = "https://api.sandbox.amadeus.com/v1.2/hotels/search-airport?apikey=YOUR_AMADEUS_API_KEY&"
						+ "location=" + airportcode + "&" + "check_in=" + check_in + "&"
						+ "check_out=" + check_out + "&" + "radius=50" + "&" + "currency="
						+ curr_code + "&" + "number_of_results=30";
				HttpClient hclient = new DefaultHttpClient();
				HttpGet get = new HttpGet(uri);
				HttpResponse response = hclient.execute(get);
				result = EntityUtils.toString(response.getEntity());
				if (result != null) {
					JSONObject res = new JSONObject(result.trim());
					// A response without a results array throws JSONException here, which the
					// outer catch turns into the failure result.
					JSONArray results = res.getJSONArray("results");

					if (results.length() != 0) {

						for (int i = 0; i < results.length(); i++) {
							// property_name and property_code are required, since getString throws
							// when either is missing and the catch ends the whole loop. The image
							// and the optional objects fall back to "-", so every list still gets
							// one entry for this hotel.
							JSONObject hotel = results.getJSONObject(i);
							hotelname.add(hotel.getString("property_name"));
							idarray.add(hotel.getString("property_code"));
							imagearray.add(hotel.optString("image", "-"));

							if (hotel.has("location")) {

								JSONObject locobj = hotel.getJSONObject("location");
								latitudearray.add(locobj.getString("latitude"));
								longitudearray.add(locobj.getString("longitude"));
							} else {
								latitudearray.add("-");
								longitudearray.add("-");

							}

							if (hotel.has("address")) {

								JSONObject addobj = hotel.getJSONObject("address");
								// Stored as line1 and city joined by a comma.
								addresstextarray.add(addobj.getString("line1") + ","
										+ addobj.getString("city"));
							} else {

								addresstextarray.add("-");
							}

							if (hotel.has("total_price")) {

								JSONObject pricobj = hotel.getJSONObject("total_price");
								pricearray.add(pricobj.getString("amount"));
							} else {

								pricearray.add("-");
							}

							// aminities_list is a field reused as the join buffer: descriptions
							// are joined with " , ", so Wifi and Pool give "Wifi , Pool", and it
							// is reset to "" after each hotel so entries don't carry over. An
							// empty amenities array adds "".
							if (hotel.has("amenities")) {

								JSONArray amenities = hotel
										.getJSONArray("amenities");

								for (int ii = 0; ii < amenities.length(); ii++) {

									JSONObject amenity = amenities.getJSONObject(ii);

									if (ii == 0) {
										aminities_list = amenity.getString("description");
									} else {
										aminities_list = aminities_list + " , "
												+ amenity.getString("description");
									}

								}
								aminitiesarray.add(aminities_list);
								aminities_list = "";

							} else {
								aminitiesarray.add("-");

							}

							// Only the first contact's detail is kept; the length check keeps
							// getJSONObject(0) from failing on an empty array.
							if (hotel.has("contacts") && hotel.getJSONArray("contacts").length() != 0) {

								JSONArray contacts = hotel.getJSONArray("contacts");

								for (int ii = 0; ii < 1; ii++) {

									JSONObject contact = contacts.getJSONObject(0);
									contactarray.add(contact.getString("detail"));

								}

							} else {
								contactarray.add("-");

							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning the exception instead of null is how onPostExecute tells a failed
				// search from a successful one.
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// This result parameter is doInBackground's return value and hides the field that
			// holds the response text.
			super.onPostExecute(result);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A failed search shows the busy message. With no hotels, the list is left empty.
				if (result != null) {
					Toast.makeText(HotelList.this,
							"Server busy please try again later", Toast.LENGTH_LONG)
							.show();
				}
				// The adapter gets only names, addresses, prices and the currency; the other lists
				// are read on tap.
				if (hotelname.size() != 0) {
					listview.setAdapter(new HotelListAdapter(getApplicationContext(),
							hotelname, addresstextarray, pricearray, curr_code));
				}

			} catch (Exception e) {
				// Any exception while building the adapter is reported with the same busy message.
				e.printStackTrace();
				Toast.makeText(HotelList.this,
						"Server busy please try again later", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the screen is blocked until onPostExecute dismisses the dialog.
			dialog = new ProgressDialog(HotelList.this);
			dialog.setMessage("Please Wait...");
			dialog.setCancelable(false);
			dialog.show();

		}

	}

}
