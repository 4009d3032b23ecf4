/*
 * Lets the user pick a station, looks up its latitude and longitude in the station database, and
 * opens the weather result screen with them when the device is online. It also sizes a header
 * image to the screen width and shows a banner ad. An interstitial may be loaded and shown on back
 * press. Shared AppState flags gate the ads and a rating broadcast.
 */
package in.velnodex.pnrstatus.whether;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.R;
import in.velnodex.pnrstatus.SourceStationLayout;
import in.velnodex.pnrstatus.NetworkUtils;
import in.velnodex.pnrstatus.AppState;

public class Whetherfirstpage extends Activity {
	LinearLayout selectStnLayout, frontImageLayout;
	TextView stnNameText, stnCodeText;
	String latitude, longitude;
	private InterstitialAd interstitialAd;

	/**
	 * Returns the Lat of the last matching row. If no station matches, the argument itself is
	 * returned unchanged. A fresh helper is opened and closed on each call.
	 */
	public String getLatByCode(String code) {
		StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select Lat from stations where code=?", new String[] { code.trim() });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				code = cursor.getString(0);
			}
		}
		cursor.close();
		dbHelper.close();
		return code;
	}

	/**
	 * Same lookup as getLatByCode but for the Long column, with the same fallback to returning the
	 * argument.
	 */
	public String getLongByCode(String code) {
		StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select Long from stations where code=?", new String[] { code.trim() });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				code = cursor.getString(0);
			}
		}
		cursor.close();
		dbHelper.close();
		return code;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 50) {
			if (resultCode == RESULT_OK) {
				try {
					if (data != null) {
						String strStnNameCode = data.getStringExtra("source").trim();
						// The picker result is expected as "name - code"; "Alpha Junction - AJ"
						// gives name "Alpha Junction" and code "AJ". Without a dash, index 1
						// throws and the catch below only prints the stack trace.
						String strStnName = strStnNameCode.split("-")[0].trim();
						String strStnCode = strStnNameCode.split("-")[1].trim();
						stnCodeText.setText(strStnCode.trim());
						stnNameText.setText(strStnName);
						latitude = getLatByCode(strStnCode.trim());
						longitude = getLongByCode(strStnCode.trim());
						if(NetworkUtils.isOnline(Whetherfirstpage.this)){
							if(latitude != null && !latitude.equalsIgnoreCase("")){
								Intent i = new Intent(getApplicationContext(),Whetherresult.class);
								i.putExtra("stncode",strStnCode.trim());
								i.putExtra("lati", latitude.trim());
								i.putExtra("longi", longitude.trim());
								i.putExtra("Srcname", strStnName.trim());
								startActivity(i);
							}
						}else{
							// When offline, a non-cancelable dialog reports the missing connection
							// and closes only through its button.
							final Dialog dialog= new Dialog(Whetherfirstpage.this);
							dialog.setCancelable(false);
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
							dialog.setContentView(R.layout.dialognoresult);
							dialog.show();
							TextView tv = (TextView)dialog.findViewById(R.id.turndilaog);
							tv.setText("Please check your internet connection. ");
							Button bt =(Button)dialog.findViewById(R.id.button1);
							bt.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, so the interstitial is shown as the activity finishes.
		super.onBackPressed();
		// adState is set to OFF before showing, so the interstitial is not shown again until
		// something sets it back to ON.
		if (interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
			if (AppState.launchCount == 2){
				AppState.adState = "OFF";
				interstitialAd.show();
			} else {
				AppState.adState = "OFF";
				// Setting adFlag to "1" makes the next onCreate of this screen run the rating
				// step; when launchCount is exactly 2 this is skipped.
				AppState.adFlag = "1";
				interstitialAd.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.touristfirstpage);

		frontImageLayout = (LinearLayout) findViewById(R.id.frontimg);
		stnNameText = (TextView) findViewById(R.id.textViewSelectStnName);
		stnCodeText = (TextView) findViewById(R.id.textViewSelectstnCode);

		selectStnLayout = (LinearLayout) findViewById(R.id.LinearLayoutSelectSTN);
		// Consumes adFlag "1" by setting it to "2". While rateFlag contains "no" and launchCount
		// is at most 2, the broadcast is sent and launchCount grows. For example, counts 0, 1 and
		// 2 each send it, and at 3 rateFlag becomes "yes".
		if (AppState.adFlag.contains("1")) {
			AppState.adFlag = "2";
			if (AppState.rateFlag.contains("no")) {
				if (AppState.launchCount <= 2) {
					sendBroadcast(new Intent("my.action.string"));
					AppState.rateFlag = "no";
					AppState.launchCount++;
				} else {
					AppState.rateFlag = "yes";
				}
			}
		}

		interstitialAd = new InterstitialAd(this);
		// The interstitial is only requested while adState is ON; onBackPressed also needs it
		// loaded before showing.
		if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
			interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			AdRequest adRequest2 = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest2);
		}

		AdView addView = new AdView(this);
		addView.setAdSize(AdSize.SMART_BANNER);
		addView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		((LinearLayout) findViewById(R.id.aadlayout1)).addView(addView);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		addView.loadAd(adRequest1);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeightPx = metrics.heightPixels;
		int screenWidthPx = metrics.widthPixels;
		float newHeight;
		Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.wheatheimage);
		float width = bmp.getWidth();
		float height = bmp.getHeight();
		// Scales the header to full screen width, keeping the image's aspect ratio: a 600×300
		// bitmap on a 1080-pixel-wide screen gives factor 1.8 and height 540. width is a float, so
		// the division is not truncated.
		float factor = screenWidthPx / width;
		newHeight = factor * height;
		newHeight = Math.round(newHeight);
		frontImageLayout.getLayoutParams().height = (int) newHeight;
		frontImageLayout.getLayoutParams().width = screenWidthPx;
		frontImageLayout.setBackgroundResource(R.drawable.wheatheimage);

		selectStnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent selectSrc = new Intent(Whetherfirstpage.this, SourceStationLayout.class);
				// Request code 50 is the one onActivityResult checks for.
				startActivityForResult(selectSrc, 50);
			}
		});
	}
}
