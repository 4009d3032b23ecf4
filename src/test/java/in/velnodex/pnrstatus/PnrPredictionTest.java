/*
 * Drives PNR prediction through its entry card: Predicitonresult takes a typed PNR and starts
 * Perfectpredicition, which fills a table of passengers and can refresh, show the route or hand an
 * unknown PNR to PNRDetailsActivity. predict() is the shared path the tests take: type, submit,
 * consume the started intent, build the next screen and wait until it has loaded or finished. The
 * card is rebuilt before each test, and PNRs looked up here are expected to appear in the history
 * lists of both the card and MainActivity. The last test opens the older Pnrpredictionresult
 * screen directly with a pnr extra.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PnrPredictionTest {

    private ActivityController<Predicitonresult> card;

    @Before
    public void openPredictionCard() {
        TestSupport.startServers();
        // The servers are started before the card is built, so nothing the card does during setup
        // can run ahead of them.
        card = Robolectric.buildActivity(Predicitonresult.class, new Intent(RuntimeEnvironment.getApplication(), Predicitonresult.class)).setup();
    }

    /** Types the PNR into Predicitonresult, submits, and opens the prediction screen it starts. */
    private Perfectpredicition predict(String pnr) {
        ((AutoCompleteTextView) card.get().findViewById(R.id.AutoCompleteTextView_pnr)).setText(pnr);
        // The submit click must start exactly one activity; getNextStartedActivity consumes it, so
        // a later predict() on the same card sees only its own intent.
        card.get().findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(card.get()).getNextStartedActivity();
        assertEquals(Perfectpredicition.class.getName(), next.getComponent().getClassName());
        Perfectpredicition screen = Robolectric.buildActivity(Perfectpredicition.class, next).setup().get();
        // Either outcome ends the wait. An unknown PNR makes the screen finish and forward to the
        // details screen without filling the table, and the unknown-PNR test relies on that.
        TestSupport.waitUntil(() -> screen.isFinishing() || table(screen, R.id.tbls).getChildCount() > 0, 10000);
        return screen;
    }

    @Test
    public void predictionShowsEachPassengersChance() {
        Perfectpredicition waitlisted = predict("4127730952");

        assertEquals("Tamil Nadu Express", text(waitlisted, R.id.TextView_trn_name));
        assertEquals("12622", text(waitlisted, R.id.TextView_trn_no));
        // The expected date is 20 days from today in dd-MM-yyyy, so it moves along with the dates
        // the servers report.
        assertEquals(LocalDate.now().plusDays(20).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(waitlisted, R.id.TextView_date));
        assertEquals("Agra Cantt", text(waitlisted, R.id.TextView_src_stn));
        assertEquals("Nagpur Junction", text(waitlisted, R.id.TextView_dst_stn));
        assertEquals("SL", text(waitlisted, R.id.TextView_class));
        assertEquals("Chart Not Prepared", text(waitlisted, R.id.textView_chart));
        TableLayout rows = table(waitlisted, R.id.tbls);
        // Four children, of which rows 1 to 3 are read; row 0 is not inspected. Columns 1 and 2
        // hold the two statuses shown, and column 3 holds the chance.
        assertEquals(4, rows.getChildCount());
        assertEquals("WL 45", cell(rows, 1, 1).getText().toString());
        assertEquals("WL 12", cell(rows, 1, 2).getText().toString());
        assertEquals("42%", cell(rows, 1, 3).getText().toString());
        // The background is identified by the drawable resource it was created from, read through
        // its shadow, since the drawable itself does not expose that.
        assertEquals(R.drawable.dpt, shadowOf(cell(rows, 1, 3).getBackground()).getCreatedFromResId());
        assertEquals("34%", cell(rows, 3, 3).getText().toString());
        assertEquals(R.drawable.wl, shadowOf(cell(rows, 3, 3).getBackground()).getCreatedFromResId());

        // A second look-up on the same card. This one must show text instead of a percentage, on a
        // different background.
        Perfectpredicition confirmed = predict("2458013671");
        TextView chance = cell(table(confirmed, R.id.tbls), 1, 3);
        assertEquals("High Probability", chance.getText().toString());
        assertEquals(R.drawable.avlxml, shadowOf(chance.getBackground()).getCreatedFromResId());
    }

    @Test
    public void refreshFetchesAgainAndBothPnrScreensListIt() {
        Perfectpredicition screen = predict("6310298845");
        // Emptying the table first means the wait below can only pass after the refresh has
        // rebuilt it, not on the rows left over from the first load.
        table(screen, R.id.tbls).removeAllViews();
        screen.findViewById(R.id.refesh_layout).performClick();
        TestSupport.waitUntil(() -> table(screen, R.id.tbls).getChildCount() == 3, 10000);
        assertEquals("83%", cell(table(screen, R.id.tbls), 2, 3).getText().toString());

        // The card's history list is only rebuilt when the card resumes, so without pause and
        // resume the new PNR would not be at the top.
        card.pause().resume();
        assertEquals("PNR 6310298845", firstHistoryPnr(card.get()));
        MainActivity status = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertEquals("PNR 6310298845", firstHistoryPnr(status));
    }

    @Test
    public void routeButtonShowsTheStopsInOrder() {
        Perfectpredicition screen = predict("6310298845");
        screen.findViewById(R.id.lay_route).performClick();
        // The route screen is started after a background fetch rather than directly by the click,
        // so the test waits for the intent to appear.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PNRShowRoute.class.getName(), next.getComponent().getClassName());
        PNRShowRoute route = Robolectric.buildActivity(PNRShowRoute.class, next).setup().get();
        TableLayout stops = table(route, R.id.Tableroute);
        TestSupport.waitUntil(() -> stops.getChildCount() > 0, 10000);

        assertEquals("Shiv Ganga Express/12560", text(route, R.id.trainname));
        assertEquals(8, stops.getChildCount()); // four stops, each followed by a separator line
        // Cells are joined by row(); the first stop has no "A:" prefix, and the last stop's
        // departure has no "D:" prefix.
        assertEquals("New Delhi|20:05|D:20:05|0 KM|12", row(stops, 0));
        assertEquals("Kanpur Central|A:01:40|D:01:45|440 KM|5", row(stops, 2));
        assertEquals("Prayagraj Junction|A:04:10|D:04:15|634 KM|6", row(stops, 4));
        assertEquals("Varanasi Junction|A:07:10|07:10|764 KM|1", row(stops, 6));
    }

    @Test
    public void unknownPnrOpensTheDetailsScreenWithItsMessage() {
        Perfectpredicition screen = predict("1234567890");
        // The finish is what let predict() return, since no table rows were ever added.
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PNRDetailsActivity.class.getName(), next.getComponent().getClassName());
        PNRDetailsActivity details = Robolectric.buildActivity(PNRDetailsActivity.class, next).setup().get();
        TestSupport.waitUntil(() -> text(details, R.id.textView_message).length() > 0, 10000);
        assertTrue(text(details, R.id.textView_message).startsWith("No details found for PNR 1234567890"));
    }

    @Test
    public void olderPredictionScreenShowsThePnrsRows() {
        // Opened directly with the pnr extra rather than through the card, so this checks that
        // screen's own loading.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pnrpredictionresult.class).putExtra("pnr", "2705564190");
        Pnrpredictionresult screen = Robolectric.buildActivity(Pnrpredictionresult.class, intent).setup().get();
        TestSupport.waitUntil(() -> table(screen, R.id.tbls).getChildCount() > 0, 10000);

        assertEquals("Chennai Bengaluru Mail", text(screen, R.id.TextView_trn_name));
        assertEquals("Chennai Central", text(screen, R.id.TextView_src_stn));
        TableLayout rows = table(screen, R.id.tbls);
        assertEquals(4, rows.getChildCount());
        assertEquals("High Probability", cell(rows, 1, 3).getText().toString());
        assertEquals("RAC 2", cell(rows, 2, 2).getText().toString());
        assertEquals("89%", cell(rows, 2, 3).getText().toString());
        assertEquals("86%", cell(rows, 3, 3).getText().toString());
    }

    private static String firstHistoryPnr(Activity screen) {
        ListView list = screen.findViewById(R.id.listView_pnr_list);
        // The ListView only creates child views once populateItems lays them out; without it,
        // getChildAt(0) would be null.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(0).findViewById(R.id.textView_pnr)).getText().toString();
    }

    /**
     * For example, a row with cells "Kanpur Central", "A:01:40", "D:01:45", "440 KM" and "5"
     * becomes "Kanpur Central|A:01:40|D:01:45|440 KM|5". The separator goes in front of every cell
     * except the first.
     */
    private static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText());
        }
        return cells.toString();
    }

    private static TextView cell(TableLayout table, int row, int column) {
        // Assumes the child at that index is a TableRow whose cell is a TextView; anything else
        // throws ClassCastException, which fails the test.
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static TableLayout table(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
