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
    private String[] classnameArray={"1A","2A","3A","CC","FC","SL","2S","3E","2H"};
    private InterstitialAd interstitialAd;

    // Looks up the station name for a code; falls back to the code itself
    public  String getStationName(String id)
    {String stnm="";
        StationDatabaseHelper dbh=new StationDatabaseHelper(TrainLocalsheduleClass.this);
        SQLiteDatabase mdb=dbh.getReadableDatabase();
        Cursor cursor=mdb.rawQuery("select name from stations where code=?",new String[]{id.trim()});
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                stnm = cursor.getString(0);
            }
        }
        else
        {
            stnm=id;}
        cursor.close();
        mdb.close();
        dbh.close();
        return stnm;
    }


    @Override
    public void onBackPressed() {
        // The ad is shown after the normal back handling, so the screen closes either way. Setting
        // adState to OFF means a later back press won't show it again.
        super.onBackPressed();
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
            // adFlag changes from "1" to "2" here, so this block runs only once until something
            // sets the flag back to "1".
            if(AppState.adFlag.contains("1"))
            {AppState.adFlag="2";
                if(AppState.rateFlag.contains("no"))
                {if(AppState.launchCount<=2)
                {Intent intent = new Intent();
                    intent.setAction("my.action.string");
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
            LinearLayout layout =(LinearLayout)findViewById(R.id.aadlayoutview);
            layout.addView(mAdView);

            AdRequest adRequest_live = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest_live);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            date = dateFormat.format(cal.getTime());
            String[] daynameArray={"SUNDAY","MONDAY","TUESDAY","WEDNESDAY","THURSDAY","FRIDAY","SATURDAY"};
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index
            // into daynameArray.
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
            // The "cls" extra needs at least 9 characters, each a digit. Otherwise charAt or
            // parseInt throws, and the catch below closes the screen.
            Character[]  c=new Character[9];
            for(int i=0;i<9;i++)
            {c[i]= new Character(class_list.charAt(i));}

            // The flags follow the order of classnameArray. For example, "110000100" gives
            // "1A,2A,2S," with the trailing comma kept.
            for(int j=0;j<c.length;j++)
            {if(Integer.parseInt(c[j].toString())==1)
            {sb.append(classnameArray[j].toString());sb.append(",");}}
            txt_classlist.setText("Class:"+sb.toString());

            //runon list show data
            StringBuilder sr = new StringBuilder();
            // The "day123" extra needs at least 7 digit characters, Monday first. A day flagged 1
            // is drawn green and any other digit red, each followed by two spaces.
            String[] arrDay={"M","T","W","T","F","S","S"};
            char[] repeat = new char[2];
            Arrays.fill( repeat, ' ' );
            for(int k=0;k<7;k++)
            {
                if(Integer.parseInt(new Character(rundaylist.charAt(k)).toString())==1)
                {
                    sr.append("<font color=\"#4C9161\">"+arrDay[k].toString()+"</font>");
                    sr.append(new String(repeat));}
                else
                {
                    sr.append("<font color=\"#B63A4B\">"+arrDay[k].toString()+"</font>");
                    sr.append(new String(repeat));
                }

            }

            txt_rundaylist.setText(Html.fromHtml(sr.toString()));


            //get data of all stop details
            trainn_number= getIntent().getStringExtra("trainnamenumber");
            Stationname =(ArrayList<String>)getIntent().getSerializableExtra("Stn_name");
            Stationcode =(ArrayList<String> )getIntent().getSerializableExtra("Stn_code");
            ArrivalTime =(ArrayList<String> )getIntent().getSerializableExtra("arr_time");
            DepartureTime =(ArrayList<String> )getIntent().getSerializableExtra("dep_time");
            Distance =(ArrayList<String> )getIntent().getSerializableExtra("km");



            // The arrival, departure and distance lists are read at the same index, so each must
            // be at least as long as Stationname.
            for(int i=0;i<Stationname.size();i++)
            {
                // create row dynamically
                TableRow row1 = new TableRow(this);
                TextView col11 = new TextView(this);
                col11.setTextColor(Color.BLACK);
                col11.setGravity(Gravity.START);
                col11.setTextSize(13);
                // TextView applies this filter to setText, so station names are cut to 10
                // characters.
                col11.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                col11.setPadding(0,0,0,5);
                TextView col12 = new TextView(this);
                col12.setGravity(Gravity.CENTER);
                col12.setTextColor(Color.BLACK);
                TextView col13 = new TextView(this);
                col13.setGravity(Gravity.CENTER);
                col13.setTextColor(Color.BLACK);
                TextView col14 = new TextView(this);
                col14.setGravity(Gravity.CENTER);
                col14.setTextColor(Color.BLACK);
                col11.setText(Stationname.get(i));
                // The first stop has no "A:" prefix and the last has no "D:" prefix. These are the
                // origin and terminus entries.
                if(i==0) {col12.setText(ArrivalTime.get(i));}else{col12.setText("A:"+ArrivalTime.get(i));}
                col13.setText(Distance.get(i));
                if(i==DepartureTime.size()-1) {col14.setText(DepartureTime.get(i));}else{col14.setText("D:"+DepartureTime.get(i));}
                row1.addView(col11);
                row1.addView(col12);
                // The departure column is added before distance, so the columns read name,
                // arrival, departure, km.
                row1.addView(col14);
                row1.addView(col13);

                tableroute.addView(row1);
            }

            txt_stoppage.setText(String.valueOf(Stationname.size())+" Stops");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Any missing extra or malformed flag string ends up here and closes the activity
            // without showing anything.
            finish();}
    }

}
