/*
 * Shows one booking's train details and a per-passenger prediction table, all read from the
 * launching Intent's extras. onCreate first updates the static AppState ad and rating flags, which
 * Predicitonresult updates the same way. It then sets up the interstitial and banner ads, fills
 * the detail views and passes the passenger list to showPassengerTable. That method rebuilds the
 * whole table on each call. onBackPressed reads and changes the same AppState flags, so the next
 * screen created decides from them whether to send the rating broadcast.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Predicition extends Activity{
	String pnr;
	TextView trainnamet,trainnumbert,datet,srct,destt,classt,charttit;
	String trainname, trainnumber,date,src,dest,clas,chart;
	TableLayout tb;
	LinearLayout detailLAyout;
	private InterstitialAd interstitial;
	/**
	 * One map per passenger, read from the "arraylist" extra; showPassengerTable reads the keys
	 * passengerNo, bookingStatus, currentStatus and ConfirmTktStatus.
	 */
	ArrayList<HashMap<String,String>> finaldata;
	ArrayList<String> sno = new ArrayList<String>();
	ArrayList<String> bs = new ArrayList<String>();
	ArrayList<String> cs = new ArrayList<String>();
	ArrayList<String> pd = new ArrayList<String>();
	@Override
	public void onBackPressed() {
		// The activity is already finishing when the interstitial shows. It shows only if it
		// finished loading and adState reads "ON", ignoring case and surrounding spaces. Both
		// branches switch adState to "OFF", so at most one interstitial shows until something
		// turns it back on. The else branch also sets adFlag to "1", which makes the next onCreate
		// of this class or Predicitonresult run the rating check. When launchCount is exactly 2,
		// adFlag is left as it was.
		super.onBackPressed();

		if (interstitial.isLoaded()&& AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
			if (AppState.launchCount == 2) {
				AppState.adState = "OFF";
				interstitial.show();
			} else {
				AppState.adState = "OFF";
				AppState.adFlag = "1";
				interstitial.show();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);;
		setContentView(R.layout.pred);

		// A failure anywhere in setup, such as a missing view id or a bad cast of the extras, logs
		// the trace and closes the screen.
		try {
			pnr = getIntent().getStringExtra("pnr");
			TextView pnrText = (TextView) findViewById(R.id.PNRnum);
			pnrText.setText(pnr);
			detailLAyout = (LinearLayout) findViewById(R.id.l1);
			// adFlag is set to "2" at once, so this block runs once per "1" that onBackPressed
			// sets. The rating check only runs while rateFlag still contains "no".
			if (AppState.adFlag.contains("1")) {

				AppState.adFlag = "2";
				if (AppState.rateFlag.contains("no")) {

					// Notifies MyReceiver2 while the launch count is still low
					if (AppState.launchCount <= 2) {
						// The explicit component delivers the broadcast only to that receiver
						// class in this package. Each broadcast raises launchCount by one. Once
						// launchCount is above 2, rateFlag becomes "yes", and this branch is
						// skipped for good because contains("no") then fails.
						Intent it = new Intent();
						it.setAction("my.action.string");
						it.setComponent(new ComponentName(getPackageName(),
								"in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
						getApplicationContext().sendBroadcast(it);
						AppState.rateFlag = "no";
						AppState.launchCount++;
					} else {

						AppState.rateFlag = "yes";
					}

				}
			}


			// The interstitial object is always created, because onBackPressed calls isLoaded on
			// it unconditionally. An ad is requested only while adState is "ON".
			interstitial = new InterstitialAd(this);
			if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
				interstitial
						.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}

			// The banner is added to adlayout and loaded whatever adState says.
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
			LinearLayout ad = (LinearLayout) findViewById(R.id.adlayout);
			ad.addView(adView);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			adView.loadAd(adRequest1);



			trainnamet = (TextView) findViewById(R.id.TextView_trn_name);
			trainnumbert = (TextView) findViewById(R.id.TextView_trn_no);
			datet = (TextView) findViewById(R.id.TextView_date);
			srct = (TextView) findViewById(R.id.TextView_src_stn);
			destt = (TextView) findViewById(R.id.TextView_dst_stn);
			classt = (TextView) findViewById(R.id.TextView_class);
			charttit = (TextView) findViewById(R.id.textView_chart);
			tb = (TableLayout) findViewById(R.id.tbls);
			finaldata = new ArrayList<HashMap<String, String>>();

			Intent it = getIntent();
			trainname = it.getStringExtra("Trainname");
			trainnumber = it.getStringExtra("number");
			date = it.getStringExtra("date");
			src = it.getStringExtra("from");
			dest = it.getStringExtra("to");
			clas = it.getStringExtra("Classs");
			chart = it.getStringExtra("Chart");
			// The cast is unchecked. If the extra is missing, finaldata is null;
			// showPassengerTable then fails at data.size() inside its own catch, and only the
			// header row is shown.
			finaldata = (ArrayList<HashMap<String, String>>) it
					.getSerializableExtra("arraylist");

			detailLAyout.setVisibility(View.VISIBLE);
			trainnamet.setText(trainname);
			trainnumbert.setText(trainnumber);
			datet.setText(date);
			srct.setText(src);
			destt.setText(dest);
			classt.setText(clas);
			charttit.setText(chart);

			showPassengerTable(finaldata);

		} catch (Exception e) {
			e.printStackTrace();
			finish();

		}
	}

	
	/**
	 * Clears the table and rebuilds it: one bold white header row on the button_blue background,
	 * then one row per map in list order. Calling it again therefore never duplicates rows. An
	 * empty list leaves just the header.
	 */
	protected void showPassengerTable(final ArrayList<HashMap<String, String>> data){
		try{
			tb.removeAllViews();
			TableRow headerRow = new TableRow(Predicition.this);
			headerRow.setGravity(Gravity.CENTER);
			TextView numberHeader = new TextView(this);
			numberHeader.setGravity(Gravity.CENTER);
			TextView bookingHeader = new TextView(this);
			bookingHeader.setGravity(Gravity.CENTER);
			TextView currentHeader = new TextView(this);
			currentHeader.setGravity(Gravity.CENTER);
			TextView predictionHeader = new TextView(this);
			predictionHeader.setGravity(Gravity.CENTER);
			numberHeader.setTextColor(Color.WHITE);
            bookingHeader.setTextColor(Color.WHITE);
            currentHeader.setTextColor(Color.WHITE);
            predictionHeader.setTextColor(Color.WHITE);
            numberHeader.setText("SNo.");
			bookingHeader.setText("Booking Status");
			currentHeader.setText("Current Status");
			predictionHeader.setText(" Prediction ");
			numberHeader.setTypeface(null, Typeface.BOLD);
			bookingHeader.setTypeface(null, Typeface.BOLD);
			currentHeader.setTypeface(null, Typeface.BOLD);
			predictionHeader.setTypeface(null, Typeface.BOLD);
			headerRow.addView(numberHeader);
			headerRow.addView(bookingHeader);
			headerRow.addView(currentHeader);
			headerRow.addView(predictionHeader);
			headerRow.setPadding(5, 5, 5, 5);
			headerRow.setBackgroundResource(R.color.button_blue);
			tb.addView(headerRow);
			char[] space = new char[3];
			Arrays.fill(space, ' ');

			for (int i = 0; i < data.size(); i++) {

				final HashMap<String, String> map = data.get(i);
				TableRow passengerRow = new TableRow(Predicition.this);
				passengerRow.setGravity(Gravity.CENTER);
                
				    TextView numberText = new TextView(this);
				    numberText.setGravity(Gravity.CENTER);
				    numberText.setTextColor(Color.BLACK);
				    
				    TextView bookingStatusText = new TextView(this);
				    bookingStatusText.setGravity(Gravity.CENTER);
				    bookingStatusText.setTextColor(Color.BLACK);
				    
				    TextView currentStatusText = new TextView(this);
				    currentStatusText.setGravity(Gravity.CENTER);
				    currentStatusText.setTextColor(Color.BLACK);
				    
				    TextView predictionText = new TextView(this);
				    predictionText.setGravity(Gravity.CENTER);
				    predictionText.setTextColor(Color.BLACK);
                    
				    numberText.setText(map.get("passengerNo"));
				    bookingStatusText.setText(map.get("bookingStatus"));
				    currentStatusText.setText(map.get("currentStatus"));
				    predictionText.setText(map.get("ConfirmTktStatus"));
					// The original server value is captured before any relabelling. This way the
					// "High Probability" text written below cannot be mistaken for a match by the
					// later checks.
					String prediction=predictionText.getText().toString();
					// The values are mutually exclusive, so at most one branch applies. "Confirm"
					// is relabelled "High Probability" with the avlxml background. "CNF" keeps its
					// text with the same background. "No Chance" and "CAN/MOD" get wl, and
					// "Probable" gets dpt. The checks ignore case, so "cnf" also matches. Any
					// other value keeps its text and the default background.
					if(prediction.equalsIgnoreCase("Confirm"))
					{
						predictionText.setText("High Probability");
						predictionText.setBackgroundResource(R.drawable.avlxml);
					}
					if(prediction.equalsIgnoreCase("No Chance"))
					{
					
						predictionText.setBackgroundResource(R.drawable.wl);
					}
					if(prediction.equalsIgnoreCase("Probable"))
					{
						predictionText.setBackgroundResource(R.drawable.dpt);
					}
					if(prediction.equalsIgnoreCase("CAN/MOD"))
					{
						predictionText.setBackgroundResource(R.drawable.wl);
					}
					if(prediction.equalsIgnoreCase("CNF"))
					{
						predictionText.setBackgroundResource(R.drawable.avlxml);
					}


					
					
					passengerRow.addView(numberText);
					passengerRow.addView(bookingStatusText);
					passengerRow.addView(currentStatusText);
					passengerRow.addView(predictionText);
					passengerRow.setPadding(3, 3, 3,3);
					// Passenger rows use the curve_rectangle drawable, unlike the header's colour
					// resource, and have tighter padding (3 against 5).
					passengerRow.setBackgroundResource(R.drawable.curve_rectangle);
					tb.addView(passengerRow);
				
			}
			// An exception inside the loop skips this line and is swallowed. The table keeps the
			// rows built up to that point.
			detailLAyout.setVisibility(View.VISIBLE);
		}catch(Exception e){

		}
	}


	

}
