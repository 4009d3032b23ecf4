/*
 * Shows the stop-by-stop route of one train as table rows, under a heading built from the train
 * name and number in the launching intent. onCreate sets up ads and some shared AppState flags,
 * then starts ScheduleTask with the train id when a network is present. The task shows a blocking
 * progress dialog and downloads the schedule text on a background thread. Back on the UI thread it
 * parses that text into the stations list and appends one row plus a divider image per stop.
 * onActivityResult can also fill the table from a list passed back in a result intent, and
 * onBackPressed may show the interstitial ad loaded in onCreate.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PNRShowRoute extends Activity {

    /**
     * Heading that shows "name/number"; getStringExtra returns null for a missing extra, and
     * string concatenation then prints it as "null".
     */
    TextView trainNameView;
    /**
     * Every row and divider is appended here. Nothing in this class removes old rows, so each fill
     * adds after what is already shown.
     */
    TableLayout routeTable;
    /**
     * Stops in route order. It is filled by onPostExecute or replaced by onActivityResult, and
     * read back by index when rows are built.
     */
    private ArrayList<RouteStop> stations;
    private InterstitialAd interstitialAd;
    /**
     * These defaults are overwritten in onCreate by the intent extras, which may be null.
     */
    private String trainId = "";
    private String trainNo = "";
    private String trainName = "";

    /**
     * Accepts only request code 1 with RESULT_OK and non-null data. It replaces stations with the
     * serialized "list" extra and draws four columns per stop (name, arrival, departure,
     * distance), with no platform column.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        super.onActivityResult(arg0, arg1, arg2);
        if (arg0 == 1 && arg1 == RESULT_OK && arg2 != null) {
            stations = (ArrayList<RouteStop>) arg2.getSerializableExtra("list");
            for (int i = 0; i < stations.size(); i++) {
                TableRow row = new TableRow(PNRShowRoute.this);
                TextView sname = new TextView(PNRShowRoute.this);
                sname.setTextColor(Color.BLACK);
                sname.setTextSize(13);
                sname.setPadding(0, 0, 0, 5);
                TextView arrivelT = new TextView(PNRShowRoute.this);
                arrivelT.setGravity(Gravity.CENTER);
                arrivelT.setTextColor(Color.BLACK);
                TextView Distance = new TextView(PNRShowRoute.this);
                Distance.setGravity(Gravity.CENTER);
                Distance.setTextColor(Color.BLACK);
                TextView DepartureTime = new TextView(PNRShowRoute.this);
                DepartureTime.setGravity(Gravity.CENTER);
                DepartureTime.setTextColor(Color.BLACK);

                sname.setText(stations.get(i).getStationName());
                // The first stop has no arrival prefix, and the last stop has no departure prefix.
                // For three stops this gives "06:00", "A:07:10", "A:08:30" and "D:06:05",
                // "D:07:15", "08:30".
                if (i == 0) {
                    arrivelT.setText(stations.get(i).getArrivalTime());
                } else {
                    arrivelT.setText("A:" + stations.get(i).getArrivalTime());
                }
                Distance.setText(stations.get(i).getDistance() + " KM");
                if (i == (stations.size() - 1)) {
                    DepartureTime.setText(stations.get(i).getDepartureTime());
                } else {
                    DepartureTime.setText("D:" + stations.get(i).getDepartureTime());
                }
                row.addView(sname);
                row.addView(arrivelT);
                row.addView(DepartureTime);
                row.addView(Distance);
                ImageView view = new ImageView(PNRShowRoute.this);
                view.setImageResource(R.drawable.line);
                view.setScaleType(ScaleType.FIT_XY);
                // A row and its divider image are always added as a pair, so the table alternates
                // row, line, row, line.
                routeTable.addView(row);
                routeTable.addView(view);
            }

        }
    }

    /**
     * super.onBackPressed runs first, so the activity is already finishing when the ad is shown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is shown only when it finished loading and adState, trimmed and compared
        // case-insensitively, is "ON". If onCreate skipped loadAd because adState was not ON,
        // isLoaded stays false here.
        if (interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON")) {

            // Both branches turn adState OFF, so later screens will not load or show this ad. Only
            // when launchCount is not 2 is adFlag reset to "1", which re-arms the rating block in
            // the next onCreate.
            if (AppState.launchCount == 2) {
                AppState.adState = "OFF";
                interstitialAd.show();
            } else {
                AppState.adState = "OFF";
                AppState.adFlag = "1";
                interstitialAd.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView adds content, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.routeinfo);

        try {
            trainNameView = (TextView) findViewById(R.id.trainname);

            // This block runs only when adFlag holds "1" and sets it to "2" straight away. While
            // rateFlag holds "no", each pass with launchCount at most 2 sends the broadcast and
            // adds one. Tracing from 0 gives 1, 2, then 3, after which the next pass sets rateFlag
            // to "yes" and the block sends nothing more.
            if (AppState.adFlag.contains("1")) {
                AppState.adFlag = "2";
                if (AppState.rateFlag.contains("no")) {
                    if (AppState.launchCount <= 2) {
                        Intent intent = new Intent();
                        intent.setAction("my.action.string");
                        // An explicit component makes the broadcast go to that one receiver class
                        // inside this package.
                        intent.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
                        getApplicationContext().sendBroadcast(intent);
                        AppState.rateFlag = "no";
                        AppState.launchCount += 1;
                    } else {
                        AppState.rateFlag = "yes";
                    }
                }
            }


            // The ad object is always created, but an ad unit is set and loaded only while adState
            // is ON. onBackPressed calls isLoaded on it either way.
            interstitialAd = new InterstitialAd(this);
            if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
                interstitialAd.
                        setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                AdRequest adRequest1 = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest1);
            }


            // The banner is created in code, added into the aadlayout1 container and loaded every
            // time, whatever adState is.
            AdView mAdView;
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.aadlayout1);
            linearlayout1.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            trainId = getIntent().getStringExtra("t_id");
            trainNo = getIntent().getStringExtra("t_no");
            trainName = getIntent().getStringExtra("t_name");
            trainNameView.setText(trainName + "/" + trainNo);  

            routeTable = (TableLayout) findViewById(R.id.Tableroute);
            stations = new ArrayList<RouteStop>();

            // Without a network no task starts, so the table stays empty apart from the toast.
            if (NetworkUtils.isNetworkAvailable(this)) {
                new ScheduleTask().execute(trainId);
            } else {
                Toast.makeText(this, "No Active Internet Connection is Found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }

    }


    /**
     * An inner class, so it can reach stations, routeTable and the activity for toasts and
     * finish(). onPreExecute, doInBackground and onPostExecute run in that order, and only
     * doInBackground is off the UI thread.
     */
    class ScheduleTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        /**
         * Starts as "" and is set only after a full read. On any failure doInBackground returns
         * "", never null.
         */
        String result = "";

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            try {
                // A null train id throws here; the catch shows a busy toast and leaves result as
                // "", so onPostExecute still runs and draws no rows.
                String tempUrl = "http://apps.example/WebService1.asmx/getschedule?trinid=" + URLEncoder.encode(params[0].trim(), "UTF-8");
                URL url = new URL(tempUrl.trim());
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited to 15 seconds, and no read timeout is set
                // here.
                connection.setConnectTimeout(15000);

                // read the response
                InputStream input = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader_data = new BufferedReader(new InputStreamReader(input,
                        "UTF-8"));
                StringBuilder sb_data = new StringBuilder();
                String line_data = null;
                // readLine drops line terminators, so one '\n' is added back per line. The trim on
                // each stop segment later removes those at segment ends.
                while ((line_data = reader_data.readLine()) != null) {
                    sb_data.append(line_data).append('\n');
                }
                reader_data.close();
                result = sb_data.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // A Toast must be shown from the UI thread, and this catch runs on the background
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(PNRShowRoute.this, "Server Busy Please Try Again Later", Toast.LENGTH_LONG).show();
                    }
                });

            } finally {
                // Disconnecting also closes the response stream, after a failed read too.
                if (connection != null) connection.disconnect();
            }
            return result;
        }

        /**
         * On a fetch failure result is "", which passes the null check and splits into one piece.
         * The stop loop then starts at index 1 and adds nothing, so no rows appear.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    if (stations.size() > 0) {
                        stations.clear();
                    }


                    // stops are separated by '^', fields of a stop by '~'
                    Pattern stopPattern = Pattern.compile("^", Pattern.LITERAL);
                    // Pattern.LITERAL is needed for '^', which would otherwise be a start-of-input
                    // anchor in a regex rather than a separator.
                    Pattern fieldPattern = Pattern.compile("~", Pattern.LITERAL);
                    // The "~RL~" marker is removed before splitting, so it cannot add extra '~'
                    // fields to any stop.
                    result = result.replace("~RL~", "");
                    String[] trainStops = stopPattern.split(result);

                    if (trainStops.length > 0) {
                        // Index 0 is the text before the first '^', so it is never parsed as a
                        // stop.
                        for (int i = 1; i < trainStops.length; i++) {
                            String trainStopsArg = trainStops[i];
                            String[] trainStopsArguments = fieldPattern.split(trainStopsArg.trim().toString());

                            if (trainStopsArguments.length > 0) {
                                int k = 0;
                                // records hold either 16 or 13 fields
                                for (int j = 0; j < trainStopsArguments.length; ) {
                                    RouteStop routestop = new RouteStop();
                                    routestop.setStationName(trainStopsArguments[j + 1].trim().toString());
                                    routestop.setStationCode(trainStopsArguments[j + 2].trim().toString());
                                    routestop.setArrivalTime(trainStopsArguments[j + 3].trim()
                                            .toString());
                                    routestop.setDepartureTime(trainStopsArguments[j + 4].trim()
                                            .toString());
                                    routestop.setDistance(trainStopsArguments[j + 5].trim()
                                            .toString());
                                    routestop.setDateNumber(trainStopsArguments[j + 6].trim()
                                            .toString());
                                    String platformNo = trainStopsArguments[j + 8].trim()
                                            .toString();
                                    // An empty platform field is shown as "-" so the fifth column
                                    // never looks blank.
                                    if (platformNo.equalsIgnoreCase(""))
                                        platformNo = "-";
                                    routestop.setPlatformNumber(platformNo);
                                    stations.add(routestop);

                                    if (trainStopsArguments.length == 16) {
                                        j = j + 16 + k;
                                    } else if (trainStopsArguments.length == 13) {
                                        j = j + 13 + k;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }


                        // Rows follow the same layout as in onActivityResult, plus a fifth
                        // platform column. Only the first stop's arrival and the last stop's
                        // departure go without their "A:"/"D:" prefixes.
                        for (int i = 0; i < stations.size(); i++) {


                            TableRow row = new TableRow(PNRShowRoute.this);
                            TextView sname = new TextView(PNRShowRoute.this);
                            sname.setTextColor(Color.BLACK);
                            sname.setTextSize(13);
                            sname.setPadding(0, 0, 0, 5);
                            TextView arrivalT = new TextView(PNRShowRoute.this);
                            arrivalT.setGravity(Gravity.CENTER);
                            arrivalT.setTextColor(Color.BLACK);
                            TextView Distance = new TextView(PNRShowRoute.this);
                            Distance.setGravity(Gravity.CENTER);
                            Distance.setTextColor(Color.BLACK);
                            TextView DepartureTime = new TextView(PNRShowRoute.this);
                            DepartureTime.setGravity(Gravity.CENTER);
                            DepartureTime.setTextColor(Color.BLACK);
                            TextView platformNumber = new TextView(PNRShowRoute.this);
                            platformNumber.setGravity(Gravity.CENTER);
                            platformNumber.setTextColor(Color.BLACK);

                            platformNumber.setText(stations.get(i).getPlatformNumber());
                            sname.setText(stations.get(i).getStationName());
                            if (i == 0) {
                                arrivalT.setText(stations.get(i).getArrivalTime());
                            } else {
                                arrivalT.setText("A:" + stations.get(i).getArrivalTime());
                            }
                            Distance.setText(stations.get(i).getDistance() + " KM");
                            if (i == (stations.size() - 1)) {
                                DepartureTime.setText(stations.get(i).getDepartureTime());
                            } else {
                                DepartureTime.setText("D:" + stations.get(i).getDepartureTime());
                            }
                            row.addView(sname);
                            row.addView(arrivalT);
                            row.addView(DepartureTime);
                            row.addView(Distance);
                            row.addView(platformNumber);
                            ImageView view = new ImageView(PNRShowRoute.this);
                            view.setImageResource(R.drawable.line);
                            view.setScaleType(ScaleType.FIT_XY);
                            routeTable.addView(row);
                            routeTable.addView(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(PNRShowRoute.this, "Server Busy Please Try Again Later", Toast.LENGTH_LONG).show();
                    PNRShowRoute.this.finish();
                }
            }
        }

        /**
         * The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it,
         * whether the fetch succeeded or failed.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(PNRShowRoute.this);
            progressDialog.setMessage("Please Wait While Retrieving data From Server.");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

}
