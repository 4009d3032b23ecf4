/*
 * Drives the trains-between-stations screens end to end under Robolectric. Each test builds
 * TrainBetweenTowStationLocal and fills source and destination through SourceStationLayout with
 * pick. It then searches offline, against a schedule database the app downloads once, or online,
 * and follows the started intents into the list, timetable, route and seat screens. No screen is
 * launched by the framework here: each next activity is built by hand from the intent the previous
 * one started, and results go back with receiveResult. getNextStartedActivity removes the intent
 * it returns, so every helper reads each intent once, in the order the screens started them.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.Timetable;

/** Trains between two stations (home's fourth card): the picker, offline and online search. */
@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenTest {

    /**
     * Builds a fresh screen through setup(), which runs create, start and resume, so no test sees
     * a screen another test left behind.
     */
    private static TrainBetweenTowStationLocal home() {
        Intent card = new Intent(RuntimeEnvironment.getApplication(), TrainBetweenTowStationLocal.class);
        return Robolectric.buildActivity(TrainBetweenTowStationLocal.class, card).setup().get();
    }

    /** Taps the source or destination row, types into the picker, taps its only row, and hands the result back. */
    private static void pick(Activity screen, int row, String typed) {
        // Clicking the row starts the picker; getNextStartedActivity then returns that intent and
        // takes it off the queue, so later calls see only screens started after it.
        screen.findViewById(row).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The picker is built from the very intent the screen started, so it receives whatever
        // extras the screen put in.
        SourceStationLayout picker = Robolectric.buildActivity(SourceStationLayout.class, started).setup().get();
        ((EditText) picker.findViewById(R.id.editTextStation)).setText(typed);
        ListView list = picker.findViewById(R.id.listViewStation);
        // Exactly one station must match the typed text, so tapping position 0 surely picks the
        // intended one; a name that matches two stations stops the test here instead of picking
        // the wrong one.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Delivers the picker's result code and data to the screen as an activity result, the way
        // the framework does once the picker finishes.
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a view of the dialog shown most recently, so a dialog holding that id must already
     * have been shown.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Rows and columns count from 0, and each child of the table must be a TableRow whose cells
     * are TextViews.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void picksSourceThroughThePickerAndAsksForTheMissingDestination() {
        TrainBetweenTowStationLocal screen = home();
        pick(screen, R.id.LinearLayoutSelectSRC, "agra cantt");
        assertEquals("Agra Cantt", text(screen, R.id.textViewSource));
        assertEquals("AGC", text(screen, R.id.textViewSourceCode));

        // Only the source is set, so the online search answers with a message dialog instead of
        // starting a screen.
        screen.findViewById(R.id.buttononline).performClick();
        // trim() drops any spacing around the message, so only its words are compared.
        assertEquals("Please Select Destination Station", dialogText(R.id.textmessges).trim());
    }

    @Test
    public void offlineSearchOffersTheDownloadThenListsTrainsAndShowsATimetable() {
        TestSupport.startServers();
        TrainBetweenTowStationLocal screen = home();
        pick(screen, R.id.LinearLayoutSelectSRC, "new delhi");
        pick(screen, R.id.LinearLayoutSelectDEST, "bhopal");
        // The current network is kept so it can be put back, then removed before the first offline
        // search, which answers with the download offer checked below.
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.buttonloocal).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The offer's message is taken as the first child of the group that holds button1, so this
        // depends on that layout order.
        TextView message = (TextView) ((ViewGroup) offer.findViewById(R.id.button1).getParent()).getChildAt(0);
        assertTrue(message.getText().toString().startsWith("One time download"));
        offer.findViewById(R.id.button1).performClick();

        // With the network back, the same button starts the download, which is awaited below in
        // two steps.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.buttonloocal).performClick();
        SharedPreferences prefs = screen.getSharedPreferences("MyPrefs", 0);
        // The archive is unpacked off the UI thread: the file is there before the main looper runs.
        TestSupport.waitOffMainThread(() -> screen.getDatabasePath("TrainSchedule.db").isFile(), 30_000);
        // The preference "downloaddata" reaching "2" is what the test treats as a finished
        // download; the offline test further down sets this same value directly.
        TestSupport.waitUntil(() -> "2".equals(prefs.getString("downloaddata", "")), 30_000);
        // A third tap, with the data now in place, starts the train list, which may come after a
        // delay, hence the wait.
        screen.findViewById(R.id.buttonloocal).performClick();
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10_000);

        Intent listIntent = shadowOf(screen).getNextStartedActivity();
        TrainbetweenLocal list = Robolectric.buildActivity(TrainbetweenLocal.class, listIntent).setup().get();
        assertEquals("New Delhi TO Bhopal Junction", text(list, R.id.fromto));
        ListView trains = list.findViewById(R.id.listView1);
        // The row is found by train number in the intent's "localtrainnumber" list, so the checks
        // hold whatever order the trains come in, as long as the adapter's rows follow that list.
        int position = ((List<?>) listIntent.getSerializableExtra("localtrainnumber")).indexOf("12001");
        // The count line must agree with the adapter, e.g. "Total 5 Trains" for five rows.
        assertEquals("Total " + trains.getAdapter().getCount() + " Trains", text(list, R.id.listsize));
        assertEquals("Bhopal Shatabdi Express/12001", row(trains, position, R.id.trainname));
        assertEquals("From[Time]:NDLS[06:00]", row(trains, position, R.id.fromtime));

        shadowOf(trains).performItemClick(position);
        TestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 10_000);
        TrainLocalsheduleClass timetable = Robolectric.buildActivity(TrainLocalsheduleClass.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Bhopal Shatabdi Express/12001", text(timetable, R.id.trainnumber));
        assertEquals("6 Stops", text(timetable, R.id.stop));
        TableLayout table = timetable.findViewById(R.id.Tableroute);
        // Row 2 of the route table is the Agra Cantt stop, with arrival, departure and distance,
        // 195 KM, in columns 1 to 3.
        assertEquals("Agra Cantt", cell(table, 2, 0));
        assertEquals("A:07:50", cell(table, 2, 1));
        assertEquals("D:07:55", cell(table, 2, 2));
        assertEquals("195 KM", cell(table, 2, 3));
    }

    /** Picks the two stations and searches offline; returns each listed train's name, from and to, or the dialog's message. */
    private static String searchOffline(String from, String to) {
        TrainBetweenTowStationLocal screen = home();
        pick(screen, R.id.LinearLayoutSelectSRC, from);
        pick(screen, R.id.LinearLayoutSelectDEST, to);
        screen.findViewById(R.id.buttonloocal).performClick();
        // Either outcome ends the wait: a started screen means trains were found, and a dialog
        // holding buttonbox means the search answered with a message.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.buttonbox) != null, 10_000);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // With no started screen, the dialog's message is returned in place of rows.
        if (started == null) return dialogText(R.id.textmessges);
        ListView trains = Robolectric.buildActivity(TrainbetweenLocal.class, started).setup().get().findViewById(R.id.listView1);
        StringBuilder rows = new StringBuilder();
        // Writes one line per adapter row: name, from and to, separated by single spaces and ended
        // by a newline.
        for (int i = 0; i < trains.getAdapter().getCount(); i++) {
            rows.append(row(trains, i, R.id.trainname)).append(' ').append(row(trains, i, R.id.fromtime)).append(' ')
                    .append(row(trains, i, R.id.totime)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void offlineSearchListsTheDirectTrainsOfTheTwoStationsAreas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the schedule database right at the app's database path, so no download runs in
        // this test.
        Timetable.main(new String[] {"schedule", app.getDatabasePath("TrainSchedule.db").getPath()}); // as downloaded
        // commit() writes before it returns, so the screens built next already read "2", the value
        // the download test waits for, and go straight to the list.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("downloaddata", "2").commit();
        // In each expected list the rows run by departure time at the source, e.g. GWL 01:25 comes
        // before GWL 09:28 in the last case.
        assertEquals("Shiv Ganga Express/12560 From[Time]:CNB[01:45] To[Time]:BSB[07:10]\n" // MGS lies beside BSB
                + "Howrah Rajdhani Express/12302 From[Time]:CNB[21:45] To[Time]:MGS[02:20]\n",
                searchOffline("kanpur central", "varanasi junction"));
        assertEquals("Bengaluru Chennai Mail/12658 From[Time]:SBC[22:40] To[Time]:MAS[05:00]\n",
                searchOffline("ksr bengaluru", "chennai central"));
        assertEquals("Tamil Nadu Express/12622 From[Time]:GWL[01:25] To[Time]:BPL[06:20]\n"
                + "Bhopal Shatabdi Express/12001 From[Time]:GWL[09:28] To[Time]:BPL[14:40]\n", searchOffline("gwalior", "bhopal"));
    }

    /** Picks the two stations, searches online and waits for the list. */
    private static PNR_TrainBetweenStationResult searchOnline(String from, String to) {
        TestSupport.startServers();
        TrainBetweenTowStationLocal screen = home();
        pick(screen, R.id.LinearLayoutSelectSRC, from);
        pick(screen, R.id.LinearLayoutSelectDEST, to);
        screen.findViewById(R.id.buttononline).performClick();
        PNR_TrainBetweenStationResult result = Robolectric.buildActivity(PNR_TrainBetweenStationResult.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The result screen starts at once but fills its list later, so the count line is polled
        // until it begins with "Total".
        TestSupport.waitUntil(() -> text(result, R.id.listsize).startsWith("Total"), 15_000);
        return result;
    }

    /** Taps a train of the list and one of the two buttons of its dialog; returns the screen that opens. */
    private static <T extends Activity> T open(PNR_TrainBetweenStationResult result, int row, int button, Class<T> screen) {
        ListView list = result.findViewById(R.id.listView1);
        // Clicks through the ListView with a freshly made row view, so the list's item-click
        // listener runs and shows the dialog whose button is tapped next.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The caller must name the class the chosen button starts, e.g. R.id.sche with
        // PNR_ScheduleResult.
        return Robolectric.buildActivity(screen, shadowOf(result).getNextStartedActivity()).setup().get();
    }

    private static String row(ListView list, int position, int id) {
        // getView with no recycled view makes a new row from the adapter's data at that position,
        // whether or not the row is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void onlineSearchListsTrainsByDepartureAndShowsTheRouteWithCoaches() {
        PNR_TrainBetweenStationResult result = searchOnline("new delhi", "bhopal");
        ListView list = result.findViewById(R.id.listView1);
        // Two trains in departure order: 12001 leaves NDLS at 06:00 and comes first.
        assertEquals("Total 2 Trains", text(result, R.id.listsize));
        assertEquals("Bhopal Shatabdi Express/12001", row(list, 0, R.id.trainname));
        assertEquals("From[Time]:NDLS[06:00]", row(list, 0, R.id.fromtime));
        assertEquals("To[Time]:BPL[14:40]", row(list, 0, R.id.totime));
        assertEquals("Tamil Nadu Express/12622", row(list, 1, R.id.trainname));
        assertEquals("Class:1A,2A,3A,SL", row(list, 1, R.id.cls));
        // trim() drops the padding around the run days.
        assertEquals("M T W T F S S", row(list, 1, R.id.runon).trim());

        // Position 1 is the Tamil Nadu Express, and R.id.sche picks the schedule button of its
        // dialog.
        PNR_ScheduleResult route = open(result, 1, R.id.sche, PNR_ScheduleResult.class);
        // The route loads after the screen is built, so the stop count is awaited before the table
        // is read.
        TestSupport.waitUntil(() -> text(route, R.id.stop).equals("8 Stops"), 15_000);
        TableLayout table = route.findViewById(R.id.Tableroute);
        assertEquals("AGC", cell(table, 2, 0));
        assertEquals("A:23:45", cell(table, 2, 1));
        assertEquals("D:23:50", cell(table, 2, 2));
        assertEquals("195 KM", cell(table, 2, 3));
        assertEquals("Class:1A,2A,3A,SL", text(route, R.id.Cla));
        // The coach grid is read only once tv_note is visible, which the test takes as the sign
        // that the coach data has arrived.
        TestSupport.waitUntil(() -> route.findViewById(R.id.tv_note).getVisibility() == View.VISIBLE, 15_000);
        GridView coaches = route.findViewById(R.id.grid_coachtype);
        assertEquals(14, coaches.getAdapter().getCount());
    }

    @Test
    public void aPairWithoutADirectTrainSaysSo() {
        // searchOnline waits only for the count line, which here reads "Total 0 Trains" beside the
        // no-train message.
        PNR_TrainBetweenStationResult result = searchOnline("chennai central", "new delhi");
        assertEquals("No direct trains found.", text(result, R.id.TextView_no_trn_msg));
        assertEquals("Total 0 Trains", text(result, R.id.listsize));
    }

    @Test
    public void seatsForAClassQuotaAndDateShowSixColouredDatesThenRefreshAndNextDates() {
        // Position 1 is the Tamil Nadu Express (12622), and R.id.seat opens the seat availability
        // form for it.
        SEAT_AVAILABILITY_train_schedule form = open(searchOnline("new delhi", "bhopal"), 1, R.id.seat,
                SEAT_AVAILABILITY_train_schedule.class);
        pickFrom(form, R.id.LinearLayoutSelectClass, SelectClass.class, R.id.listViewQuota, 5); // FIRST CLASS
        pickFrom(form, R.id.LinearLayoutSelectQuota, SelectQuota.class, R.id.listViewQuota, 0); // GENERAL QUOTA
        // The date is 18 days after the day the test runs, so the expected date text is computed
        // from it and not fixed.
        LocalDate day = LocalDate.now().plusDays(18);
        form.findViewById(R.id.LinearLayoutDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so a March date
        // goes in as month 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        form.findViewById(R.id.getavailibility).performClick(); // 12622 has no FC: the train's classes open
        // Row 0 means nothing is clicked: the availability button has already started the class
        // list, and position 3 is taken from it.
        SelectClassA_F classes = pickFrom(form, 0, SelectClassA_F.class, R.id.listViewQuota, 3); // SL
        assertTrue(text(classes, R.id.textView1).startsWith("'FC' class is not available"));
        // The seat table opens from the form once the class is handed back, so its intent is read
        // after pickFrom.
        Normalview seats = Robolectric.buildActivity(Normalview.class, shadowOf(form).getNextStartedActivity()).setup().get();
        TableLayout table = seats.findViewById(R.id.tablelist);
        // Seven rows: a header row naming the class, then one row for each of six dates.
        TestSupport.waitUntil(() -> table.getChildCount() == 7, 15_000);
        assertEquals("Class - SL", cell(table, 0, 1));
        // Dates are day-month-year without zero padding, e.g. day 5 of month 3 gives "5-3-"
        // followed by the year.
        assertEquals(day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear(), cell(table, 1, 0));
        assertEquals("AVAILABLE-150", cell(table, 1, 1));
        TextView status = (TextView) ((TableRow) table.getChildAt(1)).getChildAt(1);
        // The status colour is checked through the drawable resource the background was made from:
        // avlxml for available here, wl for the waiting list below.
        assertEquals(R.drawable.avlxml, shadowOf(status.getBackground()).getCreatedFromResId());
        assertEquals("WL 15", cell(table, 3, 1)); // a PNR in stubs/data holds up to WL 14 that day
        status = (TextView) ((TableRow) table.getChildAt(3)).getChildAt(1);
        assertEquals(R.drawable.wl, shadowOf(status.getBackground()).getCreatedFromResId());

        seats.findViewById(R.id.updateclick).performClick(); // the "Please Wait" dialog holds the screen until it is done
        // The refresh counts as done only once the latest dialog is closed and the table again
        // holds seven rows.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && table.getChildCount() == 7, 15_000);
        // The last date shown is kept; after button4 the first row must hold that date, so the
        // next set of dates starts where the previous one ended.
        String sixth = cell(table, 6, 0);
        seats.findViewById(R.id.button4).performClick();
        TestSupport.waitUntil(() -> table.getChildCount() == 7 && cell(table, 1, 0).equals(sixth), 15_000);
    }

    /** Taps a row (when given) that opens a list for a result, taps a position, and hands the result back. */
    private static <T extends Activity> T pickFrom(Activity screen, int row, Class<T> listScreen, int listId, int position) {
        // A row of 0 skips the click, for a list the screen has already started on its own;
        // resource ids are never 0.
        if (row != 0) screen.findViewById(row).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        T list = Robolectric.buildActivity(listScreen, started).setup().get();
        // The position counts from 0 in the list's adapter.
        shadowOf((ListView) list.findViewById(listId)).performItemClick(position);
        shadowOf(screen).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return list;
    }
}
