/*
 * Tests the PNR status flow from MainActivity: lookUp() types a PNR, submits, consumes the started
 * intent and builds PNRDetailsActivity, then waits until it shows either passengers or a message.
 * Successful look-ups are stored in the pnrtable history, which the tests read back through
 * MainActivity's list and suggestions after a pause and resume, and directly through
 * StationDatabaseHelper. The input checks and the offline toast are covered with a shadowed
 * ConnectivityManager. The alarm test follows a full chain: Perfectpredicition's alarm button
 * opens SetAlarm, the scheduled PendingIntent is fired by hand, the broadcast starts
 * MyAlarmService, and the service must post one notification and stop itself.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {

    private ActivityController<MainActivity> main;

    @Before
    public void openPnrStatusCard() {
        TestSupport.startServers();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** Types the PNR into MainActivity, submits, and opens the details screen it starts. */
    private PNRDetailsActivity lookUp(String pnr) {
        AutoCompleteTextView field = main.get().findViewById(R.id.AutoCompleteTextView_pnr);
        field.setText(pnr);
        main.get().findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PNRDetailsActivity.class.getName(), next.getComponent().getClassName());
        PNRDetailsActivity details = Robolectric.buildActivity(PNRDetailsActivity.class, next).setup().get();
        // Either condition ends the wait, so lookUp serves both known PNRs, which fill the
        // passenger table, and unknown ones, which only set the message.
        TestSupport.waitUntil(() -> text(details, R.id.textView_message).length() > 0
                || ((TableLayout) details.findViewById(R.id.table_passengers)).getChildCount() > 0, 10000);
        return details;
    }

    @Test
    public void typedPnrShowsItsStatus() {
        PNRDetailsActivity details = lookUp("6310298845");

        assertEquals("PNR 6310298845", text(details, R.id.textView_pnr));
        assertEquals("Shiv Ganga Express / 12560", text(details, R.id.textView_train));
        assertEquals("From: New Delhi", text(details, R.id.textView_from));
        assertEquals("To: Varanasi Junction", text(details, R.id.textView_to));
        assertEquals("Class: 2A", text(details, R.id.textView_class));
        assertEquals("Chart Not Prepared", text(details, R.id.textView_chart));
        TableLayout table = details.findViewById(R.id.table_passengers);
        // Three children, with row 2 read at columns 1 and 2 for the two RAC positions.
        assertEquals(3, table.getChildCount());
        assertEquals("RAC 15", cell(table, 2, 1));
        assertEquals("RAC 4", cell(table, 2, 2));
    }

    @Test
    public void shortPnrIsRefusedAndOfflineShowsTheConnectionToast() {
        AutoCompleteTextView field = main.get().findViewById(R.id.AutoCompleteTextView_pnr);
        field.setText("631029");
        main.get().findViewById(R.id.btn_submit).performClick();
        // A six-digit PNR is rejected on the field itself. The expected error text includes its
        // trailing space, and the comparison is exact.
        assertEquals("Invalid PNR ", field.getError().toString());

        ConnectivityManager cm = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screen sees as offline, so the valid PNR below gets
        // the toast instead of starting the details screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        field.setText("6310298845");
        main.get().findViewById(R.id.btn_submit).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void historyListsLookedUpPnrsNewestFirstAndSuggestsThem() {
        lookUp("4127730952");
        lookUp("2458013671");
        lookUp("4127730952"); // a second look-up updates its row and keeps its place
        // The history list and the suggestions are reloaded when the activity resumes, so three
        // look-ups become visible only after this.
        main.pause().resume();

        ListView list = main.get().findViewById(R.id.listView_pnr_list);
        shadowOf(list).populateItems();
        // Three look-ups but two rows: the repeated PNR replaces its entry rather than adding one.
        assertEquals(2, list.getCount());
        assertEquals("PNR 2458013671", text(list.getChildAt(0), R.id.textView_pnr));
        assertEquals("Mumbai Rajdhani Express/12952", text(list.getChildAt(0), R.id.TextView_trn_name));
        // Each row's background is read as a ColorDrawable, and the two entries must differ, so
        // the colour depends on the entry and not on the row position.
        assertEquals(0xffb3ffb3, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.datecolorlayout).getBackground()).getColor());
        assertEquals(0xffffb3b3, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.datecolorlayout).getBackground()).getColor());

        AutoCompleteTextView field = main.get().findViewById(R.id.AutoCompleteTextView_pnr);
        // The suggestions hold one entry per PNR, as the list does, but item 0 here is the
        // repeated PNR, which sits second in the list.
        assertEquals(2, field.getAdapter().getCount());
        assertEquals("4127730952", field.getAdapter().getItem(0));

        // Tapping a history row reopens the details screen with the PNR passed in the "pnr" extra.
        shadowOf(list).performItemClick(1);
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PNRDetailsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("4127730952", again.getStringExtra("pnr"));
    }

    @Test
    public void unknownPnrShowsTheMessageAndIsNotStored() {
        PNRDetailsActivity details = lookUp("1234567890");

        assertTrue(text(details, R.id.textView_message).startsWith("No details found for PNR 1234567890"));
        assertEquals(0, ((TableLayout) details.findViewById(R.id.table_passengers)).getChildCount());
        // Counted straight from the database rather than from the list, so a failed look-up must
        // leave no row in pnrtable at all.
        assertEquals(0, historyRows());
    }

    @Test
    public void alarmNotifiesThePnrsCurrentStatus() throws Exception {
        // The alarm button is on the prediction screen, which the prediction card opens with the PNR.
        Perfectpredicition prediction = Robolectric.buildActivity(Perfectpredicition.class,
                new Intent(RuntimeEnvironment.getApplication(), Perfectpredicition.class).putExtra("pnr", "2705564190")).setup().get();
        // The alarm button is only used once the prediction has loaded, so SetAlarm receives a
        // screen whose data is complete.
        TestSupport.waitUntil(() -> ((TableLayout) prediction.findViewById(R.id.tbls)).getChildCount() > 0, 10000);
        prediction.findViewById(R.id.alerm_layout).performClick();
        SetAlarm setAlarm = Robolectric.buildActivity(SetAlarm.class, shadowOf(prediction).getNextStartedActivity()).setup().get();
        TimePicker picker = setAlarm.findViewById(R.id.timePicker);
        // Picks 07:30. The checks below read the trigger time back in the device time zone through
        // Calendar.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        setAlarm.findViewById(R.id.btn_set_alarm).performClick();

        AlarmManager alarms = (AlarmManager) setAlarm.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger must lie in the future whatever the time of day the test runs, so a 07:30
        // that has already passed today must not be scheduled.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(setAlarm.isFinishing());

        // The alarm fires: its broadcast reaches MyReceiver, which starts the service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records a started service, so the service is built from the recorded
        // intent and its start command is run by hand with flags 0 and start id 1.
        ServiceController<MyAlarmService> service = Robolectric.buildService(MyAlarmService.class, serviceIntent).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) setAlarm.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service fetches the status in the background, so the notification shows up later.
        TestSupport.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("PNR 2705564190", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text lists every passenger's status after the train name, comma-separated and
        // prefixed with P1, P2 and P3.
        assertEquals("Chennai Bengaluru Mail: P1 CNF/S4/22, P2 RAC 2, P3 WL 1",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After notifying, the service must stop itself instead of staying started.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private int historyRows() {
        // Opens its own helper on the application context and closes the database after counting,
        // so no connection outlives the check.
        SQLiteDatabase db = new StationDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        int rows = (int) android.database.DatabaseUtils.queryNumEntries(db, "pnrtable");
        db.close();
        return rows;
    }

    /**
     * Returns the cell as a String, unlike PnrPredictionTest's cell, which returns the TextView.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
