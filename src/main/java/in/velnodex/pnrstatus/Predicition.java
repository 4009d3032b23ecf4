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
	ArrayList<HashMap<String,String>> finaldata;
	ArrayList<String> sno = new ArrayList<String>();
	ArrayList<String> bs = new ArrayList<String>();
	ArrayList<String> cs = new ArrayList<String>();
	ArrayList<String> pd = new ArrayList<String>();
	@Override
	public void onBackPressed() {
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);;
		setContentView(R.layout.pred);

		try {
			pnr = getIntent().getStringExtra("pnr");
			TextView p = (TextView) findViewById(R.id.PNRnum);
			p.setText(pnr);
			detailLAyout = (LinearLayout) findViewById(R.id.l1);
			if (AppState.adFlag.contains("1")) {

				AppState.adFlag = "2";
				if (AppState.rateFlag.contains("no")) {

					// Notifies MyReceiver2 while the launch count is still low
					if (AppState.launchCount <= 2) {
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


			interstitial = new InterstitialAd(this);
			if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
				interstitial
						.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}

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

	
	protected void showPassengerTable(final ArrayList<HashMap<String, String>> data){
		try{
			tb.removeAllViews();
			TableRow tr1 = new TableRow(Predicition.this);
			tr1.setGravity(Gravity.CENTER);
			TextView tv22 = new TextView(this);
			tv22.setGravity(Gravity.CENTER);
			TextView tv33 = new TextView(this);
			tv33.setGravity(Gravity.CENTER);
			TextView tv44 = new TextView(this);
			tv44.setGravity(Gravity.CENTER);
			TextView tv55 = new TextView(this);
			tv55.setGravity(Gravity.CENTER);
			tv22.setTextColor(Color.WHITE);
            tv33.setTextColor(Color.WHITE);
            tv44.setTextColor(Color.WHITE);
            tv55.setTextColor(Color.WHITE);
            tv22.setText("SNo.");
			tv33.setText("Booking Status");
			tv44.setText("Current Status");
			tv55.setText(" Prediction ");
			tv22.setTypeface(null, Typeface.BOLD);
			tv33.setTypeface(null, Typeface.BOLD);
			tv44.setTypeface(null, Typeface.BOLD);
			tv55.setTypeface(null, Typeface.BOLD);
			tr1.addView(tv22);
			tr1.addView(tv33);
			tr1.addView(tv44);
			tr1.addView(tv55);
			tr1.setPadding(5, 5, 5, 5);
			tr1.setBackgroundResource(R.color.button_blue);
			tb.addView(tr1);
			char[] space = new char[3];
			Arrays.fill(space, ' ');

			for (int i = 0; i < data.size(); i++) {

				final HashMap<String, String> map = data.get(i);
				TableRow trm = new TableRow(Predicition.this);
				trm.setGravity(Gravity.CENTER);
                
				    TextView tl = new TextView(this);
				    tl.setGravity(Gravity.CENTER);
				    tl.setTextColor(Color.BLACK);
				    
				    TextView tn = new TextView(this);
				    tn.setGravity(Gravity.CENTER);
				    tn.setTextColor(Color.BLACK);
				    
				    TextView td = new TextView(this);
				    td.setGravity(Gravity.CENTER);
				    td.setTextColor(Color.BLACK);
				    
				    TextView tp = new TextView(this);
				    tp.setGravity(Gravity.CENTER);
				    tp.setTextColor(Color.BLACK);
                    
				    tl.setText(map.get("passengerNo"));
				    tn.setText(map.get("bookingStatus"));
				    td.setText(map.get("currentStatus"));
				    tp.setText(map.get("ConfirmTktStatus"));
					String tx=tp.getText().toString();
					if(tx.equalsIgnoreCase("Confirm"))
					{
						tp.setText("High Probability");
						tp.setBackgroundResource(R.drawable.avlxml);
					}
					if(tx.equalsIgnoreCase("No Chance"))
					{
					
						tp.setBackgroundResource(R.drawable.wl);
					}
					if(tx.equalsIgnoreCase("Probable"))
					{
						tp.setBackgroundResource(R.drawable.dpt);
					}
					if(tx.equalsIgnoreCase("CAN/MOD"))
					{
						tp.setBackgroundResource(R.drawable.wl);
					}
					if(tx.equalsIgnoreCase("CNF"))
					{
						tp.setBackgroundResource(R.drawable.avlxml);
					}


					
					
					trm.addView(tl);
					trm.addView(tn);
					trm.addView(td);
					trm.addView(tp);
					trm.setPadding(3, 3, 3,3);
					trm.setBackgroundResource(R.drawable.curve_rectangle);
					tb.addView(trm);
				
			}
			detailLAyout.setVisibility(View.VISIBLE);
		}catch(Exception e){

		}
	}


	

}
