/*
 * Robolectric tests that start single screens from prepared intents and check what they show or
 * return. Each test builds its activity with setup(), which runs the full create, start and resume
 * sequence, then reads views directly or through shadows. Results of item clicks are read from the
 * result ShadowActivity recorded. The passenger helper builds the row maps Predicition is given,
 * and text reads a view's text; text is package-visible because other test classes reuse it.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import in.velnodex.pnrstatus.b.TrackerManager;

@RunWith(RobolectricTestRunner.class)
public class BasicScreensTest {

    @Test
    public void applicationStartsWithItsTracker() {
        // Checks that the application object is a ParseApplication and that TrackerManager gives a
        // tracker for the APP target.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ParseApplication);
        assertNotNull(TrackerManager.getInstance().getTracker(TrackerManager.TrackerTarget.APP));
    }

    @Test
    public void predicitionShowsTheHandedOverPrediction() {
        // Two passengers: one waitlisted whose status moved from WL 12 to WL 4, and one confirmed.
        // The map keys are the ones the screen must find.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        rows.add(passenger("1", "WL 12", "WL 4", "Probable"));
        rows.add(passenger("2", "CNF", "CNF", "Confirm"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Predicition.class)
                .putExtra("pnr", "4521367890").putExtra("Trainname", "RAJDHANI EXP").putExtra("number", "12301")
                .putExtra("date", "2026-12-20").putExtra("from", "HOWRAH").putExtra("to", "NEW DELHI")
                .putExtra("Classs", "3A").putExtra("Chart", "Chart Not Prepared").putExtra("arraylist", rows);
        Activity activity = Robolectric.buildActivity(Predicition.class, intent).setup().get();

        assertEquals("4521367890", text(activity, R.id.PNRnum));
        assertEquals("RAJDHANI EXP", text(activity, R.id.TextView_trn_name));
        assertEquals("NEW DELHI", text(activity, R.id.TextView_dst_stn));
        TableLayout table = activity.findViewById(R.id.tbls);
        // The table has one child more than the two passengers, so index 0 is not a passenger and
        // rows 1 and 2 follow the list order.
        assertEquals(3, table.getChildCount());
        TableRow waitlisted = (TableRow) table.getChildAt(1);
        // Column 2 holds the current status, so the waitlisted row shows WL 4 and not its booking
        // status WL 12.
        assertEquals("WL 4", ((TextView) waitlisted.getChildAt(2)).getText().toString());
        TextView confirmed = (TextView) ((TableRow) table.getChildAt(2)).getChildAt(3);
        // The chance text is not shown as given: Confirm appears as High Probability on an avlxml
        // background, while the Probable row gets dpt.
        assertEquals("High Probability", confirmed.getText().toString());
        assertEquals(R.drawable.avlxml, shadowOf(confirmed.getBackground()).getCreatedFromResId());
        TextView probable = (TextView) waitlisted.getChildAt(3);
        assertEquals(R.drawable.dpt, shadowOf(probable.getBackground()).getCreatedFromResId());
    }

    @Test
    public void selectClassReturnsThePickedNameAndCode() {
        ActivityController<SelectClass> controller = Robolectric.buildActivity(SelectClass.class).setup();
        ListView list = controller.get().findViewById(R.id.listViewQuota);
        // Eight classes are listed. Position 6 must return the full name under source and the code
        // under source1, set RESULT_OK and finish the screen.
        assertEquals(8, list.getAdapter().getCount());
        shadowOf(list).performItemClick(6);
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("SLEEPER CLASS", shadow.getResultIntent().getStringExtra("source"));
        assertEquals("SL", shadow.getResultIntent().getStringExtra("source1"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void selectClassAFListsTheTrainsClasses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectClassA_F.class)
                .putExtra("classes", " 2A 3A SL ").putExtra("avilclass", "1A");
        ActivityController<SelectClassA_F> controller = Robolectric.buildActivity(SelectClassA_F.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.listViewQuota);
        assertEquals(3, list.getAdapter().getCount());
        // 1A was requested but is not among 2A, 3A and SL, so the notice names it.
        assertTrue(text(controller.get(), R.id.textView1).startsWith("'1A' class is not available"));
        // Position 1 in the order 2A, 3A, SL is 3A, which comes back under the classes key.
        shadowOf(list).performItemClick(1);
        assertEquals("3A", shadowOf(controller.get()).getResultIntent().getStringExtra("classes"));
    }

    @Test
    public void localTrainClassOpensWithItsLayout() {
        Activity activity = Robolectric.buildActivity(LocalTrainClass.class).setup().get();
        // Only checks that the screen inflates and is visible; no content is asserted.
        assertEquals(View.VISIBLE, activity.getWindow().getDecorView().getVisibility());
        assertNotNull(activity.findViewById(android.R.id.content));
    }

    private static HashMap<String, String> passenger(String no, String booking, String current, String chance) {
        HashMap<String, String> map = new HashMap<>();
        map.put("passengerNo", no);
        map.put("bookingStatus", booking);
        map.put("currentStatus", current);
        map.put("ConfirmTktStatus", chance);
        return map;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
