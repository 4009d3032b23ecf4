/*
 * Lets the user enter a PNR, or pick one from stored history, and opens Perfectpredicition with it
 * under the "pnr" extra, but only while the network is connected. Stored PNRs come from pnrtable
 * through StationDatabaseHelper. onResume reloads them into both the autocomplete suggestions and
 * the history list each time the screen becomes visible. Station codes in the history are swapped
 * for names from the sta table. The onCreate ad and rating-flag logic and onBackPressed share
 * static AppState with Predicition and behave the same way.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.PnrDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Predicitonresult extends Activity {
	AutoCompleteTextView pnrText;
	Button submit;
	ListView historyList;
	private InterstitialAd interstitial;

	private boolean checkCalendarPermissions() {

		int readCalPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR");
		int writeCalPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CALENDAR");
		List<String> permissions = new ArrayList<String>();
		if (readCalPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add("android.permission.READ_CALENDAR");
		}

		if (writeCalPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add("android.permission.WRITE_CALENDAR");
		}

		return true;
	}

	/**
	 * Returns null rather than an empty array when pnrtable has no rows; onResume checks for that.
	 * The array is sized from getCount, so the index stays in range while the cursor is walked.
	 * The cursor, database and helper are closed before returning.
	 */
	private String[] loadStoredPnrs() {

		String[] allPnrs = null;
		StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
		SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
		Cursor cursorRead = dbRead.rawQuery(
				"select pnr_number from pnrtable", null);

		if (cursorRead.getCount() > 0) {
			allPnrs = new String[cursorRead.getCount()];
			int index = 0;

			while (cursorRead.moveToNext()) {
				allPnrs[index++] = cursorRead.getString(0);
			}
		}

		cursorRead.close();
		dbRead.close();
		dbHelper.close();
		return allPnrs;
	}

	/**
	 * Looks up the name for the trimmed code and falls back to the code itself. For example, "ABC"
	 * with no matching row, or with a null stationName, comes back as "ABC". If several rows
	 * match, the last non-null name wins. Each call opens and closes its own helper and database.
	 */
	public String getStationName(String code) {
		StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select stationName  from sta where stationCode=?",
						new String[] { code.trim() });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				if (cursor.getString(0) != null)
					code = cursor.getString(0);
			}

		}

		cursor.close();
		dbHelper.close();
		db.close();
		return code;

	}

	/**
	 * Builds one map per pnrtable row, keyed by the column names, with src and dest already turned
	 * into station names. Returns null for an empty table or for a failure before any row is read.
	 * A failure partway through returns the rows collected so far, because the exception is only
	 * logged.
	 */
	public ArrayList<HashMap<String, String>> loadPnrHistory() {
		ArrayList<HashMap<String, String>> myList = null;
		try {
			StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db
					.rawQuery(
							"select pnr_number,train_no,train_name,doj,src,dest,classs,status from pnrtable",
							null);

			if (cursor.getCount() > 0) {
				myList = new ArrayList<HashMap<String, String>>();
				while (cursor.moveToNext()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pnr_number", cursor.getString(cursor
							.getColumnIndex("pnr_number")));
					map.put("train_no", cursor.getString(cursor
							.getColumnIndex("train_no")));
					map.put("train_name", cursor.getString(cursor
							.getColumnIndex("train_name")));
					map.put("doj", cursor.getString(cursor
							.getColumnIndex("doj")));
					map.put(
							"src",
							getStationName(cursor.getString(cursor
									.getColumnIndex("src"))));
					map.put(
							"dest",
							getStationName(cursor.getString(cursor
									.getColumnIndex("dest"))));
					map.put("classs", cursor.getString(cursor
							.getColumnIndex("classs")));
					map.put("status", cursor.getString(cursor
							.getColumnIndex("status")));
					myList.add(map);

				}

			} else {
				myList = null;
			}
			cursor.close();
			db.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return myList;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Same interstitial handoff as Predicition.onBackPressed: adState goes to "OFF", and
		// adFlag is set to "1" unless launchCount is 2.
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		checkCalendarPermissions();

		try {

			// Same one-shot rating check as Predicition: adFlag "1" becomes "2". While rateFlag
			// contains "no", the MyReceiver2 broadcast is sent up to a launchCount of 2, and after
			// that rateFlag becomes "yes".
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


			pnrText = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView_pnr);

			// Stored PNRs are suggested after the first typed character.
			pnrText.setThreshold(1);
			pnrText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// count is the number of characters just inserted. Typing or pasting clears
					// the "Invalid PNR" error, but deleting leaves it showing.
					if (count > 0) {
						pnrText.setError(null);
					}

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
			submit = (Button) findViewById(R.id.btn_submit);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Length is checked in both branches, so input shorter than 10 characters
					// after trimming, for example "12345", gets the error even offline. Valid
					// input opens Perfectpredicition when connected and shows the connection toast
					// when not. Length is the only check: longer or non-digit input passes.
					if (NetworkUtils.isConnected(Predicitonresult.this)) {
						String pnrNumber = pnrText.getText().toString().trim();
						if (pnrNumber.length() < 10) {
							pnrText.setError("Invalid PNR");
						} else {

							Intent in = new Intent(Predicitonresult.this,
									Perfectpredicition.class);
							in.putExtra("pnr", pnrNumber);
							startActivity(in);
						}
					} else {
						String pnrNumber = pnrText.getText().toString().trim();
						if (pnrNumber.length() < 10) {
							pnrText.setError("Invalid PNR");
						} else {

							Toast.makeText(getApplicationContext(),
									"Please check your internet connection",
									Toast.LENGTH_LONG).show();

						}

					}

				}

			});
			historyList = (ListView) findViewById(R.id.listView_pnr_list);
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int arg2, long arg3) {
					try {

						// The clicked row's tag is cast to a history map and its pnr_number is
						// used. A null or differently typed tag throws into the catch below.
						HashMap<String, String> map = (HashMap<String, String>) view
								.getTag();
						if (NetworkUtils.isConnected(Predicitonresult.this)) {

							Intent in = new Intent(Predicitonresult.this,
									Perfectpredicition.class);
							in.putExtra("pnr", map.get("pnr_number"));
							startActivity(in);
						} else {
							Toast.makeText(getApplicationContext(),
									"Please check your internet connection",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Stored history is unusable: clear it and reload the list
						StationDatabaseHelper dbHelper = new StationDatabaseHelper(
								Predicitonresult.this);
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						db.execSQL("delete from pnrtable");
						db.close();
						dbHelper.close();
						onResume();

					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	/**
	 * Runs after onCreate and again on every return to this screen, so PNRs saved elsewhere appear
	 * without restarting it. Each adapter is replaced only when its loader returns non-null, so an
	 * empty table leaves whatever adapter was already set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			String[] allPnrs = loadStoredPnrs();
			if (allPnrs != null) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, allPnrs);

				pnrText.setAdapter(adapter);
			}
			ArrayList<HashMap<String, String>> myList = loadPnrHistory();

			if (myList != null) {
				PnrHistoryAdapter adapter = new PnrHistoryAdapter(
						Predicitonresult.this, myList);
				historyList.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
