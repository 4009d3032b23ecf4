package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void speedometerShowsTheSpeedOfTheLatestFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        in.velnodex.pnrstatus.Speedometer.MainActivity activity =
                Robolectric.buildActivity(in.velnodex.pnrstatus.Speedometer.MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(25f);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90 km/h", BasicScreensTest.text(activity, R.id.speed));
    }
}
