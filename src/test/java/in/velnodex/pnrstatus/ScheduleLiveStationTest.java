/*
 * Covers train schedule and live station search, online and offline. Expected values are computed
 * from Railway and TrainsAtStation rather than written out, and the helpers find a train or stop
 * that fits the current time (dueSoon, offlineCandidate) or freeze TrainsAtStation.clock. Screens
 * are opened as the home cards open them, with no extras. pickStation() runs the station picker
 * for a result, search() runs a search and reads back the train numbers, and nextStarted() waits
 * for an asynchronously started screen. Offline tests go through the one-time download first, then
 * click the same button again.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Railway;
import stubs.server.TrainsAtStation;

/** Train schedule (home's fifth card) and live station (home's third card), online and offline. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLiveStationTest {

    /**
     * Runs before every test, so each screen starts with freshly started servers.
     */
    @Before
    public void startServers() {
        TestSupport.startServers();
    }

    @Test
    public void scheduleOnlineShowsRouteRunDaysClassesAndCoaches() {
        Train_ShedulePNR screen = open(Train_ShedulePNR.class);
        AutoCompleteTextView input = screen.findViewById(R.id.text_TrainNo);
        // The suggestions must already contain the "name - number" entry before anything is typed.
        assertTrue(items(input.getAdapter()).contains("Deccan Queen - 12124"));
        input.setText("Deccan Queen - 12124");
        screen.findViewById(R.id.btnsearctrain).performClick();

        // The search starts the schedule screen after a background look-up, so nextStarted waits
        // for it instead of reading it immediately.
        Intent next = nextStarted(screen, New_ScheduleResult_2.class);
        New_ScheduleResult_2 result = Robolectric.buildActivity(New_ScheduleResult_2.class, next).setup().get();
        List<Railway.Stop> stops = Railway.stops("12124");
        // The stop count is the last thing to appear; waiting for it exactly, e.g. "17 Stops" for
        // 17 stops, means the table is complete when the checks below run.
        TestSupport.waitUntil(() -> text(result, R.id.stop).equals(stops.size() + " Stops"), 20_000);
        assertEquals("12124/Deccan Queen", text(result, R.id.trainnumber));
        assertEquals(Railway.station("PUNE").name() + " To " + Railway.station("CSMT").name(),
                text(result, R.id.fromto));
        // The run-days line is compared after trimming, so padding around the letters does not
        // matter.
        assertEquals("M T W T F S S", text(result, R.id.runon).trim());
        // The classes are listed with a trailing comma after each, and the comparison is exact.
        assertEquals("Class:CC,2S,", text(result, R.id.Cla));
        TableLayout table = result.findViewById(R.id.Tableroute);
        // The third stop sits at table index 4, because each stop adds a row and a divider.
        Railway.Stop kyn = stops.get(2);
        TableRow row = (TableRow) table.getChildAt(2 * 2); // a row and a divider per stop
        assertEquals(List.of(kyn.station(), "A:" + kyn.arrival(), "D:" + kyn.departure(), kyn.km() + " KM",
                kyn.platform()), cells(row));
        // The coach grid loads separately from the route, so it has its own wait.
        GridView coaches = result.findViewById(R.id.grid_coachtype);
        TestSupport.waitUntil(() -> coaches.getAdapter() != null, 20_000);
        assertTrue(coaches.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_note).getVisibility());
    }

    @Test
    public void scheduleOfAnUnknownTrainAfterAKnownOneShowsItsMessage() {
        Train_ShedulePNR screen = open(Train_ShedulePNR.class);
        AutoCompleteTextView input = screen.findViewById(R.id.text_TrainNo);
        input.setText("12302");
        screen.findViewById(R.id.btnsearctrain).performClick();
        nextStarted(screen, New_ScheduleResult_2.class); // its schedule opens; back on this screen:
        input.setText("55555");
        screen.findViewById(R.id.btnsearctrain).performClick();
        // Taken straight after the click, so this is the progress dialog of the second search, not
        // of any earlier dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !progress.isShowing(), 20_000);
        // The earlier search's intent was consumed by nextStarted, so any started activity here
        // would have come from the unknown train.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The message is shown in a dialog of its own, which is the latest one once the progress
        // dialog is gone.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.turndilaog);
        assertEquals("No Result Found", message.getText().toString());
    }

    @Test
    public void scheduleOfflineDownloadsTheTimetableThenShowsTheTrainsStops() {
        Train_ShedulePNR screen = open(Train_ShedulePNR.class);
        ((AutoCompleteTextView) screen.findViewById(R.id.text_TrainNo)).setText("Delhi Agra DEMU - 74857");
        // With no timetable on the device, the first click offers and runs the download instead of
        // opening anything.
        screen.findViewById(R.id.offlineTrainSchedule).performClick();
        assertDownloadOfferedAndRun();

        // The second click finds the timetable and opens the local schedule.
        screen.findViewById(R.id.offlineTrainSchedule).performClick();
        Intent next = nextStarted(screen, TrainLocalsheduleClass.class);
        TrainLocalsheduleClass result = Robolectric.buildActivity(TrainLocalsheduleClass.class, next).setup().get();
        List<Railway.Stop> stops = Railway.stops("74857");
        assertEquals(stops.size() + " Stops", text(result, R.id.stop));
        // The offline table is read at index 1 for the second stop, unlike the online table's
        // row-and-divider layout.
        TableRow row = (TableRow) ((TableLayout) result.findViewById(R.id.Tableroute)).getChildAt(1);
        Railway.Stop nzm = stops.get(1);
        // subList(1, 4) skips the station cell, compares arrival, departure and distance, and
        // ignores anything after them.
        assertEquals(List.of("A:" + nzm.arrival(), "D:" + nzm.departure(), nzm.km() + " KM"),
                cells(row).subList(1, 4));
    }

    @Test
    public void liveStationOnlineListsTrainsDueAndOpensASchedule() {
        // Chosen before the screen opens so that the train's due time is measured from the same
        // moment the search runs.
        TrainsAtStation.Due due = dueSoon();
        PNR_LiveStation screen = open(PNR_LiveStation.class);
        hours(screen, 1);
        pickStation(screen, due.stop().station());
        screen.findViewById(R.id.btnsearctrain).performClick();

        ListView list = screen.findViewById(R.id.listView1);
        TestSupport.waitUntil(() -> list.getAdapter() != null, 20_000);
        // The row is found by train number, since the list's order is not what the test is about.
        int at = rowOf(list, due.train().number());
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("ETA: " + due.eta().toLocalTime(), text(row, R.id.TextView_sta));
        assertEquals("ETD: " + due.etd().toLocalTime(), text(row, R.id.TextView_std));
        // A delay of 0 shows "Right Time"; any other delay shows delayArr as reported.
        assertEquals("Total Delay: " + (due.delay() == 0 ? "Right Time" : due.delayArr()),
                text(row, R.id.TextView_delay));
        assertEquals("Platform No.: " + due.stop().platform(), text(row, R.id.TextView_platfrm));

        shadowOf(list).performItemClick(at);
        Intent next = nextStarted(screen, New_ScheduleResult_2.class);
        New_ScheduleResult_2 result = Robolectric.buildActivity(New_ScheduleResult_2.class, next).setup().get();
        TestSupport.waitUntil(() -> text(result, R.id.stop).equals(due.train().stops().size() + " Stops"), 20_000);
        assertEquals(due.train().number() + "/" + due.train().name(), text(result, R.id.trainnumber));
    }

    @Test
    public void aSecondLiveStationSearchShowsOnlyItsOwnTrains() {
        // a station with trains due (not about to leave), then one where none of them stops, trains due there or not
        LocalDateTime now = LocalDateTime.now();
        // The first station with a train leaving more than two minutes from now, so that train is
        // still listed while the search runs.
        String first = Railway.stations().stream().map(Railway.Station::code).filter(c -> TrainsAtStation.due(c, 4, now)
                .stream().anyMatch(d -> d.etd().isAfter(now.plusMinutes(2)))).findFirst().orElseThrow();
        List<TrainsAtStation.Due> atFirst = TrainsAtStation.due(first, 4, now);
        // A station served by none of the first station's trains, whether or not they are due
        // there, so none of them may appear in the second list.
        String second = Railway.stations().stream().map(Railway.Station::code)
                .filter(c -> atFirst.stream().noneMatch(d -> stopsAt(d.train(), c))).findFirst().orElseThrow();
        PNR_LiveStation screen = open(PNR_LiveStation.class);
        hours(screen, 1);
        pickStation(screen, first);
        // Proves the first search listed something, so the check on the second list cannot pass on
        // two empty results.
        assertFalse(search(screen).isEmpty());
        pickStation(screen, second);
        // Every train listed must stop at the second station; any train carried over from the
        // first search would fail here.
        for (String train : search(screen)) assertTrue(train, stopsAt(Railway.train(train), second));
    }

    @Test
    public void liveStationAsksForTheHoursChosenAndTheTrainsTowardsAStation() {
        // held at a Thursday 18:30: New Delhi has 12560 at 20:05 and 12622 (by Agra) at 21:05
        TrainsAtStation.clock = Clock.fixed(Instant.parse("2026-12-17T18:30:00Z"), ZoneOffset.UTC);
        try {
            PNR_LiveStation screen = open(PNR_LiveStation.class);
            pickStation(screen, "NDLS");
            // At 18:30 with the default window, only 12560 at 20:05, 1 h 35 min away, is listed;
            // 12622 at 21:05, 2 h 35 min away, needs the 4-hour window.
            assertEquals(List.of("12560"), search(screen));
            hours(screen, 1);
            assertEquals(List.of("12560", "12622"), search(screen));
            // Choosing Agra as the destination keeps only the train that goes on to it.
            pickStation(screen, "AGC", R.id.LinearLayoutSelectDEST, R.id.textViewSelectDestCode);
            assertEquals(List.of("12622"), search(screen));
        } finally {
            TrainsAtStation.clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void liveStationOfflineListsTheComingHoursTrainsFromTheTimetable() {
        // The stop is picked from today's run days and the coming hours, so the offline list must
        // contain it.
        Railway.Stop stop = offlineCandidate();
        Railway.Train train = Railway.train(stop.train());
        PNR_LiveStation screen = open(PNR_LiveStation.class);
        pickStation(screen, stop.station());
        screen.findViewById(R.id.btnOfflinelineStatus).performClick();
        assertDownloadOfferedAndRun();

        screen.findViewById(R.id.btnOfflinelineStatus).performClick();
        ListView list = screen.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null, 20_000);
        // The offline list labels rows "name - number" rather than by number alone.
        View row = list.getAdapter().getView(rowOf(list, train.name() + " - " + train.number()), null, list);
        assertEquals("Sch.Arrival : " + stop.arrival(), text(row, R.id.TextView_sta));
    }

    // --- helpers ---

    private static <T extends Activity> T open(Class<T> screen) {
        // as the home card sends it: no extras
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void pickStation(PNR_LiveStation screen, String code) {
        // Uses the source field; the other overload lets a test pick the destination instead.
        pickStation(screen, code, R.id.LinearLayoutSelectSRC, R.id.textViewSourceCode);
    }

    /** Taps a station field, picks the station in SourceStationLayout and hands the result back. */
    private static void pickStation(PNR_LiveStation screen, String code, int field, int codeView) {
        // The field starts the picker for a result; the recorded request supplies the intent to
        // build the picker with and to answer.
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        SourceStationLayout picker = Robolectric.buildActivity(SourceStationLayout.class, request.intent).setup().get();
        ((EditText) picker.findViewById(R.id.editTextStation)).setText(Railway.station(code).name() + "-" + code);
        shadowOf((ListView) picker.findViewById(R.id.listViewStation)).performItemClick(0);
        // Hands the picker's result code and intent back as if the picker had finished, which is
        // what sets the code on the screen.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Checks the chosen code actually arrived in the given view, so a silently ignored result
        // fails here.
        assertEquals(code, text(screen, codeView));
    }

    /** Picks "2 Hours" (0) or "4 Hours" (1). */
    private static void hours(PNR_LiveStation screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinner_Day)).setSelection(position);
        // The selection listener runs on the main looper, so idling applies the new hours before
        // the next search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the live station search and returns the numbers of the trains it lists. */
    private static List<String> search(PNR_LiveStation screen) {
        screen.findViewById(R.id.btnsearctrain).performClick();
        // Taken straight after the click, so this is the dialog of this search; once it is
        // dismissed, the list is final.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> !progress.isShowing(), 20_000);
        ListView list = screen.findViewById(R.id.listView1);
        List<String> trains = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            String label = text(list.getAdapter().getView(i, null, list), R.id.trainname);
            // Keeps the text after the last slash, e.g. "Shiv Ganga Express/12560" becomes
            // "12560". A null adapter gives an empty list.
            trains.add(label.substring(label.lastIndexOf('/') + 1));
        }
        return trains;
    }

    /** With no timetable yet, the offline button downloads it (the one-time download dialog). */
    private static void assertDownloadOfferedAndRun() {
        // Assumes the latest dialog is the download's ProgressDialog; any other dialog type throws
        // ClassCastException.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("One time download of offline data required"));
        Context app = RuntimeEnvironment.getApplication();
        // The archive is unpacked off the UI thread: the file is there before the main looper runs.
        TestSupport.waitOffMainThread(() -> app.getDatabasePath("TrainSchedule.db").isFile(), 30_000);
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Waits on the main looper until the stored downloaddata value is "2". The empty default
        // keeps the comparison false while the key is missing.
        TestSupport.waitUntil(() -> "2".equals(prefs.getString("downloaddata", "")), 30_000);
        assertTrue(app.getDatabasePath("TrainSchedule.db").isFile());
    }

    /** A train due well inside the four hours chosen on the screen (on time when one is). */
    private static TrainsAtStation.Due dueSoon() {
        LocalDateTime now = LocalDateTime.now();
        TrainsAtStation.Due any = null;
        for (Railway.Station s : Railway.stations()) {
            for (TrainsAtStation.Due d : TrainsAtStation.due(s.code(), 4, now)) {
                // Keeps only arrivals between 5 and 230 minutes away, leaving margin inside the
                // 4-hour window at both ends while the test runs.
                if (d.eta().isBefore(now.plusMinutes(5)) || d.eta().isAfter(now.plusMinutes(230))) continue;
                // The first on-time train is returned at once; otherwise the first delayed one
                // found is used.
                if (d.delay() == 0) return d;
                if (any == null) any = d;
            }
        }
        assertNotNull("a train is due somewhere", any);
        return any;
    }

    /**
     * A stop the offline list shows now: arriving this hour or the next two (up to midnight, but
     * 0h and 1h at 23h), of a train whose run days include today.
     */
    private static Railway.Stop offlineCandidate() {
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        // Monday maps to 0 and Sunday to 6, indexing runDays by character.
        int today = now.getDayOfWeek().getValue() - 1;
        // For example, at 14h it tries 16, 15, then 14. At 22h it tries only 23 and 22, and at 23h
        // it tries 1, 0, then 23.
        List<Integer> hours = hour == 23 ? List.of(1, 0, 23)
                : hour == 22 ? List.of(23, 22) : List.of(hour + 2, hour + 1, hour);
        for (int h : hours) { // later hours first, so the hour turning during the test does not matter
            for (Railway.Train t : Railway.trains()) {
                if (t.runDays().charAt(today) != '1') continue;
                for (Railway.Stop s : t.stops()) {
                    // Reads the hour from the first two characters of the arrival, so it assumes
                    // an "HH:mm" form; a non-numeric arrival throws NumberFormatException.
                    if (Integer.parseInt(s.arrival().substring(0, 2)) == h) return s;
                }
            }
        }
        // Fails instead of returning null, so the test never runs without a suitable stop.
        throw new AssertionError("no train arrives anywhere in the coming hours");
    }

    private static boolean stopsAt(Railway.Train train, String code) {
        return train.stops().stream().anyMatch(s -> s.station().equals(code));
    }

    /** Waits until the screen has started the given activity, and returns the intent it sent. */
    private static Intent nextStarted(Activity screen, Class<? extends Activity> next) {
        // peekNextStartedActivity looks without consuming, so the wait can check the class
        // repeatedly; the return below then consumes the intent.
        TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null && next.getName()
                .equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()), 20_000);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int rowOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by substring, so the first row whose label contains the text wins.
            if (text(list.getAdapter().getView(i, null, list), R.id.trainname).contains(label)) return i;
        }
        throw new AssertionError("no row for " + label);
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        // String.valueOf turns each item into text, giving "null" for a null item instead of
        // throwing.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private static List<String> cells(TableRow row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) cells.add(((TextView) row.getChildAt(i)).getText().toString());
        return cells;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
