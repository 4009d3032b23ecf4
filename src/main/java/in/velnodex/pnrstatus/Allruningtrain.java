/*
 * Shows live train positions on a map. onCreate sets up the theme, ads and the marker click
 * handler, then requests the map asynchronously. onMapReady starts TrainLocationTask, which
 * downloads a callback-wrapped position feed and parses it into seven parallel lists.
 * onPostExecute turns each list index into a marker titled with that index, and the click handler
 * reads the same index back to fill a detail dialog. The dialog's OK button clears the map and
 * every list, then fetches again, so new indexes line up with the new markers.
 */
package in.velnodex.pnrstatus;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Allruningtrain  extends FragmentActivity implements OnMapReadyCallback {

	private GoogleMap map; 
	ImageView backButton;
	/**
	 * Parallel lists filled by TrainLocationTask: the same index in each list refers to one train
	 * and to the marker titled with that index.
	 */
	ArrayList<String> trainNames = new ArrayList<String>();
	ArrayList<String> trainNumbers = new ArrayList<String>();
	ArrayList<String> latitudes = new ArrayList<String>();
	ArrayList<String> longitudes = new ArrayList<String>();
	ArrayList<String> extraInfos = new ArrayList<String>();
	ArrayList<String> stationCodes = new ArrayList<String>();
	ArrayList<String> delays = new ArrayList<String>();
	String[] currentRow;
	Dialog infoDialog;
	String theme;
	private InterstitialAd interstitialAd;
	private GoogleMap.OnMarkerClickListener markerClickListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		theme=AppState.theme;
		setContentView(R.layout.alltrainmap);
		try{
			LinearLayout heading=(LinearLayout)findViewById(R.id.heading);
			if(theme.equalsIgnoreCase("THEME2")){
				heading.setBackgroundColor(Color.parseColor("#b48ef0"));
			}



			// onBackPressed sets adFlag to "1" after it shows the interstitial, and this branch
			// moves it on to "2". While rateFlag is "no" and launchCount is at most 1, the branch
			// broadcasts to MyReceiver2 and increments the count. Once the count passes 1,
			// rateFlag becomes "yes" and the broadcast stops.
			if(AppState.adFlag.contains("1"))
			{
				AppState.adFlag="2";


				if(AppState.rateFlag.contains("no")) {
					if (AppState.launchCount <= 1) {
						Intent i = new Intent();
						i.setAction("my.action.string");
						i.setComponent(new ComponentName(this.getPackageName(), "in.velnodex.pnrstatus.DataBasePackage.MyReceiver2"));
						getApplicationContext().sendBroadcast(i);
						AppState.rateFlag = "no";
						AppState.launchCount++;
					} else {
						AppState.rateFlag = "yes";
					}
				}

			}
			infoDialog =new Dialog(this);

			AdView adview = new AdView(this);
			adview.setAdSize(AdSize.SMART_BANNER);
			adview.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			interstitialAd = new InterstitialAd(this);


			// The interstitial is loaded only when adState is ON, and onBackPressed checks the
			// same flag before showing it.
			if(AppState.adState.toString().trim().equalsIgnoreCase("ON")){

				interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);

			}
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.aadlayout1);
			layout1.addView(adview);

			AdRequest adRequest = new AdRequest.Builder().build();
			adview.loadAd(adRequest);
			
		initMap();
		
		backButton=(ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The listener is assigned here but attached in onMapReady, which runs after onCreate
		// returns, so the field is already set when the map uses it.
		markerClickListener = new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				try{
					// Marker titles are the list indexes written by onPostExecute, so title "3"
					// reads the fourth entry of every list.
					int markerIndex=Integer.valueOf(marker.getTitle());
					String trainNo=trainNumbers.get(markerIndex);
					String trainName=trainNames.get(markerIndex);
					String sourceCode=stationCodes.get(markerIndex);
					String sourceName=getStationName(sourceCode);
					
					String delay=delays.get(markerIndex);
					
					// Truncates toward zero, so a delay of "12.9" is shown as 12 Min.
					int delayMinutes=Double.valueOf(delay).intValue();
					
					infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					infoDialog.setContentView(R.layout.dialogmapclick);
					infoDialog.setCancelable(false);
					TextView trainno=(TextView)infoDialog.findViewById(R.id.textView29);
					TextView trainNameView=(TextView)infoDialog.findViewById(R.id.trainname);
					TextView stationname=(TextView)infoDialog.findViewById(R.id.stationname);
					TextView delayView=(TextView)infoDialog.findViewById(R.id.delay);
					LinearLayout layout=(LinearLayout)infoDialog.findViewById(R.id.layout1);
					
					trainno.setText(trainNo);
					trainNameView.setText(trainName);
					stationname.setText(sourceName);
					delayView.setText(String.valueOf(delayMinutes)+" Min");
					
					Button okbutton=(Button) infoDialog.findViewById(R.id.button1);
					
				
					okbutton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Removes the markers and empties all the parallel lists before
							// refetching, so the new indexes start from zero and match the new
							// marker titles.
							map.clear();
							infoDialog.dismiss();
							trainNames.clear();
							trainNumbers.clear(); 
							latitudes.clear();
							longitudes.clear();
							extraInfos.clear();
							stationCodes.clear();
							delays.clear();
							new TrainLocationTask().execute();
							infoDialog.dismiss();

						}
					});
					
								
					infoDialog.show();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				// Returning false lets the map also run its default marker behaviour after the
				// dialog opens.
				return false;
			}
		};
		
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initMap() {
		try{
		if (map == null) {
			((MapFragment) getFragmentManager().findFragmentById(R.id.map))
					.getMapAsync(this);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public String getStationName(String code)
	{
		// Falls back to the code itself when no station row matches; if several rows match, the
		// last one read wins.
		String station=code;
		
		StationDatabaseHelper db=new StationDatabaseHelper(this);
		SQLiteDatabase database=db.getReadableDatabase();
		
		String query="select name from stations where code=?";	
		Cursor c=database.rawQuery(query, new String[]{code.trim()});
		if(c.getCount()>0)
		{
			while(c.moveToNext())
			{
				station=c.getString(0);
			}
		}
		c.close();
		db.close();

		return station;
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map=googleMap;
		map.setOnMarkerClickListener(markerClickListener);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Markers are fetched only when either location permission is granted; without one, the
		// map stays empty.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){

			googleMap.setMyLocationEnabled(true);
			googleMap.setTrafficEnabled(true);
			googleMap.setIndoorEnabled(true);
			googleMap.setBuildingsEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			new TrainLocationTask().execute();
		}
		
	}
	class TrainLocationTask extends AsyncTask { 
		String response="";
		ProgressDialog progressDialog;
		@Override
		protected Object doInBackground(Object[] params){
			try{
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
				 String callback=String.valueOf(System.currentTimeMillis());
		 	     // The current time is used as the callback name, and the same string is removed
		 	     // from the reply below to unwrap the payload.
		 	     HttpGet httpget = new HttpGet("https://www.railyatri.in/coa/user_train_location.json?callback=jQuery5="+callback);
		 	     
			     HttpResponse httpResponse = httpclient.execute(httpget);
			     response = EntityUtils.toString(httpResponse.getEntity());
			     response=response.replace("jQuery5="+callback+"(", "");
			     // Strips every quote and then the wrapper's final character, leaving bare
			     // comma-separated values.
			     response=response.replace("\"", "");
			     response=response.substring(0, response.length()-1);
			     	// Each train record follows a ":[[" marker, so the chunk before the first
			     	// marker is skipped. Within a record, fields 0, 1, 3, 4, 5, 10 and 12 go to
			     	// the number, name, station code, latitude, longitude, extra info and delay
			     	// lists.
			     	String[] rows=Pattern.compile(":[[", Pattern.LITERAL).split(response);
					for(int i=1;i<rows.length;i++)
					{
						currentRow=Pattern.compile(",", Pattern.LITERAL).split(rows[i]);
						
							trainNumbers.add(currentRow[0]);
							trainNames.add(currentRow[1]);
							stationCodes.add(currentRow[3]);
							latitudes.add(currentRow[4]);
							longitudes.add(currentRow[5]);
							extraInfos.add(currentRow[10]);
							delays.add(currentRow[12]);
					}
						
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(progressDialog!=null)
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			try{
				
				// Nothing is drawn when the feed produced no trains, which includes a failed
				// download or parse.
				if(trainNames.size()!=0)
			{
					
				for(int i=0; i< latitudes.size(); i++)
				{
					LatLng position=new LatLng(Double.parseDouble(latitudes.get(i)), Double.parseDouble(longitudes.get(i)));
					MarkerOptions markerOptions=new MarkerOptions().position(position).title(String.valueOf(i));
					
					String delay=delays.get(i).toString();

					// Delays may arrive as decimals or as integers, and both become whole minutes:
					// "15.7" becomes 15 and "16" stays 16.
					if(delay.contains("."))
					{
						delay=String.valueOf(Double.valueOf(delay).intValue());
					}
					else {
						delay=String.valueOf(Integer.valueOf(delay));	
					}
					
					
					// A delay under 16 minutes gets the green icon, so 15 is green and 16 gets
					// mapicon.
					if(Integer.valueOf(delay)<16)
					{
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.greenicon));				
					}
					else
					{
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapicon));
					}
	map.addMarker(markerOptions);
				}
				
				// The camera moves to this fixed point at zoom 5 no matter where the markers were
				// placed.
				LatLng position=new LatLng(23.2599, 77.4126);
				 map.moveCamera(CameraUpdateFactory.newLatLng(position));
				 map.animateCamera(CameraUpdateFactory.zoomTo(5.0F));
			}
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
					}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Allruningtrain.this);
	        progressDialog.setMessage("Loading...");
	        progressDialog.setCancelable(false); 
	        progressDialog.show();
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Showing the interstitial sets adState to OFF, so later back presses skip it while the
		// flag stays OFF. It also sets adFlag to "1", so the next onCreate runs the rating
		// broadcast check.
		if(interstitialAd.isLoaded() &&  (AppState.adState.toString().trim().equalsIgnoreCase("ON")))
		{
			AppState.adState="OFF";
			AppState.adFlag = "1";
			interstitialAd.show();

		}
		if(infoDialog!=null)
		if(infoDialog.isShowing())
		{
			infoDialog.dismiss();

		}
		
	}
}
