/*
 * Location updates are requested in onResume and removed in onPause, so GPS runs only while the
 * screen is visible. If permission is missing, onResume asks for it, and
 * onRequestPermissionsResult starts the same updates once it is granted. Each fix rewrites the
 * single speed label.
 */
package in.velnodex.pnrstatus.Speedometer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.util.Locale;

import in.velnodex.pnrstatus.R;

/**
 * Speedometer: shows the current speed from the GPS location updates while the screen is in front.
 */
public class MainActivity extends Activity implements LocationListener {

    LocationManager locationManager;
    TextView speedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedometer);
        speedView = (TextView) findViewById(R.id.speed);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With permission, updates come about once per 1000 ms with a minimum distance of 0
        // metres, so fixes keep arriving while standing still. Without it, the request's answer
        // arrives in onRequestPermissionsResult, and a denial leaves updates off until the next
        // onResume asks again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this);
    }

    @Override
    protected void onPause() {
        // Updates are removed before super.onPause so no fix reaches a paused screen.
        locationManager.removeUpdates(this);
        super.onPause();
    }

    /**
     * Multiplying by 3.6 gives km/h, so 25 m/s shows "90 km/h". %.0f rounds to whole units, and a
     * fix without a speed reads 0.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Location speed is in metres per second.
        speedView.setText(String.format(Locale.US, "%.0f km/h", location.getSpeed() * 3.6f));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
