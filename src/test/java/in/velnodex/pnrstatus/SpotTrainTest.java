/*
 * Drives the SpotTrain screen under Robolectric and checks what it shows against the JSON runs
 * fetched by runs and the Railway data for train 12622. Each test opens the activity through open
 * and gives it the train by typed text or intent extras. It then waits with rows or
 * TestSupport.waitUntil for a background load to post its adapter. A tap is followed by taking the
 * next started activity from the shadow and building that screen from its intent.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Railway;

/** Spot train: live running status of a train, its runs' stops, and its schedule. */
@RunWith(HttpClientTestRunner.class)
public class SpotTrainTest {

    private static final String TRAIN = "12622";

    /**
     * Servers are started before the build because setup() runs onCreate through resume, and any
     * request made there needs them.
     */
    private static SpotTrain open(Intent intent) {
        TestSupport.startServers();
        return Robolectric.buildActivity(SpotTrain.class, intent).setup().get();
    }

    /** The home card's intent, then the train typed as the suggestions show it. */
    private static SpotTrain typed() {
        // No extras, so nothing loads by itself; the text set next uses the 'name - number' form,
        // with the train's name followed by ' - 12622'.
        SpotTrain activity = open(new Intent(RuntimeEnvironment.getApplication(), SpotTrain.class));
        ((TextView) activity.findViewById(R.id.trainNo)).setText(Railway.train(TRAIN).name() + " - " + TRAIN);
        return activity;
    }

    /** Waits for the run list and returns its rows. */
    private static View[] rows(SpotTrain activity) {
        ListView list = activity.findViewById(R.id.listview_instance);
        // The adapter appears only after a background load posts to the main looper, which
        // waitUntil idles; past 30 s the test fails.
        TestSupport.waitUntil(() -> list.getAdapter() != null, 30_000);
        View[] rows = new View[list.getAdapter().getCount()];
        // getView with a null convertView inflates and binds a fresh row per position, so rows are
        // read without any layout pass.
        for (int i = 0; i < rows.length; i++) rows[i] = list.getAdapter().getView(i, null, list);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The runs as the live service reports them now, read as any client would. */
    private static JSONArray runs() throws Exception {
        // The address is the text of R.string.AmaticFonts with the train number appended; the body
        // is one JSON array, whose element i is compared with row i.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.AmaticFonts) + TRAIN).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void liveStatusShowsOneRowPerRun() throws Exception {
        SpotTrain activity = typed();
        activity.findViewById(R.id.allstationview).performClick();
        View[] rows = rows(activity);
        JSONArray runs = runs();
        assertEquals(runs.length(), rows.length);
        // The last row must carry today's date in the default locale's 'dd MMM yyyy', so the
        // newest run is expected at the end.
        assertEquals("Train Start Date : " + new SimpleDateFormat("dd MMM yyyy").format(new Date()),
                text(rows[rows.length - 1], R.id.tv_start_date));
        for (int i = 0; i < rows.length; i++) {
            JSONObject run = runs.getJSONObject(i);
            String station = run.getString("curStn");
            assertEquals("Train Start Date : " + run.getString("startDate"), text(rows[i], R.id.tv_start_date));
            assertEquals("Current Station : " + Railway.station(station).name() + " - " + station, text(rows[i], R.id.Tv_curn_stn));
            // terminated wins over departed: both true expects as3, departed alone as2, neither
            // as1.
            int icon = run.getBoolean("terminated") ? R.drawable.as3 : run.getBoolean("departed") ? R.drawable.as2 : R.drawable.as1;
            assertEquals(icon, shadowOf(((ImageView) rows[i].findViewById(R.id.btmimage)).getBackground()).getCreatedFromResId());
            // The delay text is checked only for as2 runs up to 60 minutes late: 45 expects 'Train
            // is Running : 45 Min Delay', while 61 is skipped.
            if (icon == R.drawable.as2 && run.getInt("totalLateMins") <= 60) {
                assertEquals("Train is Running : " + run.getInt("totalLateMins") + " Min Delay", text(rows[i], R.id.Tv_is_runnig));
            }
        }
    }

    @Test
    public void tappingARunShowsEveryStationScrolledToTheCurrentOne() throws Exception {
        SpotTrain activity = typed();
        activity.findViewById(R.id.allstationview).performClick();
        View row = rows(activity)[0];
        ListView list = activity.findViewById(R.id.listview_instance);
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        TrackTrainNtesDetails details = Robolectric.buildActivity(TrackTrainNtesDetails.class, next).setup().get();
        ListView stops = details.findViewById(R.id.listView_stnlist);
        TestSupport.waitUntil(() -> stops.getAdapter() != null, 30_000);

        JSONObject run = runs().getJSONObject(0);
        List<Railway.Stop> route = Railway.stops(TRAIN);
        assertEquals(route.size(), stops.getAdapter().getCount());
        for (int i = 0; i < route.size(); i++) {
            Railway.Stop stop = route.get(i);
            JSONObject live = run.getJSONArray("stations").getJSONObject(i);
            View r = stops.getAdapter().getView(i, null, stops);
            assertEquals(Railway.station(stop.station()).name() + "-" + stop.station() + "(Plt. No." + stop.platform() + ")", text(r, R.id.sname));
            // The origin at i = 0 has no scheduled arrival, so its arrival texts are never
            // checked.
            if (i > 0) assertEquals("Sch.ARR: " + stop.arrival(), text(r, R.id.atime));
            // A departed stop is labelled 'Act.ARR: ' and any other 'ETA: ', both followed by
            // actArr; diverted stops skip this check.
            if (i > 0 && !live.getBoolean("dvrtdStn")) assertEquals((live.getBoolean("dep") ? "Act.ARR: " : "ETA: ") + live.getString("actArr"), text(r, R.id.eat));
            String status = live.getBoolean("dvrtdStn") ? "Diverted" : live.getBoolean("dep") ? "Departed" : "";
            assertEquals(status, text(r, R.id.TextView_satus_track));
        }
        int current = 0;
        // The loop keeps overwriting, so current is the last stop whose code equals curStn, and it
        // stays 0 if none does.
        for (int i = 0; i < route.size(); i++) if (route.get(i).station().equals(run.getString("curStn"))) current = i;
        // scrollPosition must be two past that index: a current stop at index 3 expects 5.
        assertEquals(current + 2, details.scrollPosition);
    }

    /**
     * The fr qualifier gives the device a French locale, while the expected date is still
     * formatted in English.
     */
    @Test
    @Config(qualifiers = "fr")
    public void aFrenchDeviceDatesEachDaysStops() throws Exception {
        // The TNO extra makes the screen load its runs with no text typed and no button clicked.
        SpotTrain activity = open(new Intent(RuntimeEnvironment.getApplication(), SpotTrain.class).putExtra("TNO", TRAIN));
        ((ListView) activity.findViewById(R.id.listview_instance)).performItemClick(rows(activity)[0], 0, 0);
        TrackTrainNtesDetails details = Robolectric.buildActivity(TrackTrainNtesDetails.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView stops = details.findViewById(R.id.listView_stnlist);
        TestSupport.waitUntil(() -> stops.getAdapter() != null, 30_000);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        date.setTime(format.parse(runs().getJSONObject(0).getString("startDate")));
        List<Railway.Stop> route = Railway.stops(TRAIN);
        // Adds the last stop's day minus one: a last stop on day 2 expects the day after the start
        // date, and day 1 expects the start date itself.
        date.add(Calendar.DATE, route.get(route.size() - 1).day() - 1);
        assertEquals(format.format(date.getTime()),
                text(stops.getAdapter().getView(route.size() - 1, null, stops), R.id.datecurnt));
    }

    @Test
    public void scheduleButtonShowsTheTrainsStations() {
        SpotTrain activity = typed();
        activity.findViewById(R.id.allstationview1).performClick();
        // peek leaves the intent queued so the wait can look again; once a started class name ends
        // with Tracknewspotmntes, getNextStartedActivity consumes that intent.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().getComponent().getClassName().endsWith("Tracknewspotmntes"), 30_000);
        Activity schedule = Robolectric.buildActivity(Tracknewspotmntes.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Train No: " + TRAIN, BasicScreensTest.text(schedule, R.id.trainno));
        ListView list = schedule.findViewById(R.id.stationlist);
        List<Railway.Stop> route = Railway.stops(TRAIN);
        assertEquals(route.size(), list.getAdapter().getCount());
        Railway.Stop last = route.get(route.size() - 1);
        // Items are plain strings numbered from 1: with 20 stops the last is '20. ' plus the
        // station name, ' - ' and its code.
        assertEquals(route.size() + ". " + Railway.station(last.station()).name() + " - " + last.station(),
                list.getAdapter().getItem(route.size() - 1));
    }

    @Test
    public void openedWithATrainNumberLoadsAtOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotTrain.class)
                .putExtra("TNO", TRAIN).putExtra("TNAME", Railway.train(TRAIN).name());
        SpotTrain activity = open(intent);
        // TNO with TNAME is enough for the rows to appear without a click, and the field is filled
        // in 'name - number' form.
        assertEquals(runs().length(), rows(activity).length);
        assertEquals(Railway.train(TRAIN).name() + " - " + TRAIN, BasicScreensTest.text(activity, R.id.trainNo));
    }

    @Test
    public void openedWithTheTrainsTextLoadsAtOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotTrain.class)
                .putExtra("Trainno", Railway.train(TRAIN).name() + " - " + TRAIN);
        assertEquals(runs().length(), rows(open(intent)).length);
    }

    @Test
    public void aNumberTypedAfterAHyphenIsSearched() throws Exception {
        SpotTrain activity = open(new Intent(RuntimeEnvironment.getApplication(), SpotTrain.class));
        ((TextView) activity.findViewById(R.id.trainNo)).setText("-" + TRAIN);
        activity.findViewById(R.id.allstationview).performClick();
        assertEquals(runs().length(), rows(activity).length);
        activity.findViewById(R.id.allstationview1).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().getComponent().getClassName().endsWith("Tracknewspotmntes"), 30_000);
        assertEquals(TRAIN, shadowOf(activity).getNextStartedActivity().getStringExtra("TNO"));
    }

    @Test
    public void scheduleOfAnUnknownTrainSaysServerBusy() {
        SpotTrain activity = open(new Intent(RuntimeEnvironment.getApplication(), SpotTrain.class));
        ((TextView) activity.findViewById(R.id.trainNo)).setText("99999");
        activity.findViewById(R.id.allstationview1).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 30_000);
        assertEquals("Server Busy Please Try Again Later", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
