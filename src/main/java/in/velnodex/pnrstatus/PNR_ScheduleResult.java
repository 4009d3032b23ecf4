/*
 * Shows one train's schedule screen. onCreate reads the train, class, route and running-days
 * extras from the launching Intent, fills the header views, sets up banner and interstitial ads,
 * and starts two background downloads. ScheduleTask fetches the stop list by TrainID, parses it
 * into RescheduleInfo objects kept in stops, and adds one TableRow per stop to routeTable.
 * CoachPositionTask fetches the coach order using the number at the end of trainName, then passes
 * parallel name and class lists, run through normalizeClassCode, to a CoachTypeAdapter. Ad display
 * and a rating broadcast depend on flags in AppState, which onCreate and onBackPressed both read
 * and change. Any exception during setup or while parsing a reply closes the screen.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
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

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataExtraClass.SerializableBase;
import in.velnodex.pnrstatus.DataExtraClass.WrappedGridView;
import in.velnodex.pnrstatus.adapters.CoachTypeAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PNR_ScheduleResult extends Activity {
    Button spotTrainButton;
    /**
     * Seven-character running-days mask from the "days" extra, Monday first, where a '1' at
     * position i means the train runs on that day. onCreate parses each character as an integer,
     * so the mask must hold at least seven digit characters or the outer catch closes the screen.
     */
    String daysOfWeek;
    String title;
    String trainNumber;
    WrappedGridView coachGrid;
    ImageView backButton;
    /**
     * Plain-text summary built in onCreate, holding the train name, the classes, the Runs On line
     * and a trailing "Result: " label, in that order.
     */
    String infoText;
    String trainId;
    String classes;
    String trainName;
    TableLayout routeTable;
    ImageView shareButton;
    String source;
    String destination;
    String classCode;
    String sourceName;
    String destName;
    String runsOnText;
    /**
     * Stops parsed from the schedule reply, kept in reply order. The list is recreated each time
     * ScheduleTask finishes and is only touched on the UI thread in onPostExecute.
     */
    private ArrayList<RescheduleInfo> stops;
    /**
     * These four are filled from the first and last entries of stops while the route table is
     * built, using the values RescheduleInfo returns from getTrainName and getTrainNumber, which
     * hold reply fields 1 and 2 of a record.
     */
    private String firstStationName;
    private String lastStationName;
    private String firstStationCode;
    private String lastStationCode;
    /**
     * Text copy of the route table: ScheduleTask appends one line per stop after it fills that
     * stop's table row.
     */
    String resultText;
    TextView trainNumberView;
    TextView fromToView;
    /**
     * Created on every onCreate but loaded only while AppState.adState is ON. Creating it
     * unconditionally keeps the isLoaded call in onBackPressed from hitting a null reference.
     */
    private InterstitialAd interstitialAd;
    TextView classView;
    TextView runOnView;
    TextView stopsView;
    /**
     * Today's date formatted with the "dd-MMM-yyyy" pattern, set once in onCreate.
     */
    String dateText;
    String dayName;
    /**
     * Parallel lists filled by CoachPositionTask. Index i of coachNames and index i of coachCodes
     * describe the same coach, so both lists must be appended together and in the same order for
     * CoachTypeAdapter to pair them.
     */
    ArrayList<String> coachNames = new ArrayList<>();
    ArrayList<String> coachCodes = new ArrayList<>();

    /**
     * Maps a raw coach type code to a short class label by comparing the trimmed input, ignoring
     * case, against a fixed list. For example, " wgscn " matches WGSCN and gives "SL". A null
     * argument throws on the first trim, and the caller's catch then closes the screen.
     */
    public String normalizeClassCode(String v) {
        if (v.trim().equalsIgnoreCase("1CCEHS")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("LWFAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("LWFCZAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("LWGFAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("SWGFAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("WFAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("WFCZAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("WGFAC")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("WGFAC1")){
            return "1A";
        }else if (v.trim().equalsIgnoreCase("WFCWAC")){
            return "1A+2A";
        }else if (v.trim().equalsIgnoreCase("WGFCWAC")){
            return "1A+2A";
        }else if (v.trim().equalsIgnoreCase("WGFCNAC")){
            return "1A+3A";
        }else if (v.trim().equalsIgnoreCase("SWGFCWAC")){
            return "1A+2A";
        }else if (v.trim().equalsIgnoreCase("SWGFCNAC")){
            return "1A+3A";
        }else if (v.trim().equalsIgnoreCase("LWACCW")){
            return "2A";
        }else if (v.trim().equalsIgnoreCase("LWGACCW")){
            return "2A";
        }else if (v.trim().equalsIgnoreCase("SWGACCW")){
            return "2A";
        }else if (v.trim().equalsIgnoreCase("WACCW")){
            return "2A";
        }else if (v.trim().equalsIgnoreCase("WGACCW")){
            return "2A";
        }else if (v.trim().equalsIgnoreCase("WGACCW1")){
            return "2A";
        }else if (v.trim().equalsIgnoreCase("SWGCWNAC")){
            return "2A+3A";
        }else if (v.trim().equalsIgnoreCase("WGCWNAC")){
            return "2A+3A";
        }else if (v.trim().equalsIgnoreCase("WGCWNAC1")){
            return "2A+3A";
        }else if (v.trim().equalsIgnoreCase("LWSCZ")){
            return "2S";
        }else if (v.trim().equalsIgnoreCase("SGS")){
            return "2S";
        }else if (v.trim().equalsIgnoreCase("WGSCZ")){
            return "2S";
        }else if (v.trim().equalsIgnoreCase("WGSCZJ")){
            return "2S";
        }else if (v.trim().equalsIgnoreCase("WGSCZRJ")){
            return "2S";
        }else if (v.trim().equalsIgnoreCase("WGSRJ")){
            return "2S";
        }else if (v.trim().equalsIgnoreCase("WGSCB")){
            return "2S+PC";
        }else if (v.trim().equalsIgnoreCase("LWACCN")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("LWGACCN")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("SWGACCN")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("WACCN")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("WACCNH")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("WACCNH1")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("WGACCN")){
            return "3A";
        }else if (v.trim().equalsIgnoreCase("2CCEHS")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("LWCZDAC")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("LWSCZAC")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("SWGSCZAC")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("WGSCZAC")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("WGSCZACJ")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("WSCZAC")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("WSCZACH")){
            return "CC";
        }else if (v.trim().equalsIgnoreCase("WGFC")){
            return "FC";
        }else if (v.trim().equalsIgnoreCase("WGFCZ")){
            return "FC";
        }else if (v.trim().equalsIgnoreCase("WGFSCN")){
            return "FC+SL";
        }else if (v.trim().equalsIgnoreCase("LWLRRM")){
            return "GC";
        }else if (v.trim().equalsIgnoreCase("WLRRM")){
            return "GC";
        }else if (v.trim().equalsIgnoreCase("PCHEHS")){
            return "GC";
        }else if (v.trim().equalsIgnoreCase("LWCBAC")){
            return "PC";
        }else if (v.trim().equalsIgnoreCase("WCBAC")){
            return "PC";
        }else if (v.trim().equalsIgnoreCase("WGCB")){
            return "PC";
        }else if (v.trim().equalsIgnoreCase("SWGCBN")){
            return "PC";
        }else if (v.trim().equalsIgnoreCase("WGCB")){
            return "PC";
        }else if (v.trim().equalsIgnoreCase("WGSCZCH")){
            return "PC+2S";
        }else if (v.trim().equalsIgnoreCase("LWGSCN")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("LWSCN")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("MGSCN")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("SWGSCN")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("WGSCN")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("WGSCN1")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("WGSCN2")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("WGSCNLR")){
            return "SL";
        }else if (v.trim().equalsIgnoreCase("GSLRD")){
            return "GS";
        }else if (v.trim().equalsIgnoreCase("GSLR")){
            return "GS";
        }else if (v.trim().equalsIgnoreCase("WRRMDAC")){
            return "GC";
        }else if (v.trim().equalsIgnoreCase("VPUHX")){
            return "VP";
        }else if (v.trim().equalsIgnoreCase("VPH")){
            return "VP";
        }else if (v.trim().equalsIgnoreCase("SGLRD")){
            return "GS";
        }else if (v.trim().equalsIgnoreCase("GSRD")){
            return "GS";
        }
        else{
            // Any code not in the list comes back trimmed but otherwise unchanged, so labels
            // already in short form pass straight through.
            return v.trim();
        }
    }

    /**
     * Looks up a train's display name in the station database by exact number match. If there are
     * no rows, the number itself is returned untrimmed. With several rows, the loop keeps
     * overwriting, so the last row's name wins.
     */
    public String getTrainName(String trNum) {
        StationDatabaseHelper dbHelper = new StationDatabaseHelper(PNR_ScheduleResult.this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String name = trNum;
        // The number is trimmed only for the query. The fallback value in name keeps any
        // surrounding spaces the caller passed.
        Cursor cur = db.rawQuery("select name from trains_list where number=?", new String[]{trNum.trim()});
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                name = cur.getString(0);
            }
        }
        // Both the cursor and the database are closed before returning, so each call opens and
        // releases its own connection.
        cur.close();
        db.close();
        return name;
    }

    @Override
    public void onBackPressed() {
        // The platform call runs first and finishes the activity. The interstitial is then shown
        // over whatever screen comes next.
        super.onBackPressed();
        // An ad is shown only if one finished loading and ads are still switched ON. Setting
        // adState to OFF in both branches means a later onCreate will skip loading an interstitial
        // while it stays OFF.
        if (interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
            // When launchCount is exactly 2, adFlag is left alone, so the rating broadcast block
            // in the next onCreate is not re-armed.
            if (AppState.launchCount == 2) {
                AppState.adState = "OFF";
                interstitialAd.show();
            } else {
                AppState.adState = "OFF";
                // Setting adFlag to "1" re-arms the block at the top of onCreate, which turns it
                // to "2" and may send the rating broadcast once.
                AppState.adFlag = "1";
                interstitialAd.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pnr__schedule_result);
        try {
            // Runs at most once per arming of adFlag. When launchCount is 2 or less, it sends an
            // explicit broadcast to MyReceiver2 and increments launchCount. Once launchCount
            // passes 2, rateFlag becomes "yes" and the block stops broadcasting.
            if (AppState.adFlag.contains("1")) {
                AppState.adFlag = "2";
                if (AppState.rateFlag.contains("no")) {
                    if (AppState.launchCount <= 2) {
                        Intent i = new Intent();
                        i.setAction("my.action.string");
                        // Setting the component makes the broadcast explicit, so only that
                        // receiver class in this package gets it, whatever the action string is.
                        i.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
                        getApplicationContext().sendBroadcast(i);
                        AppState.rateFlag = "no";
                        AppState.launchCount++;

                    } else {
                        AppState.rateFlag = "yes";
                    }
                }
            }
            interstitialAd = new InterstitialAd(this);
            if (AppState.adState.toString().trim().equalsIgnoreCase("ON")) {
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequestInterstitial);
            }
            // The banner is built in code and added to the adlayout2 container. Its request is
            // sent regardless of AppState.adState.
            AdView adView = new AdView(PNR_ScheduleResult.this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            LinearLayout layout = (LinearLayout) findViewById(R.id.adlayout2);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());

            spotTrainButton = (Button) findViewById(R.id.spottrain);
            spotTrainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PNR_ScheduleResult.this, SpotTrain.class);
                    String name, number;
                    // Reads trainNumber when the button is tapped, not when the listener is
                    // created. A null "Tnum" extra throws here, outside the onCreate try block.
                    number = trainNumber.trim();
                    intent.putExtra("TNO", number);
                    name = getTrainName(number);
                    intent.putExtra("TNAME", name);
                    startActivity(intent);
                }
            });
            DateFormat df;
            df = new SimpleDateFormat("dd-MMM-yyyy");
            shareButton = (ImageView) findViewById(R.id.shareData);
            ImageView logo = (ImageView) findViewById(R.id.imageVi);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Calendar c = Calendar.getInstance();
            dateText = df.format(c.getTime());
            String weekdays[] = {
                    "SUNDAY",
                    "MONDAY",
                    "TUESDAY",
                    "WEDNESDAY",
                    "THURSDAY",
                    "FRIDAY",
                    "SATURDAY"
            };
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // indexes this Sunday-first array. For example, Monday is 2 and maps to index 1,
            // "MONDAY".
            dayName = weekdays[c.get(Calendar.DAY_OF_WEEK) - 1];

            backButton = (ImageView) findViewById(R.id.imageView1);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PNR_ScheduleResult.this.finish();

                }
            });
            coachGrid = (WrappedGridView) findViewById(R.id.grid_coachtype);
            trainNumberView = (TextView) findViewById(R.id.trainnumber);
            fromToView = (TextView) findViewById(R.id.fromto);
            classView = (TextView) findViewById(R.id.Cla);
            runOnView = (TextView) findViewById(R.id.runon);
            stopsView = (TextView) findViewById(R.id.stop);
            source = getIntent().getStringExtra("src");
            destination = getIntent().getStringExtra("dest");
            classCode = getIntent().getStringExtra("cls");
            trainName = getIntent().getStringExtra("trainname");
            daysOfWeek = getIntent().getStringExtra("days");
            title = getIntent().getStringExtra("title");
            classes = getIntent().getStringExtra("classes");
            sourceName = getIntent().getStringExtra("src_name");
            destName = getIntent().getStringExtra("dest_name");
            trainNumber = getIntent().getStringExtra("Tnum");
            routeTable = (TableLayout) findViewById(R.id.Tableroute);
            // The header shows the combined "namenumber" extra as it is. The separate train name
            // extra is used only in infoText and for the coach lookup.
            trainNumberView.setText(getIntent().getStringExtra("namenumber"));
            classView.setText(classes);
            fromToView.setText(sourceName + " To " + destName);
            infoText = "\nTrain :" + getIntent().getStringExtra("trainname");
            infoText += "\nClasses: " + getIntent().getStringExtra("classes");
            StringBuilder builder = new StringBuilder();
            // Day letters are Monday first to match the order of the daysOfWeek mask. The two
            // duplicated letters for Tuesday/Thursday and Saturday/Sunday are told apart only by
            // their position.
            String daysName[] = new String[]{"M", "T", "W", "T", "F", "S", "S"};
            // Two spaces put between the coloured day letters.
            char[] char_array = new char[2];
            Arrays.fill(char_array, ' ');
            for (int i = 0; i < 7; i++) {
                // Each mask digit picks green for running days and red for others. For example,
                // the mask "1010100" shows M, W and F in green and the rest in red. A digit other
                // than 1 counts as not running.
                if (Integer.parseInt(new Character(daysOfWeek.charAt(i)).toString()) == 1) {
                    builder.append("<font color=\"#4C9161\">" + daysName[i].toString() + "</font>");
                    builder.append(new String(char_array));
                } else {
                    builder.append("<font color=\"#B63A4B\">" + daysName[i].toString() + "</font>");
                    builder.append(new String(char_array));
                }
            }
            String build = builder.toString();

            runOnView.setText(Html.fromHtml(build));
            StringBuilder daysString = new StringBuilder();
            daysString.setLength(0);
            String plainString = "";
            // Three-letter names in the same Monday-first order. Only running days go into
            // plainString, so the mask "1010100" gives "MON WED FRI " with a trailing space.
            String daysName2[] = new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
            for (int i = 0; i < 7; i++) {
                if (Integer.parseInt(new Character(daysOfWeek.charAt(i)).toString()) == 1) {
                    daysString.append("<font color=\"#4C9161\">" + daysName2[i].toString() + "</font>");
                    daysString.append(new String(" "));
                    plainString += daysName2[i].toString() + " ";
                } else {
                    daysString.append("<font color=\"#B63A4B\">" + daysName2[i].toString() + "</font>");
                    daysString.append(new String(" "));
                }
            }
            // When no day is set, this line is just "Runs On: " with nothing after it.
            runsOnText = "Runs On: " + plainString;

            infoText += "\n" + runsOnText;
            infoText += "\n\nResult: ";


            // Both downloads are started here. On current platform versions, execute() runs
            // AsyncTasks one after another on one background thread, so the coach request begins
            // only after the schedule download ends.
            new ScheduleTask().execute();
            new CoachPositionTask().execute(trainName);
        } catch (Exception ce) {
            ce.printStackTrace();
            PNR_ScheduleResult.this.finish();
        }
    }

    /**
     * Downloads and shows the coach order for the train. The background step leaves coachPosition
     * null on any failure, and onPostExecute then skips the grid entirely.
     */
    class CoachPositionTask extends AsyncTask {
        String coachPosition;

        @Override
        protected Object doInBackground(Object... objects) {
            try {
                // Expects the train name as the single argument. For example, "Some Express/12345"
                // splits on "/" and keeps the last part, "12345". A value without a slash is used
                // whole.
                String trNum = objects[0].toString().trim();
                Pattern pTrainNum = Pattern.compile("/");
                String[] trianNumParts = pTrainNum.split(trNum);
                String trNumber = trianNumParts[trianNumParts.length - 1].trim();
                String urlString = "http://apps.railservice.example/WebService1.asmx/A3Coachpostion?trNumber=" + URLEncoder.encode(trNumber, "UTF-8");
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(urlString);
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                String responseText = EntityUtils.toString(entity);
                // Strips the fixed JSON wrapper text from both ends and turns '^' into ';', so a
                // single split on ';' separates the records.
                responseText = responseText.replace("[{\"coach\":\"", "").replace("\"}]", "").replace('^', ';');
                Pattern p = Pattern.compile(";");
                String records[] = p.split(responseText);
                Pattern p1 = Pattern.compile("~");
                // Only the second record is read. If the reply has fewer records, or that record
                // has fewer than 60 '~' fields, the index throws and is caught, leaving
                // coachPosition null.
                String[] coachFields = p1.split(records[1]);
                coachPosition = coachFields[59];
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // coachPosition holds ':'-separated coach entries, each made of ','-separated
                // parts. Part 1 is the coach name and part 2 the raw type code. For example, the
                // entry "x,S1,WGSCN" adds "S1" and "SL".
                if (coachPosition != null) {
                    Pattern p = Pattern.compile(":");
                    String[] coachesSpliStr = p.split(coachPosition);
                    ArrayList<SerializableBase> scs = new ArrayList<SerializableBase>();
                    for (int i = 0; i < coachesSpliStr.length; i++) {
                        SerializableBase sc = new SerializableBase();
                        Pattern p2 = Pattern.compile(",");
                        String[] coachSplitStr = p2.split(coachesSpliStr[i]);
                        // An entry with fewer than three comma parts throws here. The catch below
                        // then closes the whole screen, not just the grid.
                        coachNames.add(coachSplitStr[1]);
                        String s = normalizeClassCode(coachSplitStr[2]);
                        coachCodes.add(s);
                        // scs holds one empty SerializableBase per entry, and only its size is
                        // used to decide whether the grid is shown.
                        scs.add(sc);
                    }
                    // The adapter and the note view are set only when at least one coach was
                    // parsed. Splitting a non-empty string always gives at least one entry.
                    if (scs.size() > 0) {
                        coachGrid.setAdapter(new CoachTypeAdapter(getApplicationContext(), coachNames, coachCodes));
                        TextView tv = (TextView) findViewById(R.id.tv_note);
                        tv.setVisibility(View.VISIBLE);

                    }
                    System.out.print(coachesSpliStr);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PNR_ScheduleResult.this.finish();
            }
        }
    }

    /**
     * Downloads the schedule for the "TrainID" extra, then fills routeTable with one row per stop.
     * A null return from doInBackground marks a failed download, which onPostExecute shows as a
     * busy message.
     */
    class ScheduleTask extends AsyncTask {
        String responseText = "";
        ProgressDialog pd;

        @Override
        protected String doInBackground(Object... params) {
            HttpURLConnection urlConnection = null;
            try {
                // A missing TrainID extra throws on trim, which makes the result null the same way
                // a network error does.
                trainId = getIntent().getStringExtra("TrainID").trim().toString();
                String urlString = "http://apps.railservice.example/WebService1.asmx/getschedule?trinid=" + URLEncoder.encode(trainId.trim(), "UTF-8");
                URL url = new URL(urlString.trim());
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 15 seconds, so the blocking progress
                // dialog cannot stay up with no end.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                // Rebuilds the body line by line with '\n' after each line. The parser below
                // splits on '^' and '~' only, so these newlines stay inside fields until each
                // field is trimmed.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + '\n');
                }
                reader.close();
                responseText = sb.toString();
            } catch (Exception en) {
                en.printStackTrace();
                // Null, not an empty string, is what onPostExecute checks to tell a failure apart
                // from an empty schedule.
                responseText = null;
            } finally {
                // Disconnecting also closes the response stream, after a failed read too.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(o);
            // The dialog is dismissed before parsing starts, so a parse exception that closes the
            // screen does not leave it showing.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (result != null) {

                    stops = new ArrayList<RescheduleInfo>();
                    if (stops.size() > 0) {
                        stops.clear();
                    }

                    // LITERAL is needed because '^' on its own is a regex anchor and would not
                    // split anything.
                    Pattern patternRow = Pattern.compile("^", Pattern.LITERAL);
                    Pattern patternFields = Pattern.compile("~", Pattern.LITERAL);
                    // "~RL~" is removed from the whole reply before splitting, so those markers
                    // never show up as extra fields.
                    result = result.replace("~RL~", "");
                    String[] stopsList = patternRow.split(result);
                    StringBuilder sb = new StringBuilder();
                    if (stopsList.length > 0) {
                        // Starts at 1 because the text before the first '^' is not a stop record.
                        for (int i = 1; i < stopsList.length; i++) {
                            String[] fields = patternFields.split(stopsList[i].trim().toString());
                            if (fields.length > 0) {
                                // A row can hold one or more fixed-width records, 16 or 13 fields
                                // long, and j moves by that width. For example, a 32-field row is
                                // not split further, because only lengths of exactly 16 or 13
                                // advance j. With any other length, one record is read and the
                                // loop stops.
                                for (int j = 0; j < fields.length; ) {
                                    RescheduleInfo info = new RescheduleInfo();
                                    // Fields are stored by position, not by what the setter names
                                    // suggest: field 1 goes to setTrainName, field 2 to
                                    // setTrainNumber, field 4 to both setDate and setStatus, field
                                    // 5 to setSourceCode and field 3 to setDestCode. A record with
                                    // fewer than six fields throws here.
                                    info.setTrainName(fields[j + 1].trim().toString());
                                    info.setTrainNumber(fields[j + 2].trim().toString());
                                    info.setDate(fields[j + 4].trim().toString());
                                    info.setStatus(fields[j + 4].trim().toString());
                                    info.setSourceCode(fields[j + 5].trim().toString());
                                    info.setDestCode(fields[j + 3].trim().toString());
                                    stops.add(info);
                                    if (fields.length == 16) {
                                        j += 16;
                                    } else if (fields.length == 13) {
                                        j += 13;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        // Builds four cells per stop in the order station, arrival, departure,
                        // distance. The table is only appended to, so rows are added to whatever
                        // routeTable already holds.
                        for (int i = 0; i < stops.size(); i++) {
                            TableRow trow = new TableRow(PNR_ScheduleResult.this);
                            TextView tname = new TextView(PNR_ScheduleResult.this);
                            tname.setTextColor(Color.BLACK);
                            tname.setGravity(Gravity.START);
                            tname.setTextSize(13);
                            tname.setPadding(0, 0, 0, 5);
                            TextView arrival = new TextView(PNR_ScheduleResult.this);
                            arrival.setGravity(Gravity.CENTER);
                            arrival.setTextColor(Color.BLACK);
                            TextView distance = new TextView(PNR_ScheduleResult.this);
                            distance.setGravity(Gravity.CENTER);
                            distance.setTextColor(Color.BLACK);
                            TextView departure = new TextView(PNR_ScheduleResult.this);
                            departure.setGravity(Gravity.CENTER);
                            departure.setTextColor(Color.BLACK);
                            // These use stops' first and last entries, so each pass of the loop
                            // writes the same values again.
                            firstStationName = stops.get(0).getTrainName();
                            firstStationCode = stops.get(0).getTrainNumber();
                            lastStationName = stops.get(stops.size() - 1).getTrainName();
                            lastStationCode = stops.get(stops.size() - 1).getTrainNumber();
                            tname.setText(stops.get(i).getTrainNumber());
                            // The first stop shows its arrival cell without the "A:" prefix, and
                            // the last stop shows its departure cell without the "D:" prefix. For
                            // example, with three stops, only the middle row has both prefixes.
                            if (i == 0) {
                                arrival.setText(stops.get(i).getDestCode());
                            } else {
                                arrival.setText("A:" + stops.get(i).getDestCode());
                            }
                            distance.setText(stops.get(i).getSourceCode() + " KM");
                            if (i == stops.size() - 1) {
                                departure.setText(stops.get(i).getDate());
                            } else {
                                departure.setText("D:" + stops.get(i).getDate());
                            }
                            trow.addView(tname);
                            trow.addView(arrival);
                            trow.addView(departure);
                            trow.addView(distance);
                            // An empty ImageView is added after each row as a separator between
                            // stop rows.
                            ImageView seprator = new ImageView(PNR_ScheduleResult.this);
                            routeTable.addView(trow);
                            routeTable.addView(seprator);
                            //Import Stations data to build result String
                            resultText
                                    += "\n\n" + tname.getText().toString() + "  " + arrival.getText().toString() + "    " + departure.getText().toString() + "    " + distance.getText().toString();

                        }


                    }
                    // The stop count is shown even when no record parsed, which gives "0 Stops".
                    int stops_size = stops.size();
                    stopsView.setText(String.valueOf(stops_size) + " Stops");
                } else {
                    // Reached only when the download failed and doInBackground returned null.
                    stopsView.setText("Server Busy Please Try Again");
                }
                // Both splits run after every reply, including a failed download. A null
                // "trainname" or "classes" extra throws here, and the catch closes the screen.
                String trNames[] = trainName.split("/");
                String clsPrtsStrials[] = classes.split(" ");
                String clsDispName = classes;
                if (clsPrtsStrials != null) {
                    String lastClsName = clsPrtsStrials[clsPrtsStrials.length - 1];
                }

            } catch (Exception ce2) {
                ce2.printStackTrace();
                PNR_ScheduleResult.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PNR_ScheduleResult.this);
            pd.setMessage("Please Wait While Retrieving data From Server.");
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it,
            // which takes at most about the two 15-second timeouts.
            pd.setCancelable(false);
            pd.show();
        }
    }

}
