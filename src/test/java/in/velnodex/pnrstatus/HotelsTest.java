/*
 * Exercises the airport hotel search from end to end: HotelList is started with a search intent
 * built by search() and date(), its list is filled in the background, and a tapped row starts
 * Hotelresult, which is then built from the very intent the list sent. Each test starts the
 * servers first and polls with TestSupport.waitUntil, because the screens load asynchronously.
 * Dates are taken relative to today, so the same stay length gives the same prices whenever the
 * suite runs. The last test covers a check-out before check-in, where the search must end with no
 * adapter at all.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.velnodex.pnrstatus.Hotelsearch.HotelList;
import in.velnodex.pnrstatus.Hotelsearch.Hotelresult;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Hotels near an airport (HotelList, S11) and one hotel's details (Hotelresult, S12 and its image). */
@RunWith(HttpClientTestRunner.class)
public class HotelsTest {

    /**
     * Runs before every test, so each screen talks to freshly started servers whatever an earlier
     * test did.
     */
    @Before
    public void startServers() {
        TestSupport.startServers();
    }

    @Test
    public void hotelListShowsPricesAndATapShowsTheHotel() {
        // Check-in 7 days and check-out 9 days from today is a two-night stay, and USD asks for
        // prices converted from the hotels' own currency.
        HotelList list = Robolectric.buildActivity(HotelList.class, search("DEL", 7, 9, "USD")).setup().get();
        ListView listView = list.findViewById(R.id.listView4);
        // The adapter is only set once the search finishes off the main thread, so a null adapter
        // means the results have not arrived yet.
        TestSupport.waitUntil(() -> listView.getAdapter() != null, 10000);

        assertEquals(3, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Aerocity Grand", text(row, R.id.hotelname));
        assertEquals("Asset 2 Aerocity,New Delhi", text(row, R.id.hoteladdress));
        assertEquals("177.88 USD", text(row, R.id.hotelprice)); // 2 nights x 7400 INR

        // The click goes through the list's item listener, which starts the details screen;
        // getNextStartedActivity both returns and consumes that intent.
        shadowOf(listView).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity hotel = Robolectric.buildActivity(Hotelresult.class, next).setup().get();
        ImageView image = hotel.findViewById(R.id.imageView1);
        // The scroll view becomes visible only after the details have loaded, so the text checks
        // below wait for this rather than for the image.
        TestSupport.waitUntil(() -> hotel.findViewById(R.id.scrollView3).getVisibility() == View.VISIBLE, 10000);
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) { // Picasso hands over its images in 200 ms batches
            // idleFor advances the paused main looper so that callbacks posted to it run, and the
            // real sleep gives the image loader's own threads time; with at most 200 rounds of 50
            // ms each, the wait is bounded at roughly 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNotNull(image.getDrawable());
        assertEquals("Aerocity Grand", text(hotel, R.id.textVie));
        assertEquals("177.88", text(hotel, R.id.faretxt));
        assertEquals("Pool , Spa , Airport shuttle", text(hotel, R.id.amenity));
        assertEquals("Asset 2 Aerocity New Delhi India", text(hotel, R.id.addtxt));
        assertEquals("stay@aerocitygrand.example", text(hotel, R.id.emailtxt));
    }

    @Test
    public void aHotelWithoutContactsKeepsTheRowsInStep() {
        // Check-in at +7 days and check-out at +8 days makes a one-night stay in INR, so no
        // conversion is involved.
        HotelList list = Robolectric.buildActivity(HotelList.class, search("BLR", 7, 8, "INR")).setup().get();
        ListView listView = list.findViewById(R.id.listView4);
        TestSupport.waitUntil(() -> listView.getAdapter() != null, 10000);
        assertEquals(2, listView.getAdapter().getCount());

        shadowOf(listView).performItemClick(1); // Hebbal Lake Residency lists no phone
        Intent next = shadowOf(list).getNextStartedActivity();
        // Every extra must come from row 1 itself, including "-" for its missing phone; a missing
        // contact that shifted later values onto the wrong row would break these checks.
        assertEquals("Hebbal Lake Residency", next.getStringExtra("hotelname"));
        assertEquals("BLR002", next.getStringExtra("hotelid"));
        assertEquals("-", next.getStringExtra("contact"));
    }

    @Test
    public void checkOutBeforeCheckInListsNoHotels() {
        // Check-out at +7 days comes before check-in at +9, which must end the search without a
        // list.
        HotelList list = Robolectric.buildActivity(HotelList.class, search("DEL", 9, 7, "INR")).setup().get();
        // Depends on the screen having shown a progress dialog during the search; once it is
        // dismissed, the search is over and the adapter state is final.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // the search has ended
        assertNull(((ListView) list.findViewById(R.id.listView4)).getAdapter());
    }

    /**
     * Fills in the extras HotelList reads. The airport code doubles as the display name, since no
     * check here reads the name.
     */
    private static Intent search(String airport, int inDays, int outDays, String currency) {
        return new Intent(RuntimeEnvironment.getApplication(), HotelList.class)
                .putExtra("airportcode", airport).putExtra("airportname", airport)
                .putExtra("check_in", date(inDays)).putExtra("check_out", date(outDays)).putExtra("currency", currency);
    }

    /**
     * For example, date(7) adds seven days to the current date, rolling over months and years as
     * Calendar does. Locale.ROOT keeps the digits and the dd-MM-yyyy layout independent of the
     * device locale.
     */
    private static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(c.getTime());
    }

    /**
     * Overloaded for a list row view and for an activity, because the two have no common
     * findViewById type.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
