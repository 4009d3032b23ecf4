/*
 * Waits 25 seconds, then reads the first message returned from the SMS inbox and, if it contains
 * the PNR passed in the intent, shows its text up to the first "hrs."; otherwise it shows a wait
 * notice. Back always returns to HomeActivity.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Pnr_Readsms extends Activity {

	TextView pnrView, statusView;
	String pnr, smsBody;
	private static int delayMillis = 25000;
	ProgressBar progressBar;

	/**
	 * Opens HomeActivity explicitly and finishes, instead of relying on the back stack.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		startActivity(new Intent(getApplicationContext(), HomeActivity.class));
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.readmsg);

		try {
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);

			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			LinearLayout adlayout = (LinearLayout) findViewById(R.id.aadlayout1);
			adlayout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);

			pnrView = (TextView) findViewById(R.id.TextVie_pnr);
			statusView = (TextView) findViewById(R.id.textView1);
			statusView.setText("Please Wait...");
			pnr = getIntent().getStringExtra("pnr");
			pnrView.setText("PNR: " + pnr);

			// A Handler created here posts to the main thread, so the runnable can touch views
			// directly after the delay.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					progressBar.setVisibility(progressBar.GONE);

					Uri mSmsinboxQueryUri = Uri.parse("content://sms/inbox");
					ArrayList<String> sms = new ArrayList<String>();

					try {
						Cursor cursor = getContentResolver().query(mSmsinboxQueryUri, null, null, null, null);

						// Only the first row the query returns is read; with an empty inbox
						// smsBody stays null and contains throws into the catch, leaving "Please
						// Wait..." shown.
						if (cursor.moveToFirst()) {
							smsBody = (cursor.getString(cursor.getColumnIndexOrThrow("body")));
						}

						cursor.close();

						if (pnr != null) {

							if (smsBody.contains(pnr)) {

								smsBody = smsBody.replace("Now stop worrying during journey Get a call 30 minutes before train reaches at destination. To set alarm send Alert(PNR No) to 139", " ");

								// split takes a regex, so the '.' in "hrs." matches any character;
								// the first piece plus "hrs." is displayed.
								String pnrStatusResults[] = smsBody.split("hrs.");

								statusView.setText(pnrStatusResults[0] + "hrs.");

							} else {

								statusView.setText("SMS from Indian Railway is taking some time, please check your SMS inbox after Sometime.");

							}

						} else

						{
							statusView.setText("SMS from Indian Railway is taking some time, please check your SMS inbox after Sometime.");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delayMillis);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

}
