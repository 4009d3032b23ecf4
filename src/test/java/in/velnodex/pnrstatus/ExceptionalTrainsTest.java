/*
 * Each test starts the local servers, opens one exceptions screen as its home card would, and
 * waits up to 30 seconds for the count line before comparing the screen with the data. Expected
 * values come from Protocol and Railway for today rather than being written out, so each test
 * needs at least one exception of its type today for expected.get(0) to succeed. The first list
 * row is built through the adapter with no recycled view. Two tests change conditions: one removes
 * the active network, and one installs a shadow that signs requests wrongly.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.server.Protocol;
import stubs.server.Railway;

/** Cancelled, diverted and rescheduled trains, from the home cards' screens through the protocol service. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionalTrainsTest {

    /** Opens a screen as its home card does and waits for the count line. */
    private static Activity open(Class<? extends Activity> screen) {
        // The servers must be running before setup(), since the screen sends its request once it
        // starts.
        TestSupport.startServers();
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // The count line starts empty and is filled only when a reply or an error is shown, so
        // non-empty text marks the end of the fetch; 30000 ms is the limit.
        TestSupport.waitUntil(() -> text(activity, R.id.textV).length() > 0, 30_000);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Today's exceptions of one type from the data, as the count line should show them. */
    private static List<String[]> today(String type) {
        // e[0] is the exception type code the tests pass (EC, ED or ER). The stream keeps the
        // data's order, so get(0) should match the screen's first row.
        return Protocol.exceptionsOn(LocalDate.now()).stream().filter(e -> e[0].equals(type)).toList();
    }

    private static View firstRow(Activity activity) {
        ListView list = activity.findViewById(R.id.Listreschedule);
        // A null convertView makes the adapter inflate a new row, whatever the ListView has or has
        // not laid out.
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Formatted once when the class loads, in the JVM's default locale; it fills the bracket at
     * the end of each count line.
     */
    private static final String SHORT = new SimpleDateFormat("dd-MMM").format(new Date());

    @Test
    public void cancelledTrainsListsTodaysCancellations() {
        Activity activity = open(Canceltrain.class);
        List<String[]> expected = today("EC");
        // Two spaces come before the bracket. With 3 cancellations the line reads "3 trains
        // cancelled  [ Start Date: " followed by SHORT and "]".
        assertEquals(expected.size() + " trains cancelled  [ Start Date: " + SHORT + "]", text(activity, R.id.textV));
        // Field 1 is the train number; Railway supplies the name and the stops to compare against.
        Railway.Train train = Railway.train(expected.get(0)[1]);
        View row = firstRow(activity);
        assertEquals(train.number() + "/" + train.name(), text(row, R.id.trainname));
        // From shows the full name of the first stop, while the destination code view shows the
        // last stop's bare code.
        assertEquals(Railway.station(train.first().station()).name(), text(row, R.id.TextView_frm));
        assertEquals(train.last().station(), text(row, R.id.textViewSelectDestCode));
        // The row's start date uses the longer day-month-year form, unlike the count line.
        assertEquals("Start Date : " + new SimpleDateFormat("dd-MMM-yyyy").format(new Date()), text(row, R.id.TextView_sta));
    }

    @Test
    public void divertedTrainsShowWhereTheyAreDiverted() {
        Activity activity = open(Diverttrains.class);
        List<String[]> expected = today("ED");
        assertEquals(expected.size() + " trains diverted  [ Start Date: " + SHORT + "]", text(activity, R.id.textV));
        View row = firstRow(activity);
        // Fields 3 and 4 of a diversion are station codes, and the row shows their names after
        // fixed prefixes.
        assertEquals("Diverted From : " + Railway.station(expected.get(0)[3]).name(), text(row, R.id.TextView_divfrm));
        assertEquals("Diverted To : " + Railway.station(expected.get(0)[4]).name(), text(row, R.id.TextView_divto));
    }

    @Test
    public void rescheduledTrainsShowTheNewTimeAndDelay() {
        Activity activity = open(Reschedule.class);
        List<String[]> expected = today("ER");
        assertEquals(expected.size() + " trains rescheduled  [ Start Date: " + SHORT + "]", text(activity, R.id.textV));
        String[] first = expected.get(0);
        Railway.Train train = Railway.train(first[1]);
        View row = firstRow(activity);
        assertEquals(train.number() + "/" + train.name(), text(row, R.id.trainname));
        // Field 5 is the delay in minutes. The new time is the first stop's departure today plus
        // that delay: a 20:00 departure with 150 minutes shows 22:30, and one that runs past
        // midnight shows the next day's date.
        int minutes = Integer.parseInt(first[5]);
        String at = LocalDate.now().atTime(LocalTime.parse(train.first().departure())).plusMinutes(minutes)
                .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.ENGLISH));
        assertEquals("Resch. Time: " + at, text(row, R.id.TextView_std));
        // Trailing zeros are dropped from the hours, so 150 minutes shows as 2.5 and 120 minutes
        // as 2.
        assertEquals("Delay(Hrs) : " + new java.math.BigDecimal(minutes / 60.0).stripTrailingZeros().toPlainString(), text(row, R.id.TextView_delay));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aFrenchDeviceGetsTodaysExceptionalTrains() {
        // The date is formatted again inside the test, in the locale the qualifier sets, instead
        // of reusing SHORT from class load; the wording is still expected in English.
        String date = "  [ Start Date: " + new SimpleDateFormat("dd-MMM").format(new Date()) + "]";
        assertEquals(today("EC").size() + " trains cancelled" + date, text(open(Canceltrain.class), R.id.textV));
        assertEquals(today("ED").size() + " trains diverted" + date, text(open(Diverttrains.class), R.id.textV));
        assertEquals(today("ER").size() + " trains rescheduled" + date, text(open(Reschedule.class), R.id.textV));
    }

    @Test
    public void offlineShowsTheWarning() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the servers are not needed: the warning layout must be visible
        // and the count line must stay empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Diverttrains.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waringlayout).getVisibility());
        assertEquals("", text(activity, R.id.textV));
    }

    /** Signs the meta header wrongly, as a request the service must refuse. */
    @Implements(ApiCrypto.class)
    public static class ShadowBadSignature {
        @Implementation
        protected static String getMetaValue(String key) {
            // Replaces ApiCrypto's value with the key preceded by "0", whatever the key is.
            return "0" + key;
        }
    }

    @Test
    @Config(shadows = ShadowBadSignature.class)
    public void refusedRequestShowsServerBusy() {
        Activity activity = open(Canceltrain.class);
        // The refusal puts the busy message in the count line, which also ends open's wait, and
        // the screen must stay open.
        assertEquals("Indian railway server busy please try agin later", text(activity, R.id.textV));
        assertFalse(activity.isFinishing());
    }
}
