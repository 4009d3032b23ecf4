/*
 * Shows the prediction screen for one PNR: onCreate reads the "pnr" extra, binds the result views,
 * click handlers and ads, and starts PnrFetchTask when a PNR is present. showPredictions turns a
 * list of per-passenger maps into table rows, mapping each raw prediction to a label and
 * background before revealing the result layout. getStationName and hasPassengerRecord each open
 * StationDatabaseHelper for a single query and close it afterwards. An interstitial ad loaded at
 * creation is shown on back press if it is ready.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Pnrpredictionresult extends Activity {

	String pnr, trainNo, trainName, travelDate, sourceCode, destinationCode;
	String travelClass, chartStatus;
	LinearLayout refreshLayout, deleteLayout, alarmLayout, routeLayout;
	TableLayout tableLayout;
	LinearLayout resultLayout, resultContainer;
	TextView pnrNumberText, errorText, trainNameText, trainNumberText, dateText,
			sourceStationText, destinationStationText, classText, chartText;
	ArrayList passengerList;
	String pnrStatusText;

	/**
	 * Created and loaded in onCreate; read only in onBackPressed.
	 */
	private InterstitialAd interstitialAd;

	PlusOneButton plusone_button;

	ArrayList<String> pendingStatuses = new ArrayList<String>();
	ArrayList<String> confirmedStatuses = new ArrayList<String>();
	ArrayList<String> waitlistStatuses = new ArrayList<String>();
	ArrayList<String> cancelledStatuses = new ArrayList<String>();

	/**
	 * Looks up the station name for a code in table sta, matching on the trimmed code, so code
	 * must be non-null. If several rows match, the last non-null name wins; if none match, the
	 * code comes back exactly as passed and untrimmed, e.g. " XYZ " is returned as " XYZ ".
	 */
	public String getStationName(String code) {
		StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor rs = db.rawQuery("select stationName "
				+ " from sta where stationCode=?", new String[] { code.trim() });
		if (rs.getCount() > 0) {
			while (rs.moveToNext()) {
				if (rs.getString(0) != null) {
					code = rs.getString(0);
				}
			}
		}
		dbHelper.close();
		db.close();
		rs.close();
		return code;
	}

	/**
	 * Expects list to hold HashMaps whose values under Number, BookingStatus, CurrentStatus and
	 * ConfirmTktStatus are CharSequences; each map becomes one row under a fixed four-column
	 * header.
	 */
	protected void showPredictions(ArrayList list) {
		try {
			char cha[] = new char[3];

			// Clearing first means a repeat call rebuilds the table rather than appending a second
			// header and duplicate rows.
			tableLayout.removeAllViews();
			TableRow tableHeaderRow = new TableRow(getApplicationContext());
			tableHeaderRow.setGravity(Gravity.CENTER);
			TextView numberHeader = new TextView(getApplicationContext());
			numberHeader.setGravity(Gravity.CENTER);
			TextView bookingHeader = new TextView(getApplicationContext());
			bookingHeader.setGravity(Gravity.CENTER);
			TextView currentHeader = new TextView(getApplicationContext());
			currentHeader.setGravity(Gravity.CENTER);
			TextView predictionHeader = new TextView(getApplicationContext());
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

			tableHeaderRow.addView(numberHeader);
			tableHeaderRow.addView(bookingHeader);
			tableHeaderRow.addView(currentHeader);
			tableHeaderRow.addView(predictionHeader);
			tableHeaderRow.setPadding(5, 5, 5, 5);
			tableHeaderRow.setBackgroundResource(R.color.button_pn);
			tableLayout.addView(tableHeaderRow);

			Arrays.fill(cha, ' ');

			for (int j1 = 0; j1 < list.size(); j1++) {


				HashMap hm = (HashMap) list.get(j1);
				TableRow newTableRow = new TableRow(getApplicationContext());
				newTableRow.setGravity(Gravity.CENTER);
				TextView numberText = new TextView(getApplicationContext());
				numberText.setGravity(Gravity.CENTER);
				numberText.setTextColor(Color.BLACK);

				TextView bookingStatusText = new TextView(getApplicationContext());
				bookingStatusText.setGravity(Gravity.CENTER);
				bookingStatusText.setTextColor(Color.BLACK);

				TextView currentStatusText = new TextView(getApplicationContext());
				currentStatusText.setGravity(Gravity.CENTER);
				currentStatusText.setTextColor(Color.BLACK);

				TextView predictionText = new TextView(getApplicationContext());
				predictionText.setGravity(Gravity.CENTER);
				predictionText.setTextColor(Color.BLACK);

				numberText.setText((CharSequence) hm.get("Number"));
				bookingStatusText.setText((CharSequence) hm.get("BookingStatus"));
				currentStatusText.setText((CharSequence) hm.get("CurrentStatus"));
				predictionText.setText((CharSequence) hm.get("ConfirmTktStatus"));

				// Read before predictionText is overwritten, so the checks below see the raw prediction. A
				// missing map entry yields empty text and matches none of them.
				String currAvlStatus = predictionText.getText().toString();
				// A current status containing CNF, such as "CNF/B2/34", overrides whatever
				// prediction came back and always shows High Probability.
				if (currentStatusText.getText().toString().contains("CNF")) {
					predictionText.setText("High Probability");
					predictionText.setBackgroundResource(R.drawable.avlxml);
				} else {
					// Otherwise the raw prediction is compared case-insensitively against fixed
					// values, and at most one of them can match. "null" becomes NA, CAN/MOD
					// becomes Cancelled, and No Chance, Probable and CNF keep their text and only
					// gain a background. Any other value, e.g. "RAC", stays as received with no
					// background.
					if (currAvlStatus.equalsIgnoreCase("null")) {
						predictionText.setText("NA");
						predictionText.setBackgroundResource(R.drawable.dpt);
					}
					if (currAvlStatus.equalsIgnoreCase("Confirm")) {
						predictionText.setText("High Probability");
						predictionText.setBackgroundResource(R.drawable.avlxml);
					}
					if (currAvlStatus.equalsIgnoreCase("Confirm")) {
						predictionText.setText("High Probability");
						predictionText.setBackgroundResource(R.drawable.avlxml);
					}
					if (currAvlStatus.equalsIgnoreCase("No Chance")) {
						predictionText.setBackgroundResource(R.drawable.wl);
					}
					if (currAvlStatus.equalsIgnoreCase("Probable")) {
						predictionText.setBackgroundResource(R.drawable.dpt);
					}
					if (currAvlStatus.equalsIgnoreCase("CAN/MOD")) {
						predictionText.setText("Cancelled");
						predictionText.setBackgroundResource(R.drawable.wl);
					}
					if (currAvlStatus.equalsIgnoreCase("CNF")) {
						predictionText.setBackgroundResource(R.drawable.avlxml);
					}
				}
				newTableRow.addView(numberText);
				newTableRow.addView(bookingStatusText);
				newTableRow.addView(currentStatusText);
				newTableRow.addView(predictionText);
				newTableRow.setPadding(3, 3, 3, 3);
				newTableRow.setBackgroundResource(R.drawable.curve_rectangle);
				tableLayout.addView(newTableRow);
			}
			// Revealed only after every row has been added.
			resultLayout.setVisibility(LinearLayout.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns whether any row of table has column equal to val. Only val is bound as a parameter;
	 * table and column are spliced into the statement text, so they must be valid identifiers.
	 */
	public boolean hasPassengerRecord(String table, String column, String val) {
		StationDatabaseHelper db = new StationDatabaseHelper(this);
		SQLiteDatabase dbase = db.getReadableDatabase();
		Cursor c = dbase.rawQuery("Select * from " + table + " where " + column
				+ "=?", new String[] { val });
		int count = c.getCount();
		c.close();
		db.close();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// The activity finishes first; the interstitial then appears only if its load, started in
		// onCreate, has completed, and otherwise nothing more happens.
		super.onBackPressed();
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pred);
		pnr = getIntent().getStringExtra("pnr");

		pnrNumberText = (TextView) findViewById(R.id.PNRnum);
		pnrNumberText.setText(pnr);
		// resultLayout and resultContainer, assigned below, both refer to the same view, R.id.l1.
		resultLayout = (LinearLayout) findViewById(R.id.l1);

		plusone_button = (PlusOneButton) findViewById(R.id.plus_one_button);

		// Loading starts at creation, and onBackPressed shows the ad only if this load has
		// finished by then.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		AdRequest adRequestBack = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequestBack);

		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adlayout);
		layout.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		refreshLayout = (LinearLayout) findViewById(R.id.refesh_layout);
		// Each click handler receives this activity as its argument.
		refreshLayout.setOnClickListener(new RefreshClickListener(this));

		deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		deleteLayout.setOnClickListener(new DeleteClickListener(this));

		alarmLayout = (LinearLayout) findViewById(R.id.alerm_layout);
		alarmLayout.setOnClickListener(new AlarmClickListener(this));

		routeLayout = (LinearLayout) findViewById(R.id.lay_route);
		routeLayout.setOnClickListener(new RouteClickListener(this));
		resultContainer = (LinearLayout) findViewById(R.id.l1);
		errorText = (TextView) findViewById(R.id.textView_err);
		trainNameText = (TextView) findViewById(R.id.TextView_trn_name);
		trainNumberText = (TextView) findViewById(R.id.TextView_trn_no);
		dateText = (TextView) findViewById(R.id.TextView_date);
		sourceStationText = (TextView) findViewById(R.id.TextView_src_stn);
		destinationStationText = (TextView) findViewById(R.id.TextView_dst_stn);
		classText = (TextView) findViewById(R.id.TextView_class);
		chartText = (TextView) findViewById(R.id.textView_chart);
		tableLayout = (TableLayout) findViewById(R.id.tbls);

		// The fetch runs only when the launching intent carried a pnr; without one the screen
		// keeps its layout defaults and shows an empty PNR field.
		if (pnr != null) {
			new PnrFetchTask(this).execute();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reinitialised on every resume, pointing the +1 button at the app's store page with
		// request code 0.
		plusone_button.initialize(
				"https://play.google.com/store/apps/details?id=in.velnodex.pnrstatus"
						+ "&hl=en", 0);
	}

}
