/*
 * Shows seat availability for one train, class, quota and starting date passed in the launching
 * intent, as a date-by-status table. onCreate reads the extras, builds the request parameters and
 * a shareable text summary in resultText, shows a progress dialog and starts LocalSeatTask. The
 * update button runs RemoteSeatTask instead, and the retry button moves the query to the next
 * running day after the last shown date. Both tasks fill the shared dates and statuses lists on a
 * background thread, then rebuild seatTable on the UI thread or show a no-result dialog that
 * closes the activity. onCreate and onBackPressed also read and change counters in AppState that
 * decide when interstitial ads load and show.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

public class Normalview extends Activity
{

    /**
     * Recreated in both branches of the ad setup in onCreate, so it is never null by the time
     * onBackPressed reads it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * dates and statuses are parallel lists: index i of each forms one table row. Both tasks
     * append to them and never clear them; the update and retry handlers clear them before
     * starting a new task.
     */
    ArrayList<String> dates = new ArrayList<>(), statuses = new ArrayList<>(), classList;
    String travelDate, sourceCode, destinationCode, trainName, travelClass, trainId, trainNo, travelClassCode;
    String quota, displayDate;
    String resultText,sourceStation, destinationStation, encodedTrainNo;
    String day, month, year, allClasses, noOfDays;
    String selectedClass;
    ImageView shareButton, updateButton;
    String timestamp;
    TextView fromStationText, classText, toStationText, dateText, trainNoText, quotaText, trainNameText;
    TextView titleText, lastLocationText, startDateText, trainNameLabel, infoText, statusLabel;
    TextView detailText, labelText, departureText, notAvailableText, availText, racText, lastUpdateText;
    ProgressDialog progressDialog;
    TableLayout seatTable;
    LinearLayout resultLayout;
    Button retryButton;
    int requestCount=0, firstLaunch=1, secondLaunch=0;
    /**
     * pacificoFont and kurtidevFont start as string resources, are passed through
     * StringUtils.decodeText, and pacificoFont then becomes AppState.encodedHostPartH, the URL
     * prefix both tasks request.
     */
    String ofText = "of", blank = "";
    String pacificoFont = "";
    String kurtidevFont = "";

    // Pseudo device id built from the lengths of the build properties
    public static String buildDeviceId(){
        // Because "35" is a String, each following int is appended as text, giving "35" plus 13
        // digits, 15 characters in all; for example, a BRAND of length 6 contributes the digit 6,
        // and one of length 12 contributes 2.
        String devid = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;
        return devid;
    }

    /**
     * Joins all lines with no separator between them, decoding with the platform default charset.
     * On an IOException it returns whatever was read before the failure, and the reader is closed
     * in every case.
     */
    private String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String read;
            while ((read = reader.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Fetches availability from the path segment "A2SeattrainNEW1" and otherwise parses and
     * renders exactly as LocalSeatTask does. Only the update button starts it, after clearing the
     * lists and showing the progress dialog.
     */
    class RemoteSeatTask extends AsyncTask{

        /**
         * Holds the first character of the response body, which chooses how the rest is parsed.
         */
        String resultCode="1";
        String responseBody;
        String updateTime = "";

        @Override
        protected Object doInBackground( Object[] objects) {
            try{

                // AppState.encodedHostPartH is assigned in onCreate before any task is started.
                // The train number is appended with no parameter name, so it extends whatever the
                // prefix ends with. The other values follow as named query parameters, with only
                // spaces replaced by '+' beforehand.
                String baseUrl = AppState.encodedHostPartH.replace("A2Seattraintest", "A2SeattrainNEW1" );
                String deviceId = buildDeviceId();
                baseUrl += encodedTrainNo+
                        "&traveldate="+travelDate+
                        "&stationfrom="+sourceStation+
                        "&stationto="+destinationStation+
                        "&travelclass="+travelClassCode+
                        "&quota="+quota+
                        "&deviceid="+deviceId;

                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();

                // On any status other than 200, responseBody stays null, the contains call below
                // throws, and the catch absorbs it. The lists stay empty, so onPostExecute shows
                // the no-result dialog.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream is = connection.getInputStream();
                    responseBody = readStream(is);
                }
                connection.disconnect();

                // A body containing "jsonfile" is a JSON array of objects. The loop keeps only the
                // last element's update time and inner payload, which then replaces responseBody.
                if(responseBody.contains("jsonfile")){

                    JSONArray jsonArray = new JSONArray(responseBody.toString().trim());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject finalObject = jsonArray.getJSONObject(i);

                        updateTime = finalObject.getString("updatedatetime");
                        responseBody = finalObject.getString("jsonfile");
                    }

                }

                // The first character is a result code. "1" means the rest is an object with a
                // seatAvailability array of date and status. "2" means an object with a seats
                // array of date and class1. Any other code adds no rows. An empty body throws here
                // and is caught, also adding no rows.
                resultCode = responseBody.substring(0, 1);

                if (resultCode.equalsIgnoreCase("1")) {

                    responseBody = responseBody.substring(1);
                    // resultText is never reset between runs, so each update or retry appends
                    // another "Result:" section to the same summary.
                    resultText += "\n\nResult: ";
                    if (responseBody.contains("seatAvailability")){
                        JSONObject jon = new JSONObject(responseBody.trim());
                        JSONArray seatArr = jon.getJSONArray("seatAvailability");
                        for (int i=0; i<seatArr.length(); i++){
                            JSONObject jso = seatArr.getJSONObject(i);
                            String date = jso.getString("date");
                            String status = jso.getString("status");
                            // These appends run on the worker thread. The lists are read only in
                            // onPostExecute, which runs after doInBackground returns.
                            dates.add(date);
                            statuses.add(status);

                            resultText += "\n" + date + "    " + status;
                        }
                    }
                } else if (resultCode.equalsIgnoreCase("2")) {
                    responseBody = responseBody.substring(1);
                    resultText += "\n\nResult: ";
                    if (responseBody.contains("seats")){
                        JSONObject jon = new JSONObject(responseBody.trim());
                        JSONArray seatArr = jon.getJSONArray("seats");
                        for (int i=0; i<seatArr.length(); i++){
                            JSONObject jso = seatArr.getJSONObject(i);
                            String date = jso.getString("date");
                            // In the code-2 format, the class1 value fills the status column, so
                            // it is coloured by the same keyword rules below.
                            String classs = jso.getString("class1");
                            dates.add(date);
                            statuses.add(classs);
                            resultText += "\n" + date + "    " + classs;
                        }
                    }
                }


            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute( Object o) {
            super.onPostExecute(o);
            // Dismisses the dialog that every caller shows before executing, whether or not any
            // rows arrived.
            progressDialog.dismiss();
            // An empty list covers network failure, a non-200 response, parse errors and unknown
            // result codes alike. Each of these ends in the no-result dialog and closes the
            // activity.
            if (dates.size() != 0) {
                // updateTime stays "" unless the response used the jsonfile wrapper.
                lastUpdateText.setText("Last Update : " + updateTime.toString().trim());

                resultLayout.setVisibility(resultLayout.VISIBLE);
                shareButton.setVisibility(shareButton.VISIBLE);
                // Drops the previous run's rows so the header and rows below are the only content.
                seatTable.removeAllViewsInLayout();
                TableRow headerRow = new TableRow(Normalview.this);

                TextView header1 = new TextView(Normalview.this);

                header1.setTextColor(Color.BLACK);
                header1.setGravity(Gravity.CENTER);

                header1.setText("Date");
                header1.setBackgroundResource(R.drawable.date);

                TextView header2 = new TextView(Normalview.this);


                header2.setGravity(Gravity.CENTER);
                header2.setTextColor(Color.BLACK);
                header2.setText("Class - " + travelClassCode);
                header2.setBackgroundResource(R.drawable.date);

                headerRow.addView(header1);
                headerRow.addView(header2);
                seatTable.addView(headerRow);

                for (int j = 0; j < dates.size(); j++) {

                    TableRow row = new TableRow(Normalview.this);

                    TextView date = new TextView(Normalview.this);
                    date.setTextColor(Color.BLACK);
                    date.setGravity(Gravity.CENTER);
                    TextView status = new TextView(Normalview.this);

                    status.setGravity(Gravity.CENTER);
                    status.setTextColor(Color.BLACK);

                    date.setTextSize(13);
                    status.setTextSize(13);

                    date.setText(dates.get(j));
                    date.setBackgroundResource(R.drawable.datebleow);

                    status.setText(statuses.get(j));

                    // Checks run in order and the first match wins. "NOT AVAILABLE" and "TRAIN
                    // DEPARTED" come before "AVAILABLE" because a status like "NOT AVAILABLE" also
                    // contains "AVAILABLE". A status containing "PQWL" also contains "WL", so it
                    // takes the first branch. A status matching no keyword keeps the default
                    // background, while "RAC 12" gets the dpt drawable.
                    if (statuses.get(j).contains("WL")) {
                        status.setBackgroundResource(R.drawable.wl);
                    } else if (statuses.get(j).contains("NOT AVAILABLE")) {
                        status.setBackgroundResource(R.drawable.na);
                    } else if (statuses.get(j).contains("TRAIN DEPARTED")) {
                        status.setBackgroundResource(R.drawable.datebleow);
                    } else if (statuses.get(j).contains("AVAILABLE")) {
                        status.setBackgroundResource(R.drawable.avlxml);
                    } else if (statuses.get(j).contains("RGT")) {
                        status.setBackgroundResource(R.drawable.row);
                    } else if (statuses.get(j).contains("PQWL")) {
                        status.setBackgroundResource(R.drawable.wl);
                    } else if (statuses.get(j).contains("RAC")) {
                        status.setBackgroundResource(R.drawable.dpt);
                    }

                    row.addView(date);
                    row.addView(status);

                    seatTable.addView(row);
                }

            } else {
                // The dialog cannot be cancelled, so its OK button is the only way out, and it
                // also finishes the activity.
                final Dialog dia1 = new Dialog(Normalview.this);
                dia1.setCancelable(false);
                dia1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dia1.setContentView(R.layout.dialognoresult);
                dia1.show();
                Button ok = (Button)dia1.findViewById(R.id.button1);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia1.dismiss();
                        finish();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs the query on the calling thread against the local stations table, matching the trimmed
     * code. When several rows match, the last one read wins. With no match, the code is returned
     * exactly as passed, untrimmed. A null code throws at trim.
     */
    public String lookupStationName(String code){
        StationDatabaseHelper dbh = new StationDatabaseHelper(this);
        SQLiteDatabase db= dbh.getReadableDatabase();
        String query="select name_with_code from stations where code=?";

        Cursor c = db.rawQuery(query, new String[]{code.trim()});

        String stationName = code;

        if(c.getCount() > 0){
            while (c.moveToNext()){
                stationName = c.getString(0);}
        }else{
            stationName = code;
        }
        c.close();
        dbh.close();

        return stationName;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The interstitial, if loaded, is shown
        // afterwards over whatever screen comes next.
        super.onBackPressed();
        if(mInterstitialAd.isLoaded()){
            // While rateShown is "no", every back press with a loaded ad shows it.
            // AppState.errorCount counts these presses: at 0 to 3 it is incremented, and at 4
            // rateShown flips to "yes", moving later presses to the adState branch.
            if(AppState.rateShown.equalsIgnoreCase("no")){
                if(AppState.errorCount < 4) {

                    AppState.rateShown = "no";

                    AppState.errorCount++;
                }else{
                    AppState.rateShown = "yes";
                }

                mInterstitialAd.show();
            }else {
                // Once rateShown is "yes", an ad shows only while adState is "ON", and showing it
                // sets adState to "OFF", so one ad appears per "ON" period. When launchCount is
                // not 2, adFlag is set to "1", which the next onCreate consumes.
                if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {

                    if (AppState.launchCount == 2) {
                        AppState.adState = "OFF";
                        mInterstitialAd.show();

                    }else {
                        AppState.adState = "OFF";
                        AppState.adFlag = "1";

                        mInterstitialAd.show();
                    }

                }
            }
        }
    }

    /**
     * Instance counter, separate from the AppState.errorCount that onBackPressed uses.
     */
    int errorCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showtrain);

        selectedClass = getIntent().getStringExtra("selectclass");

        // This instance is replaced in both branches of the rateShown check below.
        mInterstitialAd=new InterstitialAd(Normalview.this);

        pacificoFont = getResources().getString(R.string.PacificoFonts);
        kurtidevFont = getResources().getString(R.string.kurtidev);
        // The decoded ad unit id is used only when rateShown is "no".
        String adId = StringUtils.decodeAdUnitId("Y2EtYXBwLXB1Yi04OTU5NjAzODY0MDgwNDY0LzY5Mjc4MTQxNjM=");

        titleText = (TextView) findViewById(R.id.titt);


        lastLocationText = (TextView) findViewById(R.id.TextView_last_location);

        startDateText = (TextView) findViewById(R.id.TextView_start_date);

        trainNameLabel = (TextView) findViewById(R.id.TextView_train_name);


        infoText = (TextView) findViewById(R.id.tv_2);

        statusLabel = (TextView) findViewById(R.id.textView1);

        detailText = (TextView) findViewById(R.id.textView4);

        labelText = (TextView) findViewById(R.id.lt1);


        departureText = (TextView) findViewById(R.id.tvdpt);

        notAvailableText = (TextView) findViewById(R.id.tvna);

        availText = (TextView) findViewById(R.id.tvav);

        racText = (TextView) findViewById(R.id.tvrac);

        fromStationText = (TextView) findViewById(R.id.fromsttxt);

        toStationText = (TextView) findViewById(R.id.tosttxt);
        dateText = (TextView) findViewById(R.id.dateofjourneytxt);
        trainNoText = (TextView) findViewById(R.id.trainno);
        classText = (TextView) findViewById(R.id.classtxt);
        quotaText = (TextView) findViewById(R.id.quotatxt);
        trainNameText = (TextView) findViewById(R.id.trainnametxt);
        seatTable = (TableLayout) findViewById(R.id.tablelist);

        resultLayout = (LinearLayout)findViewById(R.id.layoutclick);
        shareButton = (ImageView) findViewById(R.id.Share);
        retryButton = (Button)findViewById(R.id.button4);

        seatTable = (TableLayout) findViewById(R.id.tablelist);

        lastUpdateText = (TextView)findViewById(R.id.lastupdatetxt);
        updateButton = (ImageView)findViewById(R.id.updateclick);


        // These extras are read again, with the same keys, after the retry listener is set up, and
        // those later values are the ones used.
        noOfDays = getIntent().getStringExtra("noofDays");
        day = getIntent().getStringExtra("day");
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        sourceCode = getIntent().getStringExtra("srccode");
        destinationCode = getIntent().getStringExtra("desticode");
        trainName = getIntent().getStringExtra("trainName");
        travelClass = getIntent().getStringExtra("class");
        trainId = getIntent().getStringExtra("trainid");
        quota = getIntent().getStringExtra("quota");
        trainNo = getIntent().getStringExtra("trainno");

        pacificoFont = StringUtils.decodeText(pacificoFont);

        kurtidevFont=StringUtils.decodeText(kurtidevFont);

        // adFlag "1" comes from onBackPressed. Resetting it to "2" means one broadcast per flag.
        // While rateFlag is "no", launchCount values 0, 1 and 2 each send an explicit broadcast to
        // the MyReceiver2 component and increment the count; at 3, rateFlag becomes "yes" and the
        // broadcasts stop.
        if(AppState.adFlag.contains("1")) {
            AppState.adFlag="2";
            if (AppState.rateFlag.contains("no")) {
                if (AppState.launchCount <= 2) {
                    Intent i = new Intent();
                    i.setAction("my.action.string");
                    i.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
                    getApplicationContext().sendBroadcast(i);

                    AppState.rateFlag = "no";
                    AppState.launchCount++;
                } else {
                    AppState.rateFlag = "yes";
                }
            }
        }

        // With rateShown "no", the ad loads with the decoded id. Otherwise it loads only when
        // adState is "ON". When nothing loads, isLoaded stays false and onBackPressed shows
        // nothing.
        if(AppState.rateShown.equalsIgnoreCase("no")){

            mInterstitialAd = new InterstitialAd(this);
            AppState.adState.toString().trim();
            mInterstitialAd.setAdUnitId(adId);

            AdRequest adRequest = new AdRequest.Builder()
                .build();

            mInterstitialAd.loadAd(adRequest);

        }else {

            mInterstitialAd = new InterstitialAd(this);

            if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mInterstitialAd.loadAd(adRequest);

            }
        }


        // A new banner is created and added to aadlayout1 on every creation of the activity.
        AdView adView = new AdView(Normalview.this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.aadlayout1);
        adLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());


        // Sets the URL prefix that both tasks read, so this must come before the first task is
        // executed below.
        AppState.encodedHostPartH = pacificoFont;

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry only works when the table holds exactly six dates; otherwise the button is
                // hidden. The sixth date is split on '-' as day, month and year, so it must have
                // that three-part form.
                if(dates.size() == 6) {

                    progressDialog.show();

                    String lastDate = dates.get(5);
                    String day2 = lastDate.split("-")[0].trim();
                    String month2 = lastDate.split("-")[1].trim();
                    String year2 = lastDate.split("-")[2].trim();
                    seatTable.removeAllViews();
                    // noOfDays must hold at least seven '0'/'1' flags, Monday first, or charAt
                    // throws.
                    String exStr = noOfDays.toString();
                    // Running days start on Monday; rotate so index 0 is Sunday as in DAY_OF_WEEK
                    char[] exCode;
                    // For example, "1010100" (Monday, Wednesday, Friday) becomes "0101010", so
                    // index 0 is Sunday, index 1 Monday, and so on, matching DAY_OF_WEEK minus
                    // one.
                    exCode = new char[]{exStr.charAt(6), exStr.charAt(0), exStr.charAt(1), exStr.charAt(2), exStr.charAt(3), exStr.charAt(4), exStr.charAt(5)};


                    Calendar cal=Calendar.getInstance();
                    cal.setFirstDayOfWeek(Calendar.MONDAY);
                    // Calendar months are zero-based, hence month2 - 1. setFirstDayOfWeek does not
                    // change DAY_OF_WEEK numbering, where Sunday is 1, so subtracting 1 yields the
                    // exCode index.
                    cal.set(Integer.parseInt(year2),Integer.parseInt(month2) - 1,Integer.parseInt(day2));

                    // When the last shown date is not a running day, step forward to the next one
                    // that is. Otherwise the new query starts at that same date. The loop exits
                    // only on a '1', so noOfDays needs at least one.
                    if (exCode[cal.get(Calendar.DAY_OF_WEEK)-1]!='1') {


                        Calendar c1=Calendar.getInstance();
                        c1.set(Integer.parseInt(year2),Integer.parseInt(month2) - 1,Integer.parseInt(day2));

                    // advance to the next day the train runs
                    while(true) {
                        c1.add(Calendar.DATE, 1);


                        if(exCode[c1.get(Calendar.DAY_OF_WEEK)-1]=='1')
                        {
                            String d1 = c1.get(Calendar.DATE)+"";
                            String m1 = (c1.get(Calendar.MONTH) + 1)+"";
                            String y1 = c1.get(Calendar.YEAR)+"";

                            // Calendar gives unpadded numbers such as "5"; the padding below turns
                            // them into two digits.
                            year=y1+"";
                            day=d1.toString();
                            month=m1.toString();

                            break;
                        }
                    }
                    } else {
                        day = day2.toString();
                        month = month2.toString();
                        year = year2;
                    }
                    // Cleared so the rebuilt table holds only the new results. If the new query
                    // returns nothing, the no-result dialog closes the activity.
                    dates.clear();
                    statuses.clear();
                    // For example, day "5" and month "3" give a travelDate of "05-03-" followed by
                    // the year.
                    if(month.length() == 1)
                        month = "0" + month;
                    if(day.length() == 1)
                        day = "0" + day;
                    travelDate = day + "-" + month + "-" + year;
                    // Only travelDate changes; train, stations, class and quota stay as set in
                    // onCreate.
                    new LocalSeatTask().execute();
                } else {
                    retryButton.setVisibility(retryButton.GONE);
                }
            }
        });


        noOfDays = getIntent().getStringExtra("noofDays");
        day = getIntent().getStringExtra("day");
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        sourceCode = getIntent().getStringExtra("srccode");
        destinationCode = getIntent().getStringExtra("desticode");
        trainName = getIntent().getStringExtra("trainName");
        travelClass = getIntent().getStringExtra("class");
        trainId = getIntent().getStringExtra("trainid");
        quota = getIntent().getStringExtra("quota");
        trainNo = getIntent().getStringExtra("trainno");

        // allcls is seven flag characters in the order 1A, 2A, 3A, CC, FC, SL, 2S; for example
        // "0010010" gives [3A, SL]. A string shorter than seven throws here.
        classList = new ArrayList<>();
        allClasses = getIntent().getStringExtra("allcls");
        if (allClasses.charAt(0) == '1') {
            classList.add("1A");
        }

        if (allClasses.charAt(1) == '1') {
            classList.add("2A");
        }

        if (allClasses.charAt(2) == '1') {
            classList.add("3A");
        }

        if (allClasses.charAt(3) == '1') {
            classList.add("CC");
        }

        if (allClasses.charAt(4) == '1') {
            classList.add("FC");
        }

        if (allClasses.charAt(5) == '1') {
            classList.add("SL");
        }

        if (allClasses.charAt(6) == '1') {
            classList.add("2S");
        }

        sourceStation = sourceCode;
        destinationStation = destinationCode;

        // Only spaces are turned into '+' for the query string; every other character is passed
        // through unchanged.
        sourceStation = sourceStation.replace(" ", "+");
        destinationStation = destinationStation.replace(" ", "+");

        if(month.length() == 1)
            month = "0" + month;
        if(day.length() == 1)
            day = "0" + day;
        travelDate = day + "-" + month + "-" + year;
        // The trimmed class goes into the request URL and the table header, while the untrimmed
        // value is used for display and the summary.
        travelClassCode = travelClass.trim();

        encodedTrainNo = trainNo;
        encodedTrainNo = encodedTrainNo.replace(" ", "+");

        fromStationText.setText(sourceCode);
        toStationText.setText(destinationCode);
        dateText.setText(day + "-" + month + "-" + year);
        displayDate = dateText.getText().toString().trim();
        trainNoText.setText(trainNo);
        classText.setText("Class : " + travelClass);
        quotaText.setText("Quota : " + quota);
        trainNameText.setText(trainName);

        // Starts the shareable summary, which the tasks extend with result lines. Each lookup
        // opens the station database on the UI thread.
        resultText = "From: " + lookupStationName(sourceCode);
        resultText += "\nTo: " +  lookupStationName(destinationCode);
        resultText += "\nDate: " + day + "-" + month + "-" + year;
        resultText += "\nTrain: " + trainName + "(" + trainNo + ")";
        resultText += "\nClass: " + travelClass;
        resultText += "\nQuota: " + quota;

        timestamp = String.valueOf(System.currentTimeMillis());

        // Non-cancellable, so the screen stays blocked until a task's onPostExecute dismisses it.
        // In the "no value" branch no task runs, and it stays up under the no-result dialog until
        // finish.
        progressDialog = new ProgressDialog(Normalview.this);
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A train number of "no value", in any case, skips the network call and shows the
        // no-result dialog directly.
        if(encodedTrainNo.equalsIgnoreCase("no value")){
            final Dialog dia = new Dialog(Normalview.this);
            dia.setCancelable(false);
            dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dia.setContentView(R.layout.dialognoresult);
            dia.show();
            Button ok = (Button)dia.findViewById(R.id.button1);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dia.dismiss();
                    finish();
                }
            });
        }else {

            new LocalSeatTask().execute();

        }

       
        // Re-queries for the current travelDate, including one advanced by retry, through
        // RemoteSeatTask. The lists are cleared first because the task only appends to them.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dates.clear();
                statuses.clear();
                progressDialog.show();
                new RemoteSeatTask().execute();
            }
        });
    }

    /**
     * Fetches availability from the path segment "A2Seattrainlocalselect". It is used for the
     * first load and for retry, with the same parsing, result codes and table rendering as
     * RemoteSeatTask.
     */
    class LocalSeatTask extends AsyncTask{

        String resultCode="1";
        String responseBody;
        String updateTime = "";

        @Override
        protected Object doInBackground( Object[] objects) {
            try{

                String baseUrl = AppState.encodedHostPartH.replace("A2Seattraintest", "A2Seattrainlocalselect" );
                String deviceId = buildDeviceId();
                baseUrl += encodedTrainNo+
                        "&traveldate="+travelDate+
                        "&stationfrom="+sourceStation+
                        "&stationto="+destinationStation+
                        "&travelclass="+travelClassCode+
                        "&quota="+quota+
                        "&deviceid="+deviceId;


                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl).openConnection();

                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream is = connection.getInputStream();
                    responseBody = readStream(is);
                }
                connection.disconnect();


                // The same wrapped form as in RemoteSeatTask: only the last array element's update
                // time and payload are kept.
                if(responseBody.contains("jsonfile")){

                    JSONArray jsonArray = new JSONArray(responseBody.toString().trim());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject finalObject = jsonArray.getJSONObject(i);

                        updateTime = finalObject.getString("updatedatetime");
                        responseBody = finalObject.getString("jsonfile");
                    }

                }

                // A leading "1" means the seatAvailability date and status format, and "2" means
                // seats with class1. Any other code, or an empty body, adds no rows and leads to
                // the no-result dialog.
                resultCode = responseBody.substring(0, 1);

                if (resultCode.equalsIgnoreCase("1")) {

                    responseBody = responseBody.substring(1);
                    resultText += "\n\nResult: ";
                    if (responseBody.contains("seatAvailability")){
                        JSONObject jon = new JSONObject(responseBody.trim());
                        JSONArray seatArr = jon.getJSONArray("seatAvailability");
                        for (int i=0; i<seatArr.length(); i++){
                            JSONObject jso = seatArr.getJSONObject(i);
                            String date = jso.getString("date");
                            String status = jso.getString("status");
                            dates.add(date);
                            statuses.add(status);

                            resultText += "\n" + date + "    " + status;
                        }
                    }
                } else if (resultCode.equalsIgnoreCase("2")) {
                    responseBody = responseBody.substring(1);
                    resultText += "\n\nResult: ";
                    if (responseBody.contains("seats")){
                        JSONObject jon = new JSONObject(responseBody.trim());
                        JSONArray seatArr = jon.getJSONArray("seats");
                        for (int i=0; i<seatArr.length(); i++){
                            JSONObject jso = seatArr.getJSONObject(i);
                            String date = jso.getString("date");
                            String classs = jso.getString("class1");
                            dates.add(date);
                            statuses.add(classs);
                            resultText += "\n" + date + "    " + classs;
                        }
                    }
                }


            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute( Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // An empty list after the first load shows the no-result dialog and closes the
            // activity, so the screen never shows an empty table.
            if (dates.size() != 0) {
                lastUpdateText.setText("Last Update : " + updateTime.toString().trim());

                resultLayout.setVisibility(resultLayout.VISIBLE);
                shareButton.setVisibility(shareButton.VISIBLE);
                seatTable.removeAllViewsInLayout();
                TableRow headerRow = new TableRow(Normalview.this);

                TextView header1 = new TextView(Normalview.this);

                header1.setTextColor(Color.BLACK);
                header1.setGravity(Gravity.CENTER);

                header1.setText("Date");
                header1.setBackgroundResource(R.drawable.date);

                TextView header2 = new TextView(Normalview.this);


                header2.setGravity(Gravity.CENTER);
                header2.setTextColor(Color.BLACK);
                header2.setText("Class - " + travelClassCode);
                header2.setBackgroundResource(R.drawable.date);

                headerRow.addView(header1);
                headerRow.addView(header2);
                seatTable.addView(headerRow);

                for (int j = 0; j < dates.size(); j++) {

                    TableRow row = new TableRow(Normalview.this);

                    TextView date = new TextView(Normalview.this);
                    date.setTextColor(Color.BLACK);
                    date.setGravity(Gravity.CENTER);
                    TextView status = new TextView(Normalview.this);

                    status.setGravity(Gravity.CENTER);
                    status.setTextColor(Color.BLACK);

                    date.setTextSize(13);
                    status.setTextSize(13);

                    date.setText(dates.get(j));
                    date.setBackgroundResource(R.drawable.datebleow);

                    status.setText(statuses.get(j));

                    // Same first-match order as the other task: "NOT AVAILABLE" is tested before
                    // "AVAILABLE", and "PQWL" statuses are caught by the "WL" test.
                    if (statuses.get(j).contains("WL")) {
                        status.setBackgroundResource(R.drawable.wl);
                    } else if (statuses.get(j).contains("NOT AVAILABLE")) {
                        status.setBackgroundResource(R.drawable.na);
                    } else if (statuses.get(j).contains("TRAIN DEPARTED")) {
                        status.setBackgroundResource(R.drawable.datebleow);
                    } else if (statuses.get(j).contains("AVAILABLE")) {
                        status.setBackgroundResource(R.drawable.avlxml);
                    } else if (statuses.get(j).contains("RGT")) {
                        status.setBackgroundResource(R.drawable.row);
                    } else if (statuses.get(j).contains("PQWL")) {
                        status.setBackgroundResource(R.drawable.wl);
                    } else if (statuses.get(j).contains("RAC")) {
                        status.setBackgroundResource(R.drawable.dpt);
                    }

                    row.addView(date);
                    row.addView(status);

                    seatTable.addView(row);
                }

            } else {
                final Dialog dia1 = new Dialog(Normalview.this);
                dia1.setCancelable(false);
                dia1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dia1.setContentView(R.layout.dialognoresult);
                dia1.show();
                Button ok = (Button)dia1.findViewById(R.id.button1);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dia1.dismiss();
                        finish();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
