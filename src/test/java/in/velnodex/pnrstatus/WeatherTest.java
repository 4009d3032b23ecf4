/*
 * Checks the station weather flow: pickStation opens SourceStationLayout from Whetherfirstpage and
 * hands the chosen station back. With a network, the first page then starts Whetherresult, whose
 * texts fill in after it is built. With no active network, it shows a connection dialog and starts
 * nothing.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.velnodex.pnrstatus.whether.Whetherfirstpage;
import in.velnodex.pnrstatus.whether.Whetherresult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The weather at a station: Whetherfirstpage, the station picker, Whetherresult (S13). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * TestSupport.startServers() runs before each test, the offline one included.
     */
    @Before
    public void startServers() {
        TestSupport.startServers();
    }

    @Test
    public void pickingAStationShowsItsWeather() {
        Whetherfirstpage first = pickStation("Bhopal");
        assertEquals("BPL", text(first, R.id.textViewSelectstnCode));
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(Whetherresult.class, next).setup().get();
        // The result screen fills its texts after it is built, so the temperature is awaited
        // before anything is read.
        TestSupport.waitUntil(() -> !text(result, R.id.textViewTemp).isEmpty(), 10000);

        assertEquals("Bhopal Junction (BPL)", text(result, R.id.textViewStation));
        assertEquals("29.9 \u00b0C", text(result, R.id.textViewTemp));
        assertEquals("Partly cloudy", text(result, R.id.textViewDesc));
        assertEquals("Humidity : 58 %", text(result, R.id.textViewHumidity));
        assertEquals("Observed at Bhopal Bairagarh", text(result, R.id.textViewObserved));
    }

    @Test
    public void offlineThePickedStationOpensNoWeather() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before the first page is built, so the page and the picker
        // run with no connection from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        Whetherfirstpage first = pickStation("Mumbai Central");
        // pickStation has already taken the picker's intent off the queue, so null here means the
        // station choice started no further screen.
        assertNull(shadowOf(first).getNextStartedActivity());
        // The expected message keeps its trailing space.
        assertEquals("Please check your internet connection. ",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.turndilaog)).getText().toString());
    }

    /** Opens the picker from Whetherfirstpage, types a name, taps the first station and returns. */
    private static Whetherfirstpage pickStation(String typed) {
        Whetherfirstpage first = Robolectric.buildActivity(Whetherfirstpage.class).setup().get();
        first.findViewById(R.id.LinearLayoutSelectSTN).performClick();
        Intent pick = shadowOf(first).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SourceStationLayout.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.editTextStation)).setText(typed);
        // Takes position 0 without checking how many stations match the typed name, so the first
        // match wins.
        shadowOf((ListView) picker.findViewById(R.id.listViewStation)).performItemClick(0);
        shadowOf(first).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return first;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
