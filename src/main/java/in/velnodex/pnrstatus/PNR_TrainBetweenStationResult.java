/*
 * Shows the trains that run between two stations. onCreate reads the station codes, names, date
 * and day from the launching intent, sets up banner and interstitial ads, and starts
 * FetchTrainsTask. The task clears the shared trains list and downloads a '^'-separated list of
 * '~'-separated train records over HTTP on a background thread. It turns each record into a
 * TrainRecord, then on the main thread sorts the list, binds it to the ListView and shows either
 * the count or an error text. Tapping a row opens a dialog that starts the schedule or
 * seat-availability screen, passing record values and station names looked up in the local
 * stations table.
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
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataExtraClass.RecordComparator;
import in.velnodex.pnrstatus.DataExtraClass.TrainRecord;
import in.velnodex.pnrstatus.adapters.OnlineDataAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Route extras and view references are kept as fields so the background task, its callbacks and
 * the row click handlers can all reach them.
 */
public class PNR_TrainBetweenStationResult extends Activity {

    String response, trainInfo;
    /**
     * Holds the fields of the record most recently parsed in doInBackground; it is overwritten for
     * every record.
     */
    String[] fields;
    /**
     * Order matches the nine class flags in record field 21: a '1' at index i means classCodes[i]
     * is offered.
     */
    private String[] classCodes = { "1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E", "2H" };
    /**
     * Monday-first labels for the seven run-day flags in record field 13; Tuesday/Thursday and
     * Saturday/Sunday share a letter.
     */
    private String[] weekDays = { "M", "T", "W", "T", "F", "S", "S" };

    String token,srcCode,travelDate,destCode,fromName,toName,days,srcName,destName;
    ListView trainList;
    TextView totalText,routeText,dateText,noTrainsText;
    ImageView backButton;
    Dialog seatDialog;
    /**
     * Shared list: cleared and filled by the background task, sorted and shown in onPostExecute,
     * and replaced wholesale by onActivityResult.
     */
    ArrayList<TrainRecord> trains=new ArrayList<TrainRecord>();
    private ArrayList<String> srcStations = null;
    private ArrayList<String> destStations = null;
    public ArrayList<String> stationList=null;
    private InterstitialAd interstitialAd;

    /**
     * Maps a station code to its name from the local stations table, matching on the trimmed code.
     * With several matching rows the last one wins; with none the code comes back unchanged and
     * untrimmed. A null code throws before the query. It opens and closes its own database handle
     * on each call, and it is called from both the background task and the row click handlers.
     */
    public String lookupStationName(String code) {

        StationDatabaseHelper dbHelper = new StationDatabaseHelper(this);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        String query="select name from stations where code=?";
        Cursor cursor = db.rawQuery(query, new String[] { code.trim() });
        int cnt= cursor.getCount();
        if(cnt>0){
            while(cursor.moveToNext()){
                code=cursor.getString(0);
            }
        }
        cursor.close();
        db.close();
        return code;
    }

    @Override
    protected void onActivityResult(int arg0,int result, Intent data1) {
        super.onActivityResult(arg0, result, data1);

        // Only request code 1 with RESULT_OK is handled; any other result leaves the list as it
        // is.
        if(arg0==1){

            if(result==RESULT_OK){
                try{
                    if(data1!=null){
                        String msg=data1.getStringExtra("msg");
                        // The msg extra is compared case-insensitively with a fixed value; a
                        // missing msg throws, and the catch turns that into the busy text. On a
                        // match the list sent back under "list" replaces the current one without
                        // sorting, and the count is refreshed.
                        if(msg.equalsIgnoreCase("milgaya")){
                            trains=(ArrayList<TrainRecord>)data1.getSerializableExtra("list");
                            trainList.setAdapter(new OnlineDataAdapter(getApplicationContext(), trains));
                            String trainCount=String.valueOf(trains.size());
                            totalText.setText("Total "+trainCount+" Trains");
                        }
                        else{
                            totalText.setText("Server Busy Please Try Again");
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    totalText.setText("Server Busy Please Try Again");
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity before the interstitial is shown.
        super.onBackPressed();

        // Both branches switch adState to OFF, so the interstitial shows at most once until
        // adState is set to ON again. Unless launchCount is 2, adFlag is also set to "1", which
        // arms the rating-broadcast check in the next onCreate.
        if(interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON")){
            if(AppState.launchCount == 2 ){
                AppState.adState = "OFF";
                interstitialAd.show();
            }
            else{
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
        setContentView(R.layout.activity_pnr__train_between_station_result);
        try{
            seatDialog = new Dialog(PNR_TrainBetweenStationResult.this);

            // Setting adFlag to "2" consumes the "1", so the check below runs once per arming.
            // While rateFlag contains "no", a broadcast goes to MyReceiver2 and launchCount rises.
            // For example, launchCount 0, 1 and 2 each send one broadcast; at 3, rateFlag becomes
            // "yes", and that stops later checks because "yes" does not contain "no".
            if(AppState.adFlag.contains("1")){
                AppState.adFlag = "2";

                if(AppState.rateFlag.contains("no")){
                    if(AppState.launchCount <=2){
                        Intent intent = new Intent();
                        intent.setAction("my.action.string");
                        intent.setComponent(new ComponentName(this.getPackageName(),
                                "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
                        getApplicationContext().sendBroadcast(intent);
                        AppState.rateFlag = "no";
                        AppState.launchCount++;
                    }
                    else{
                        AppState.rateFlag = "yes";
                    }
                }
            }

            interstitialAd = new InterstitialAd(PNR_TrainBetweenStationResult.this);
            // The interstitial gets an ad unit and is loaded only while adState is ON; otherwise
            // it never loads, so onBackPressed does not show it.
            if(AppState.adState.toString().trim().equalsIgnoreCase("ON")){
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                AdRequest interstitailRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(interstitailRequest);
            }

            // The banner is created in code, added to the aadlayout1 container and loaded on every
            // creation, whatever adState is.
            AdView adView = new AdView(PNR_TrainBetweenStationResult.this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            LinearLayout layout=(LinearLayout)findViewById(R.id.aadlayout1);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            srcStations = new ArrayList<String>();
            destStations = new ArrayList<String>();
            stationList=new ArrayList<String>();

            // The two launch paths use different extra names. With a token extra, srccode,
            // desticode, from, to and currentdays are read; without one, sur, des, srcname,
            // desname and day are read. The date comes from "date" in both cases.
            token=getIntent().getStringExtra("token");
            if(token!=null){
                srcCode=getIntent().getStringExtra("srccode");
                travelDate=getIntent().getStringExtra("date");
                destCode=getIntent().getStringExtra("desticode");
                fromName=getIntent().getStringExtra("from");
                toName=getIntent().getStringExtra("to");
                days=getIntent().getStringExtra("currentdays");
            }
            else{
                srcCode=getIntent().getStringExtra("sur");
                travelDate=getIntent().getStringExtra("date");
                destCode=getIntent().getStringExtra("des");
                fromName=getIntent().getStringExtra("srcname");
                toName=getIntent().getStringExtra("desname");
                days=getIntent().getStringExtra("day");
            }
              // execute runs onPreExecute at once, but onPostExecute and the task's runOnUiThread
              // block run on the main thread only after onCreate returns, so the views looked up
              // below are set by then.
              new FetchTrainsTask().execute();

            trainList=(ListView)findViewById(R.id.listView1);
            backButton=(ImageView)findViewById(R.id.imageView1);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });


            noTrainsText=(TextView)findViewById(R.id.TextView_no_trn_msg);
            routeText = (TextView)findViewById(R.id.fromto);
            routeText.setText(fromName + " TO " + toName);

            dateText=(TextView)findViewById(R.id.dateorday);
            dateText.setText(travelDate + " ( " + days + " )");
            totalText=(TextView) findViewById(R.id.listsize);

            // Each row's tag holds its TrainRecord. The seat dialog is one instance reused for
            // every tap: its content and button listeners are set again on each click.
            trainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, final View v,
                                        int arg2, long arg3) {
                    final TrainRecord record=(TrainRecord)v.getTag();
                    final TextView trainIdView = (TextView)v.findViewById(R.id.trainid);
                    final String trainId = trainIdView.getText().toString();
                    final TextView trainNameView = (TextView)v.findViewById(R.id.trainname);
                    // Tnum below takes nameParts[1], so the displayed train name must contain a
                    // '/' or the schedule button throws.
                    final String[] nameParts=trainNameView.getText().toString().split("/");
                    seatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    seatDialog.setContentView(R.layout.dilaogseatselect);
                    seatDialog.show();
                    Button sche=(Button)seatDialog.findViewById(R.id.sche);
                    Button seat=(Button)seatDialog.findViewById(R.id.seat);
                    sche.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View arg0) {
                            seatDialog.dismiss();
                            // In both buttons, getDate and getFromStation supply the source and
                            // destination station codes, which are also turned into names through
                            // lookupStationName, and getBerth supplies the days value.
                            Intent intent=new Intent(PNR_TrainBetweenStationResult.this, PNR_ScheduleResult.class);

                            intent.putExtra("title","Train Between Station Result");
                            intent.putExtra("TrainID", trainId.trim().toString());
                            intent.putExtra("cls", record.status.trim());
                            intent.putExtra("Tnum", nameParts[1]);
                            intent.putExtra("src",record.getDate());
                            intent.putExtra("dest", record.getFromStation());
                            intent.putExtra("src_name", lookupStationName(record.getDate()));
                            intent.putExtra("dest_name", lookupStationName(record.getFromStation()));
                            intent.putExtra("trainname", trainNameView.getText().toString());
                            intent.putExtra("days", record.getBerth());
                            intent.putExtra("classes",((TextView)v.findViewById(R.id.cls)).getText().toString().toString());
                            intent.putExtra("namenumber",((TextView)v.findViewById(R.id.trainname)).getText().toString().toString());
                            startActivity(intent);
                        }});
                    seat.setOnClickListener(new Button.OnClickListener(){

                        @Override
                        public void onClick(View arg0) {
                            Intent intent=new Intent(PNR_TrainBetweenStationResult.this, SEAT_AVAILABILITY_train_schedule.class);
                            String clss=record.status.trim();
                            // The class text is reduced to space-separated codes; for example,
                            // "Class: 1A,SL" becomes " 1A SL".
                            intent.putExtra("classes",((TextView)v.findViewById(R.id.cls)).getText().toString().replace("Class:", "").replace(",", " "));
                            intent.putExtra("cls", clss);
                            intent.putExtra("days", record.getBerth());
                            intent.putExtra("Train", ((TextView)v.findViewById(R.id.trainname)).getText().toString());
                            intent.putExtra("source_code", record.getDate());
                            intent.putExtra("dest_code", record.getFromStation());
                            intent.putExtra("source_name",lookupStationName( record.getDate()));
                            intent.putExtra("dest_name", lookupStationName(record.getFromStation()));
                            intent.putExtra("id", trainId.trim().toString());
                            startActivity(intent);
                        }});
                }
            });

        }
        catch (Exception e){
            // Any failure while building the screen ends the activity rather than leaving it half
            // built.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Fetching and parsing run off the main thread. The result string is null on success or when
     * there are no trains, or an error text shown in place of the count.
     */
    class FetchTrainsTask extends AsyncTask<String,Void,String>{
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PNR_TrainBetweenStationResult.this);
            progressDialog.setMessage("Please Wait While Retrieving Train Between Stations");
            // The user cannot dismiss the dialog; it is closed in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Rows appear in RecordComparator order. After an error the list is empty or holds
                // only the records parsed before the failure.
                Collections.sort(trains, new RecordComparator());
                System.out.println(trains);
                trainList.setAdapter(new OnlineDataAdapter(
                        getApplicationContext(), trains));
                trainList.setFocusable(false);
                String trainCount=String.valueOf(trains.size());
                // A non-null result is an error text shown in place of the count. A null result
                // shows, for example, "Total 12 Trains" for twelve records, or "Total 0 Trains"
                // after the no-trains case.
                totalText.setText(result != null ? result : "Total "+trainCount+" Trains");


            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Clearing first means parsing always starts from an empty list.
                trains.clear();
                // A null source or destination code throws here, and the catch below turns that
                // into the busy text.
                srcName= lookupStationName(srcCode);
                destName=lookupStationName(destCode);

                int i;

                // The query carries the trimmed source and destination codes.
                String trainListUrl = "http://api.railinfo.example/WebService1.asmx/GettrainlistNew?fromstation="+srcCode.trim()+"&tostation="+destCode.trim();
                URL url = new URL(trainListUrl.trim());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // A connect or read timeout throws into the outer catch. The list stays empty and
                // the task returns the busy text, shown in place of the count.
                urlConnection.setConnectTimeout(15000); //set the timeout to 15 seconds
                urlConnection.setReadTimeout(15000);
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // A newline is added back after each line, so line breaks in the body stay
                    // inside the record and field text.
                    sb.append(line).append('\n');
                }
                response = sb.toString();


                // A body containing this phrase means there are no direct trains. The message is
                // posted to the main thread and null is returned, so the count reads "Total 0
                // Trains" beside it.
                if(response.contains("No direct trains found")){
                    //handle error case


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noTrainsText.setText("No direct trains found.");
                            noTrainsText.setVisibility(View.VISIBLE);
                        }
                    });


                    return null;
                }


                // '^' splits the body into records, and starting the loop at 1 skips the piece
                // before the first '^'. For example, "x^A^B" yields records A and B.
                Pattern valueSplitter = Pattern.compile("^", Pattern.LITERAL);
                String[] recordTexts = valueSplitter.split(response);
                for (i = 1; i < recordTexts.length; i++) {
                    valueSplitter = Pattern.compile("~", Pattern.LITERAL);
                    // Each record needs at least 34 '~'-separated fields (index 33 is read). A
                    // shorter one throws and ends parsing, but records already added stay in the
                    // list, with the busy text in place of the count.
                    fields = valueSplitter.split(recordTexts[i]);

                    TrainRecord record = new TrainRecord();
                    record.setTrainNo(fields[0]);
                    record.setTrainName(fields[1]);
                    record.setDate(fields[7]);
                    record.setFromStation(fields[9]);
                    record.setToStation(fields[10]);
                    record.setClassCode(fields[11]);
                    record.setFare(fields[12]);
                    record.setBerth(fields[13]);
                    record.setStatus(fields[21]);
                    record.setPassengerName(fields[2]);
                    record.setSeat(fields[4]);
                    record.setBookingStatus(fields[33]);

                    trains.add(record);

                    StringBuilder periodicity = new StringBuilder();
                    periodicity.setLength(0);
                    String weekArray = "";
                    // The first seven characters of field 13 are run-day flags, Monday first. Each
                    // must be a digit, and there must be seven of them, or the loop throws. For
                    // example, "1010101" gives weekArray "M W F S ".
                    for (int c = 0; c < 7; c++) {
                        if (Integer.parseInt((new Character(fields[13].charAt(c))).toString()) == 1) {
                            periodicity.append("<font color=\"#4C9161\">"
                                    + weekDays[c].toString() + "</font>");
                            periodicity.append(new String(" "));
                            weekArray += weekDays[c].toString() + " ";
                        } else {
                            periodicity.append("<font color=\"#B63A4B\">"
                                    + weekDays[c].toString() + "</font>");
                            periodicity.append(new String(" "));
                        }
                    }

                    StringBuilder matchClass = new StringBuilder();

                    matchClass.setLength(0);

                    // Field 21 must have at least 9 characters, or charAt throws. Flags at indices
                    // 0-8 map onto classCodes. E.g. "110001001" gives "1A 2A SL 2H ".
                    Character classFlags[] = new Character[9];

                    for (int l = 0; l < 9; l++) {
                        classFlags[l] = new Character(fields[21].charAt(l));
                    }

                    for (int z = 0; z < classFlags.length; z++) {
                        if (Integer.parseInt((classFlags[z]).toString()) == 1) {
                            matchClass
                                    .append(classCodes[z]);
                            matchClass.append(" ");
                        }
                    }

                    trainInfo = trainInfo + "Train: " + fields[0] + " ("
                            + fields[1] + ")";
                    trainInfo = trainInfo + "\n[" + fields[7] + "]:"
                            + fields[10] + "  TO  ["
                            + fields[9] + "]:"
                            + fields[11];
                    trainInfo = trainInfo + "\nAvail Classes: " +matchClass.toString();
                    trainInfo = trainInfo + "\nRuns On: " + weekArray;
                    trainInfo = trainInfo + "\n\n";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This text is also returned for a malformed day or class flag.
                return "Server Busy Please Try Again";
            }
            return null;
        }
    }
}
