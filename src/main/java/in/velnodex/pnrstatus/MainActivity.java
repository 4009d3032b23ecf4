/*
 * Main screen for PNR lookup. It takes a PNR number from the user, checks its length, and opens
 * PNRDetailsActivity with that number. It also lists earlier PNR lookups stored in the SQLite
 * table pnrtable. Each resume re-reads that table to refresh the autocomplete suggestions and the
 * history list. Static flags in AppState are shared with other screens and decide when
 * interstitial ads show and when a broadcast goes to MyReceiver2. onCreate must run before
 * onResume, because onResume uses the views that onCreate looks up.
 */
package in.velnodex.pnrstatus;

import android.Manifest;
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

public class MainActivity extends Activity {

    /**
     * The three view fields are bound in onCreate and read again by onResume and the listeners.
     */
    AutoCompleteTextView autoCompletePnr;
    Button submitButton;
    ListView pnrListView;
    /**
     * Created in every onCreate but only loaded when AppState.adState is ON, so isLoaded stays
     * false otherwise.
     */
    private InterstitialAd interstitialAd;

    /**
     * Reads every stored PNR number into an array sized to the row count, so 3 rows give a
     * length-3 array. Returns null when the table is empty or any step throws.
     */
    private String[] loadPnrNumbers() {
        String[] strPnrNums = null;

        try {
            StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // There is no ORDER BY here, so suggestions come in whatever order the database
            // returns.
            Cursor c = db.rawQuery("select pnr_number from pnrtable ", null);
            if (c.getCount() > 0) {
                strPnrNums = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    strPnrNums[i] = c.getString(0);
                    i++;
                }
            } else {
                strPnrNums = null;
            }

            c.close();
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strPnrNums;
    }

    // Collects the missing calendar permissions but never requests them; always returns true.
    private boolean hasCalendarPermissions() {
        int readCalendarState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CALENDAR);
        int writeCalendarState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_CALENDAR);
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (readCalendarState != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR);
        if (writeCalendarState != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);

        return true;
    }

    /**
     * Returns the name of the last matching row with a non-null name. If nothing matches, it
     * returns the input code unchanged and untrimmed, so " NDLS" with no match comes back as "
     * NDLS". A null code throws at trim(), which the caller's catch handles.
     */
    public String getStationName(String stationCode) {

        StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select stationName  from sta where stationCode=?", new String[]{stationCode.trim()});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    stationCode = c.getString(0);
                }
            }
        }
        dbHelper.close();
        db.close();
        c.close();
        return stationCode;

    }

    /**
     * Builds one map per row, newest first by Sno descending, with keys equal to the column names.
     * Returns null for an empty table. If a row throws mid-loop, the activity finishes, and the
     * rows already added are still returned.
     */
    public ArrayList<HashMap<String, String>> loadPnrList() {
        ArrayList<HashMap<String, String>> pnrArray = null;
        try {

            StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.rawQuery("select pnr_number,train_no,train_name,doj,src,dest,classs,status from pnrtable ORDER BY Sno desc", null);
            if (c.getCount() > 0) {
                pnrArray = new ArrayList<HashMap<String, String>>();
                while (c.moveToNext()) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    // The list click handler reads "pnr_number" from the row's tag map, so this
                    // key must not change.
                    hm.put("pnr_number", c.getString(c.getColumnIndex("pnr_number")));
                    hm.put("train_no", c.getString(c.getColumnIndex("train_no")));
                    hm.put("train_name", c.getString(c.getColumnIndex("train_name")));
                    hm.put("doj", c.getString(c.getColumnIndex("doj")));
                    // Each getStationName call opens and closes its own database helper, which
                    // adds two extra openings per history row.
                    hm.put("src", getStationName(c.getString(c.getColumnIndex("src"))));
                    hm.put("dest", getStationName(c.getString(c.getColumnIndex("dest"))));
                    hm.put("classs", c.getString(c.getColumnIndex("classs")));
                    hm.put("status", c.getString(c.getColumnIndex("status")));

                    pnrArray.add(hm);
                }
            } else {
                pnrArray = null;
            }
            c.close();
            db.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        return pnrArray;
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; the ad is then shown over the finishing screen.
        // Setting adState to OFF means it is shown at most once until something sets it back to
        // ON.
        super.onBackPressed();
        if (interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
            if (AppState.launchCount == 2) {
                AppState.adState = "OFF";
                interstitialAd.show();
            } else {
                // When launchCount is not 2, adFlag becomes "1" so that the next onCreate enters
                // the rating-broadcast branch.
                AppState.adState = "OFF";
                AppState.adFlag = "1";
                interstitialAd.show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        try {
            hasCalendarPermissions();
            // adFlag is moved from "1" to "2" so this branch runs once per time onBackPressed
            // re-arms it. For example, while rateFlag is "no", a launchCount of 0 broadcasts and
            // becomes 1. A count of 3 sets rateFlag to "yes", which stops further broadcasts.
            if (AppState.adFlag.contains("1")) {
                AppState.adFlag = "2";
                if (AppState.rateFlag.contains("no")) {
                    if (AppState.launchCount <= 2) {

                        Intent i = new Intent();
                        i.setAction("my.action.string");
                        // The explicit component means only that receiver class gets this
                        // broadcast, whatever the action string.
                        i.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
                        getApplicationContext().sendBroadcast(i);
                        AppState.rateFlag = "no";
                        AppState.launchCount++;
                    } else {
                        AppState.rateFlag = "yes";
                    }

                }
            }

            interstitialAd = new InterstitialAd(MainActivity.this);

            // The unit id is set and a request made only in the ON state; onBackPressed relies on
            // isLoaded to skip the ad otherwise.
            if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {

                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

                AdRequest adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);
            }

            // The banner is built in code and added to the adlayout container regardless of
            // adState.
            AdView mAdView = new AdView(MainActivity.this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

            LinearLayout layout = (LinearLayout) findViewById(R.id.adlayout);
            layout.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);

            autoCompletePnr = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView_pnr);

            // A threshold of 1 makes stored PNRs appear as suggestions after the first typed
            // character.
            autoCompletePnr.setThreshold(1);
            autoCompletePnr.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A positive count means characters were inserted, so typing clears a previous
                    // "Invalid PNR" error. Pure deletions leave the error in place.
                    if (count > 0) {
                        autoCompletePnr.setError(null);
                    }
                }
            });
            submitButton = (Button) findViewById(R.id.btn_submit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (NetworkUtils.isOnline(MainActivity.this)) {
                        String enteredPnr = autoCompletePnr.getText().toString().trim();
                        // Only length is checked: at least 10 characters after trimming are
                        // required, and longer or non-digit input still passes.
                        if (enteredPnr.length() < 10) {
                            autoCompletePnr.setError("Invalid PNR ");
                        } else {
                            Intent intent = new Intent(MainActivity.this, PNRDetailsActivity.class);
                            intent.putExtra("pnr", enteredPnr);
                            startActivity(intent);
                        }
                    } else {
                        // The length check comes first when offline, so bad input gets the field
                        // error instead of the connectivity toast.
                        if (autoCompletePnr.getText().toString().trim().length() < 10) {
                            autoCompletePnr.setError("Invalid PNR");
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
            pnrListView = (ListView) findViewById(R.id.listView_pnr_list);

            pnrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {

                    try {
                        // The row view's tag is expected to hold the history map. A null or
                        // wrongly typed tag throws here or at item.get and falls into the catch
                        // below.
                        HashMap<String, String> item = (HashMap<String, String>) v.getTag();
                        if (NetworkUtils.isOnline(MainActivity.this)) {
                            Intent intent = new Intent(MainActivity.this, PNRDetailsActivity.class);
                            intent.putExtra("pnr", item.get("pnr_number"));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any failure while opening an entry deletes all history rows. Calling
                        // onResume then reloads both adapters, which become null because the table
                        // is now empty.
                        e.printStackTrace();
                        StationDatabaseHelper dbHelper = new StationDatabaseHelper(MainActivity.this);
                        SQLiteDatabase db = dbHelper
                                .getReadableDatabase();
                        db.execSQL("delete from pnrtable");
                        db.close();
                        dbHelper.close();
                        onResume();
                    }
                }
            });
        } catch (Exception e) {
            // An exception during setup closes the screen rather than leaving it partly wired.
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloading on every resume makes rows added while another screen was open appear when
            // the user returns.
            String[] strPnrNums = loadPnrNumbers();
            // The suggestion adapter is replaced when numbers exist, and cleared when none do.
            if (strPnrNums != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strPnrNums);
                autoCompletePnr.setAdapter(adapter);

            } else {
                autoCompletePnr.setAdapter(null);
            }

            // A null result from loadPnrList means an empty table or a read failure, and either
            // one clears the list.
            ArrayList<HashMap<String, String>> pnrArray = loadPnrList();
            if (pnrArray != null) {
                PnrHistoryAdapter adapter = new PnrHistoryAdapter(this, pnrArray);
                pnrListView.setAdapter(adapter);
            } else {
                pnrListView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
