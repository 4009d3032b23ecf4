/*
 * Shows the stop-by-stop schedule of one train, built from extras on the launching Intent. From
 * and to station codes are turned into names through the local stations table. A 9-character class
 * string and a 7-character running-day string are turned into text. Each stop becomes one row of a
 * TableLayout. onCreate also sets up a banner ad and an interstitial ad, and may send a broadcast,
 * all steered by shared AppState flags that onBackPressed changes again. Any exception during
 * setup prints its stack trace and closes the screen.
 */
package in.velnodex.pnrstatus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class TrainLocalsheduleClass extends Activity {

    /**
     * The five lists are parallel: index i in each one describes the same stop. onCreate replaces
     * them with the lists carried in the Intent.
     */
    ArrayList<String> Stationname = new ArrayList<String>();
    ArrayList<String>  Stationcode= new ArrayList<String>();
    ArrayList<String> ArrivalTime = new ArrayList<String>();
    ArrayList<String> DepartureTime = new ArrayList<String>();
    ArrayList<String> Distance= new ArrayList<String>();
    TableLayout tableroute;
    TextView txt_trainnumber,txt_classlist,txt_rundaylist,txt_stoppage,txt_toforom;
    ImageView imageView_back;
    String trainn_number,class_list,rundaylist;
    String date,dayofweek;
    /**
     * The order matches the positions in the "cls" flag string, so a '1' at position j lists
     * classnameArray[j].
     */
    private String[] classnameArray={"1A","2A","3A","CC","FC","SL","2S","3E","2H"};
    private InterstitialAd interstitialAd;

    // Looks up the station name for a code; falls back to the code itself
    public  String getStationName(String code)
    {String stationName="";
        // A helper and database are opened and closed on every call. A null code throws
        // NullPointerException at trim(), which onCreate's catch turns into finish().
        StationDatabaseHelper dbh=new StationDatabaseHelper(TrainLocalsheduleClass.this);
        SQLiteDatabase db=dbh.getReadableDatabase();
        Cursor cursor=db.rawQuery("select name from stations where code=?",new String[]{code.trim()});
        // When several rows match, the loop leaves the last name found.
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                stationName = cursor.getString(0);
            }
        }
        else
        {
            // The untrimmed code is returned when no row matches, so an unknown code is still
            // shown.
            stationName=code;}
        // The cursor, database and helper are each closed before returning.
        cursor.close();
        db.close();
        dbh.close();
        return stationName;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad shows only when it has loaded and adState is "ON". Both branches set adState to
        // "OFF", so later back presses skip the ad while that state lasts. When launchCount is not
        // 2, adFlag also becomes "1", which lets the next onCreate enter the broadcast block.
        if(interstitialAd.isLoaded() && AppState.adState.toString().trim().equalsIgnoreCase("ON"))
        {if(AppState.launchCount==2){AppState.adState="OFF";interstitialAd.show();}else{AppState.adState="OFF";AppState.adFlag="1";interstitialAd.show();}}


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_train_localshedule_class);

         /*******************************Ad******************************************/
        try{
            // adFlag is set to "2" straight away, so this block runs again only after
            // onBackPressed resets it to "1".
            if(AppState.adFlag.contains("1"))
            {AppState.adFlag="2";
                // While rateFlag is "no" and launchCount is at most 2, the broadcast is sent and
                // the count goes up. For example, at 2 it sends and becomes 3, and the next pass
                // sets rateFlag to "yes", which stops further sends.
                if(AppState.rateFlag.contains("no"))
                {if(AppState.launchCount<=2)
                {Intent intent = new Intent();
                    intent.setAction("my.action.string");
                    // Setting the component makes the broadcast explicit, so it goes only to that
                    // receiver class in this package.
                    intent.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
                    getApplicationContext().sendBroadcast(intent);

                    AppState.rateFlag="no";
                    AppState.launchCount++;}
                else
                {
                    AppState.rateFlag="yes";

                }
                }



            }

            // The interstitial is always created, even when no ad is requested, so onBackPressed
            // can call isLoaded on it.
            interstitialAd = new InterstitialAd(this);
            if(AppState.adState.toString().trim().equalsIgnoreCase("ON"))
            { interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }



            /*******************************Ad******************************************/

            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            // The banner is added at run time into the aadlayoutview container.
            LinearLayout layout =(LinearLayout)findViewById(R.id.aadlayoutview);
            layout.addView(mAdView);

            AdRequest adRequest_live = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest_live);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            date = dateFormat.format(cal.getTime());
            String[] daynameArray={"SUNDAY","MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY"};
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array. For
            // example, Wednesday is 4, which gives index 3, "WEDNESDAY".
            dayofweek=daynameArray[cal.get(Calendar.DAY_OF_WEEK)-1];

            imageView_back=(ImageView)findViewById(R.id.imageView1);
            imageView_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //element initialization
            tableroute = (TableLayout) findViewById(R.id.Tableroute);
            txt_trainnumber=(TextView)findViewById(R.id.trainnumber);
            txt_toforom=(TextView)findViewById(R.id.fromto);
            txt_classlist=(TextView)findViewById(R.id.Cla);
            txt_rundaylist=(TextView)findViewById(R.id.runon);
            txt_stoppage=(TextView)findViewById(R.id.stop);
            //get data from intent
            class_list=getIntent().getStringExtra("cls");

            //setting all values
            txt_toforom.setText(getStationName(getIntent().getStringExtra("train_frm"))+" To "+getStationName(getIntent().getStringExtra("train_to")));
            txt_trainnumber.setText(getIntent().getStringExtra("trainnamenumber"));
            rundaylist=getIntent().getStringExtra("day123");



            //class show data
            StringBuilder sb = new StringBuilder();
            // class_list needs at least 9 digit characters; a shorter string or a non-digit throws
            // and closes the screen. For example, "101000000" shows "Class:1A,3A,", trailing comma
            // included.
            Character[]  classFlags=new Character[9];
            for(int i=0;i<9;i++)
            {classFlags[i]= new Character(class_list.charAt(i));}

            for(int j=0;j<classFlags.length;j++)
            {if(Integer.parseInt(classFlags[j].toString())==1)
            {sb.append(classnameArray[j]);sb.append(",");}}
            txt_classlist.setText("Class:"+sb.toString());

            //runon list show data
            StringBuilder runDaysHtml = new StringBuilder();
            // The day string starts at Monday. For example, "1111100" draws M T W T F in green and
            // S S in red, each letter followed by two spaces.
            String[] arrDay={"M","T","W","T","F","S","S"};
            char[] repeat = new char[2];
            Arrays.fill( repeat, ' ' );
            for(int k=0;k<7;k++)
            {
                if(Integer.parseInt(new Character(rundaylist.charAt(k)).toString())==1)
                {
                    runDaysHtml.append("<font color=\"#4C9161\">"+arrDay[k]+"</font>");
                    runDaysHtml.append(new String(repeat));}
                else
                {
                    runDaysHtml.append("<font color=\"#B63A4B\">"+arrDay[k]+"</font>");
                    runDaysHtml.append(new String(repeat));
                }

            }

            // Html.fromHtml turns the font tags into colored spans.
            txt_rundaylist.setText(Html.fromHtml(runDaysHtml.toString()));


            //get data of all stop details
            trainn_number= getIntent().getStringExtra("trainnamenumber");
            // The casts are unchecked. Each of the other lists must hold at least
            // Stationname.size() entries, or get(i) throws.
            Stationname =(ArrayList<String>)getIntent().getSerializableExtra("Stn_name");
            Stationcode =(ArrayList<String> )getIntent().getSerializableExtra("Stn_code");
            ArrivalTime =(ArrayList<String> )getIntent().getSerializableExtra("arr_time");
            DepartureTime =(ArrayList<String> )getIntent().getSerializableExtra("dep_time");
            Distance =(ArrayList<String> )getIntent().getSerializableExtra("km");



            for(int i=0;i<Stationname.size();i++)
            {
                // create row dynamically
                TableRow row = new TableRow(this);
                TextView nameCol = new TextView(this);
                nameCol.setTextColor(Color.BLACK);
                nameCol.setGravity(Gravity.START);
                nameCol.setTextSize(13);
                // The length filter also applies to setText, so station names longer than 10
                // characters are cut to their first 10.
                nameCol.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                nameCol.setPadding(0,0,0,5);
                TextView arrivalCol = new TextView(this);
                arrivalCol.setGravity(Gravity.CENTER);
                arrivalCol.setTextColor(Color.BLACK);
                TextView distanceCol = new TextView(this);
                distanceCol.setGravity(Gravity.CENTER);
                distanceCol.setTextColor(Color.BLACK);
                TextView departureCol = new TextView(this);
                departureCol.setGravity(Gravity.CENTER);
                departureCol.setTextColor(Color.BLACK);
                nameCol.setText(Stationname.get(i));
                // The first stop shows its arrival value without the "A:" prefix.
                if(i==0) {arrivalCol.setText(ArrivalTime.get(i));}else{arrivalCol.setText("A:"+ArrivalTime.get(i));}
                distanceCol.setText(Distance.get(i));
                // Only the stop at DepartureTime's last index drops the "D:" prefix.
                if(i==DepartureTime.size()-1) {departureCol.setText(DepartureTime.get(i));}else{departureCol.setText("D:"+DepartureTime.get(i));}
                // Columns are added as name, arrival, departure, distance, which differs from the
                // order the views were created in.
                row.addView(nameCol);
                row.addView(arrivalCol);
                row.addView(departureCol);
                row.addView(distanceCol);

                tableroute.addView(row);
            }

            // The stop count is the number of station names received.
            txt_stoppage.setText(String.valueOf(Stationname.size())+" Stops");
        }
        catch(Exception e)
        {
            // After any failure the screen closes rather than showing a partly built schedule.
            e.printStackTrace();
            finish();}
    }

}
