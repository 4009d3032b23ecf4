/*
 * Checks the running trains map: with location permission granted, Allruningtrain fills its
 * GoogleMap with markers; tapping each marker must open a dialog whose train, station and delay
 * agree with Railway's data and with the marker's icon. mapOf() gets the map from the MapFragment
 * by running getMapAsync's callback on an idled main looper. Without the permission, no markers
 * and no dialog may appear.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Railway;

/** The map of running trains (Allruningtrain) fed by S10. */
@RunWith(HttpClientTestRunner.class)
public class RunningTrainsMapTest {

    /**
     * Runs before every test, so the map loads its trains from freshly started servers.
     */
    @Before
    public void startServers() {
        TestSupport.startServers();
    }

    @Test
    public void mapShowsRunningTrainsAndATapShowsTheTrain() {
        // Granted before the activity is built, since the second test shows that without it
        // nothing is loaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = mapOf(Robolectric.buildActivity(Allruningtrain.class).setup().get());
        // Markers are added once the train data has arrived in the background.
        TestSupport.waitUntil(() -> !map.getMarkers().isEmpty(), 10000);

        for (Marker marker : map.getMarkers()) {
            map.tap(marker);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog's textView29 holds the train number, which selects the train that name,
            // station and delay are checked against.
            Railway.Train train = Railway.train(text(dialog, R.id.textView29));
            assertEquals(train.name(), text(dialog, R.id.trainname));
            String station = text(dialog, R.id.stationname);
            // The station only has to be one of the train's stops, not a particular one.
            assertTrue(station, train.stops().stream().anyMatch(s -> Railway.station(s.station()).name().equals(station)));
            // For example, "12 Min" becomes 12, which is under 16 and so needs greenicon; 16 and
            // above need mapicon.
            int delay = Integer.parseInt(text(dialog, R.id.delay).replace(" Min", ""));
            // assertSame needs the very descriptor instance the test obtains for that resource,
            // not just an equal one.
            assertSame(BitmapDescriptorFactory.fromResource(delay < 16 ? R.drawable.greenicon : R.drawable.mapicon), marker.getIcon());
            dialog.dismiss();
        }
    }

    @Test
    public void withoutLocationPermissionNothingIsLoaded() {
        GoogleMap map = mapOf(Robolectric.buildActivity(Allruningtrain.class).setup().get());
        // Runs all pending main-thread work, so anything that would have loaded or opened a dialog
        // has had its chance.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
        // getLatestDialog may be null, since no dialog need ever have been created; the null check
        // keeps that case passing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private static GoogleMap mapOf(Allruningtrain activity) {
        // A one-element array, because the lambda cannot assign a local variable; the idle that
        // follows makes the callback run before the array is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(map[0]);
        return map[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
