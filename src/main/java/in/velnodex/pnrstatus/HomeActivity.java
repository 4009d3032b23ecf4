/*
 * Home screen that routes the user to the app's feature screens and runs start-up housekeeping.
 * onCreate sends an explicit broadcast and asks for missing storage and calendar permissions. It
 * then decides whether to offer a data download from the "downloaddata" preference and a probe of
 * the train schedule database, runs migratePnrRecords, loads a banner ad and wires each card to
 * open its screen; any exception in that set-up closes the activity. migratePnrRecords fills seven
 * parallel list fields from one database and writes them into another, calling getStationName and
 * recordExists for each row. Once apiClient connects, onConnected runs checkLocationSettings,
 * which opens the speedometer screen only when location settings already allow high-accuracy
 * updates.
 */
package in.velnodex.pnrstatus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import in.velnodex.pnrstatus.DataBasePackage.PnrDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.TrainScheduleDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own connection listener, so onConnected, onConnectionSuspended and
 * onConnectionFailed all run here for apiClient.
 */
public class HomeActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tappable cards on layout1; onCreate gives each a listener that starts one screen, and that
     * listener, not the view id name, decides which screen opens.
     */
    LinearLayout pnrStatusCard, predictionCard, liveStationCard, trainBetweenCard, spotTrainCard, scheduleCard, rateUsLayout,adLayout,rescheduleCard,
    divertTrainCard,cancelTrainCard,shareCard;

    ImageView slideMenuIcon;
    SharedPreferences prefs;
    /**
     * Copy of the downloaddata preference; the value "1" means the download offer should be shown.
     */
    String downloadFlag;
    LocationRequest locationRequest;


    /**
     * Copies saved PNR rows from the PnrDatabaseHelper database into pnrtable of
     * StationDatabaseHelper, storing station names in place of codes. It runs on every onCreate,
     * and once the source table has been emptied there is nothing left to copy. The source rows are
     * deleted only after every copy has been written, so a failure leaves them for the next start.
     */
    private void migratePnrRecords() {


        // Rows are read from the PnrDatabaseHelper database, and every write goes through separate
        // StationDatabaseHelper instances opened per row.
        PnrDatabaseHelper helper = new PnrDatabaseHelper(HomeActivity.this);
        SQLiteDatabase db = helper.getReadableDatabase();

        String query = "select pnr_number,train_no,train_name," +
                "doj,src,dest,classs from pnrtable";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor.getCount()>0){
            while(cursor.moveToNext()){
                // Each row appends one entry to each of the seven lists, so index i in all of them
                // describes the same PNR; src and dest pass through getStationName, which keeps
                // the code when no name is found.
                pnrNumbers.add(cursor.getString(cursor.getColumnIndex("pnr_number")));
                trainNumbers.add(cursor.getString(cursor.getColumnIndex("train_no")));
                trainNames.add(cursor.getString(cursor.getColumnIndex("train_name")));
                dates.add(cursor.getString(cursor.getColumnIndex("doj")));
                sources.add(getStationName(cursor.getString(cursor.getColumnIndex("src"))));
                destinations.add(getStationName(cursor.getString(cursor.getColumnIndex("dest"))));
                classes.add(cursor.getString(cursor.getColumnIndex("classs")));

            }
        }
        cursor.close();

        // A new helper and writable database are opened and closed for every copied row.
        for(int i=0;i<pnrNumbers.size();i++){
            StationDatabaseHelper sdb = new StationDatabaseHelper(HomeActivity.this);
            SQLiteDatabase sqldb = sdb.getWritableDatabase();
            ContentValues pnrentry = new ContentValues();
            pnrentry.put("pnr_number", pnrNumbers.get(i));
            pnrentry.put("train_no", trainNumbers.get(i));
            pnrentry.put("train_name", trainNames.get(i));
            pnrentry.put("doj", dates.get(i));
            pnrentry.put("src", sources.get(i));
            pnrentry.put("dest", destinations.get(i));
            pnrentry.put("classs", classes.get(i));
            // status is written as NA on both insert and update, so an existing row's status is
            // replaced.
            pnrentry.put("status","NA");
            // A new PNR is inserted and a known one is overwritten, so when the source holds the
            // same PNR twice the target ends with one row holding the later copy.
            if(!recordExists("pnrtable",
                    "pnr_number", pnrNumbers.get(i)))
                sqldb.insertOrThrow("pnrtable", null, pnrentry);
            else
                sqldb.update("pnrtable", pnrentry,
                        "pnr_number"+ "=" + "'"+pnrNumbers.get(i)+"'", null);
            sqldb.close();
            sdb.close();
        }
        // Every copy is written, so the source rows can go.
        db.execSQL("delete from pnrtable");
        helper.close();
        db.close();
    }

    /**
     * Checks four permissions and requests only the missing ones, in one prompt with request code
     * 1. The prompt is asynchronous, so false means a request was made, not that the user refused;
     * true means all four were already granted. onCreate does not use the result.
     */
    private boolean requestStorageAndCalendarPermissions() {


        int writeStorageState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorageState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int readCalendarState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
        int writeCalendarState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);

        List<String> missingPermissions = new ArrayList<>();
        if (writeStorageState != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readStorageState != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (readCalendarState != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.READ_CALENDAR);

        if (writeCalendarState != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.WRITE_CALENDAR);


        if (!missingPermissions.isEmpty()) {

            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            return false;
        }

        return true;
    }



    /**
     * Looks up the station name for a code in table sta, matching on the trimmed code. If several
     * rows match, the last non-null name wins; if none match, the code is returned exactly as
     * passed, so " ABC " stays " ABC ". A null code throws at trim().
     */
    public String getStationName(String code) {
        StationDatabaseHelper helper = new StationDatabaseHelper(HomeActivity.this);
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "select stationName from sta where stationCode=?";
        Cursor cursor = db.rawQuery(query, new String[]{code.trim()});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (!(cursor.getString(0) == null)) {
                    code = cursor.getString(0);
                }
            }
        }
        helper.close();
        db.close();
        cursor.close();
        return code;
    }

    /**
     * Builds a high-accuracy request, with updates every 10 seconds and never faster than every 1
     * second, and asks Play services whether the device settings can serve it. apiClient must
     * already be connected, which is why onConnected is the caller.
     */
    public void checkLocationSettings() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                locationSettingsResult.getLocationSettingsStates();


                // The answer arrives later on the UI thread, and only the status code decides what
                // happens next.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied; open the speedometer.
                        Intent intent = new Intent(HomeActivity.this, in.velnodex.pnrstatus.Speedometer.MainActivity.class);
                        startActivity(intent);
                        break;
                    // The result of the system dialog is delivered to onActivityResult under
                    // request code 1000, not to this callback.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(HomeActivity.this, 1000);
                        } catch (Exception e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.

                        break;
                }

            }
        });
    }

    /**
     * Drops the Play services connection whenever the screen stops; the callbacks stay silent
     * until connect() is called again.
     */
    protected void onStop() {
        if (apiClient != null)
            apiClient.disconnect();
        super.onStop();

    }

    /**
     * Only shows a toast; nothing here reconnects the client.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection Suspended!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Settings are checked on each connection, so every successful connect can open the
        // speedometer screen once the settings allow it.
        checkLocationSettings();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        // With a resolution, Play services starts its own activity to resolve the problem and the
        // outcome comes back under request code 90000; without one, only the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this,
                        90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Current Location",
                    "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }




    GoogleApiClient apiClient;
    /**
     * Seven parallel lists filled and read by migratePnrRecords; as fields, they keep their
     * entries for the life of the activity.
     */
    ArrayList<String> pnrNumbers = new ArrayList<String>();

    ArrayList<String> trainNumbers = new ArrayList<String>();

    ArrayList<String> trainNames = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<String> sources = new ArrayList<String>();
    ArrayList<String> destinations = new ArrayList<String>();
    ArrayList<String> classes = new ArrayList<String>();

    /**
     * Opens its own StationDatabaseHelper, counts the rows whose column equals the value and
     * returns true when there is at least one.
     */
    public boolean recordExists(String nameOfTable, String nameOfColumn, String valueOfColumn) {
        StationDatabaseHelper helper = new StationDatabaseHelper(HomeActivity.this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "Select * from " + nameOfTable + " where " + nameOfColumn + "=" + valueOfColumn,
                null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        helper.close();
        if (count <= 0) {
            return false;

        } else
            return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }

        // setComponent makes the broadcast explicit, so only the MyReceiver2 class in this package
        // receives it, whatever the action string says.
        Intent pnrIntent = new Intent();
        pnrIntent.setAction("my.action.string");
        pnrIntent.setComponent(new ComponentName(getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));

        getApplicationContext().sendBroadcast(pnrIntent);

        requestStorageAndCalendarPermissions();
        // On the first start the preference is missing and reads as empty, so it is set to "1";
        // commit writes it before the re-read below.
        prefs=getSharedPreferences("MyPrefs", MODE_PRIVATE);
        downloadFlag = prefs.getString("downloaddata","");
        if(downloadFlag.equalsIgnoreCase("")){
            SharedPreferences.Editor editor=prefs.edit();
            editor.putString("downloaddata","1");
            editor.commit();
        }

        try{

            downloadFlag = prefs.getString("downloaddata","");


            // Flag "1" with a network shows the download offer, and with no network nothing is
            // shown on this start. This activity only ever writes "1", so the offer returns on
            // each start unless other code changes the preference.
            if(downloadFlag.equalsIgnoreCase("1") ){
                if(NetworkUtils.isNetworkAvailable(HomeActivity.this)){
                    final Dialog dialog = new Dialog(HomeActivity.this);
                    dialog.setCancelable(true);
                    // The window background is transparent, so only the dialog's own
                    // layout is visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialogdownlaoddataperma);
                    dialog.show();
                    Button ok = (Button) dialog.findViewById(R.id.button1);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try{
                                // OK sets AppState.feedbackShown to "yes" and starts the
                                // Backgrounddownloaddata service; No only closes the dialog and
                                // leaves the flag as it was.
                                AppState.feedbackShown="yes";

                                Intent intent = new Intent(HomeActivity.this, Backgrounddownloaddata.class);
                                startService(intent);



                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });
                    Button no = (Button) dialog.findViewById(R.id.button2);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }




            }
            else{
                // Any other flag value means a download already happened; a query for one fixed
                // Train_number in Trains_data checks that the data is really there, and if the row
                // is found nothing more is done.
                TrainScheduleDatabaseHelper db=new TrainScheduleDatabaseHelper(this);
                SQLiteDatabase sqldb=db.getReadableDatabase();
                String query = "SELECT Train_number FROM Trains_data WHERE Train_number = '74857'";
                String trainNumber;
                Cursor cursor = sqldb.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        trainNumber=cursor.getString(0);
                    }
                    cursor.close();

                }
                else{
                    // The row is missing, so the flag returns to "1" and the same offer is shown,
                    // this time without checking the network first.
                    cursor.close();
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString("downloaddata","1");
                    editor.commit();
                    final Dialog dialog = new Dialog(HomeActivity.this);
                    dialog.setCancelable(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialogdownlaoddataperma);
                    dialog.show();
                    Button ok = (Button) dialog.findViewById(R.id.button1);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try{
                                AppState.feedbackShown="yes";

                                Intent intent = new Intent(HomeActivity.this, Backgrounddownloaddata.class);
                                startService(intent);



                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });
                    Button no = (Button) dialog.findViewById(R.id.button2);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                }
                sqldb.close();
                db.close();

            }





            // Runs on the UI thread; any database exception from it reaches the catch at the end,
            // which closes this screen.
            migratePnrRecords();
            rateUsLayout = (LinearLayout) findViewById(R.id.rateus);
            rateUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's store page through the market: scheme; when no installed
                    // app handles it, the ActivityNotFoundException is swallowed and the tap does
                    // nothing.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivityForResult(goToMarket, 111);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });






            // A smart banner, whose width follows the screen, is added to adlayout and loaded on
            // every start.
            AdView mAdView = new AdView(this);

            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("YOUR_AD_UNIT_ID");

            adLayout=(LinearLayout) findViewById(R.id.adlayout);
            adLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            slideMenuIcon = (ImageView) findViewById(R.id.slidemenuicon);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pnr1new);
            int imageWidth = bmp.getWidth();
            int imageHeight = bmp.getHeight();
            float targetHeight = height * 0.23f;
            int newHeight = Math.round((float) width / imageWidth * imageHeight);
            int newWidth = Math.round(imageWidth * (targetHeight / imageHeight));


            pnrStatusCard = (LinearLayout) findViewById(R.id.card_view1);
            predictionCard = (LinearLayout) findViewById(R.id.card_view2);
            liveStationCard = (LinearLayout) findViewById(R.id.card_view3);
            trainBetweenCard = (LinearLayout) findViewById(R.id.card_view4);
            scheduleCard = (LinearLayout) findViewById(R.id.card_view5);
            spotTrainCard = (LinearLayout) findViewById(R.id.card_view6);
            cancelTrainCard=(LinearLayout)findViewById(R.id.newweather);
            divertTrainCard=(LinearLayout)findViewById(R.id.newhotelserch);
            rescheduleCard=(LinearLayout)findViewById(R.id.newmap);
            shareCard=(LinearLayout)findViewById(R.id.sharenewicom);

            shareCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plain-text share with a welcome subject and the store link as text;
                    // createChooser makes the user pick the target app each time.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Welcome to PNR Status Pro - a very easy to use App for checking the PNR Status of your Indian Railways Ticket.");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=in.velnodex.pnrstatus&hl=en");
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });

            // The cards with the ids newweather, newhotelserch and newmap open Canceltrain,
            // Diverttrains and Reschedule, in that order.
            cancelTrainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, Canceltrain.class);

                    startActivity(intent);

                }

            });
            divertTrainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, Diverttrains.class);

                    startActivity(intent);

                }

            });


            rescheduleCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, Reschedule.class);

                    startActivity(intent);

                }

            });


            pnrStatusCard.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);

                    startActivity(intent);
                }
            });
            predictionCard.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, Predicitonresult.class);
                    startActivity(intent);
                }

            });
            liveStationCard.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, PNR_LiveStation.class);

                    startActivity(intent);

                }

            });
            trainBetweenCard.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, TrainBetweenTowStationLocal.class);

                    startActivity(intent);
                }

            });

            scheduleCard.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, Train_ShedulePNR.class);

                    startActivity(intent);

                }

            });

            spotTrainCard.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, SpotTrain.class);

                    startActivity(intent);

                }

            });

        }
        catch(Exception e){
            // Any exception during set-up, including the database work above, prints its trace and
            // closes the home screen.
            e.printStackTrace();
            this.finish();
        }

    }

}
