/*
 * Robolectric tests for the home screen and the screens reached from it. They cover launcher
 * resolution, each card's target, the timetable download offer tracked through downloaddata in
 * MyPrefs, moving legacy PNR rows into the station database's history, share and rate intents, SMS
 * reading and the speedometer. The download tests create a real Backgrounddownloaddata service
 * against the local servers and wait for the preference to reach 2. The legacy tests write
 * directly into the databases of the two SQLite helpers and read them back. SmsInbox serves a
 * fixed inbox for Pnr_Readsms to read.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import in.velnodex.pnrstatus.DataBasePackage.PnrDatabaseHelper;
import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file where the app keeps downloaddata; 1 means the download was offered and
     * 2 means it finished.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    private static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void theLauncherShowsTheCardsAndEachCardOpensItsScreen() {
        // The launcher intent is limited to this package, so resolving it shows which activity the
        // manifest makes the entry point.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        TestSupport.startServers();
        HomeActivity home = startHome();
        // Each entry gives a card id, the label its first child must show, and the screen its
        // click must start; newweather, newhotelserch and newmap open the three exception screens.
        Object[][] cards = {
            {R.id.card_view1, "PNR status", MainActivity.class},
            {R.id.card_view2, "PNR prediction", Predicitonresult.class},
            {R.id.card_view3, "Live station", PNR_LiveStation.class},
            {R.id.card_view4, "Trains between stations", TrainBetweenTowStationLocal.class},
            {R.id.card_view5, "Train schedule", Train_ShedulePNR.class},
            {R.id.card_view6, "Spot your train", SpotTrain.class},
            {R.id.newweather, "Cancelled trains", Canceltrain.class},
            {R.id.newhotelserch, "Diverted trains", Diverttrains.class},
            {R.id.newmap, "Rescheduled trains", Reschedule.class},
        };
        for (Object[] card : cards) {
            ViewGroup view = home.findViewById((Integer) card[0]);
            // The label is read from the card's first child, so changing the order of views inside
            // a card breaks this check.
            assertEquals(card[1], ((TextView) view.getChildAt(0)).getText().toString());
            view.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own card's start.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) card[2]).getName(), next.getComponent().getClassName());
            // The target is built from the started intent itself, so it receives exactly the
            // extras the card sent, and it must not finish on its own.
            Activity screen = Robolectric.buildActivity(((Class<?>) card[2]).asSubclass(Activity.class), next).setup().get();
            assertFalse(card[1] + " stays open", screen.isFinishing());
        }
    }

    @Test
    public void firstStartOnlineOffersTheDownloadAndTheNextStartOffersNothing() {
        TestSupport.startServers();
        HomeActivity home = startHome();
        // On a first start with a network and nothing stored, home records 1 and shows the offer.
        assertEquals("1", prefs.getString("downloaddata", ""));
        downloadAndStartAgain(home);
    }

    @Test
    public void aStartWithoutTheTimetableOffersTheDownloadAgainAndTheDownloadReplacesTheEmptyOne() {
        TestSupport.startServers();
        prefs.edit().putString("downloaddata", "2").commit(); // downloaded once, but the databases folder has no timetable
        HomeActivity home = startHome();
        assertFalse(home.isFinishing());
        // The stored 2 is not trusted: with train 74857 absent from the timetable, home resets the
        // flag to 1 and offers the download again.
        assertEquals("no train 74857: offered again", "1", prefs.getString("downloaddata", ""));
        downloadAndStartAgain(home);
    }

    /** Takes the download offer, runs the download, and starts the home screen again: train 74857 is found. */
    private void downloadAndStartAgain(HomeActivity home) {
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // button1 on the offer accepts it, and the dialog must then close.
        offer.findViewById(R.id.button1).performClick();
        assertFalse(offer.isShowing());

        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(Backgrounddownloaddata.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates it from the
        // recorded intent and delivers one start command with start id 1.
        Robolectric.buildService(Backgrounddownloaddata.class, service).create().startCommand(0, 1);
        // The service writes 2 once the timetable is in place; the wait gives up after 30 seconds.
        TestSupport.waitUntil(() -> "2".equals(prefs.getString("downloaddata", "")), 30_000);

        // Clearing the recorded dialogs makes the null check below see only what the new start
        // shows.
        ShadowDialog.reset();
        assertFalse(startHome().isFinishing());
        assertNull("train 74857 found, nothing offered", ShadowDialog.getLatestDialog());
        assertEquals("2", prefs.getString("downloaddata", ""));
    }

    @Test
    public void firstStartOfflineOffersNothing() {
        // With no active network, home must neither offer the download nor finish, yet it still
        // records 1.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(startHome().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", prefs.getString("downloaddata", ""));
    }

    @Test
    public void legacyPnrRowsMoveIntoTheHistoryWithStationNames() {
        SQLiteDatabase legacy = new PnrDatabaseHelper(app).getWritableDatabase();
        // The insert is positional, so pnrtable's columns must match these seven values; the
        // stations are stored as the codes NDLS and MTJ.
        legacy.execSQL("insert into pnrtable values (4521367890,'12301','RAJDHANI EXP','2026-12-20','NDLS','MTJ','3A')");
        legacy.close();
        // Starting home moves the legacy rows; the PNR status screen opened next only reads the
        // history.
        HomeActivity home = startHome();
        home.findViewById(R.id.card_view1).performClick();
        Activity pnrStatus = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ListView list = pnrStatus.findViewById(R.id.listView_pnr_list);
        // populateItems lays out the list so getChildAt returns real rows.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("PNR 4521367890", text(list.getChildAt(0), R.id.textView_pnr));
        // The codes are shown as full station names.
        assertEquals("New Delhi", text(list.getChildAt(0), R.id.TextView_src));
        assertEquals("Mathura Junction", text(list.getChildAt(0), R.id.textView_dest));
        // The history stores the name itself, not the code, and the legacy table must be empty
        // afterwards.
        try (Cursor c = new StationDatabaseHelper(app).getReadableDatabase().rawQuery("select src from pnrtable", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("stored as a name", "New Delhi", c.getString(0));
        }
        try (Cursor c = new PnrDatabaseHelper(app).getReadableDatabase().rawQuery("select * from pnrtable", null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void aLegacyPnrRowWhoseCopyCannotBeWrittenStaysForTheNextStart() {
        SQLiteDatabase legacy = new PnrDatabaseHelper(app).getWritableDatabase();
        legacy.execSQL("insert into pnrtable values (4521367890,'12301','RAJDHANI EXP','2026-12-20','NDLS','MTJ','3A')");
        legacy.close();
        SQLiteDatabase history = new StationDatabaseHelper(app).getWritableDatabase();
        history.beginTransactionNonExclusive(); // another write to the history is under way
        try {
            startHome(); // the copy cannot be written
        } finally {
            history.endTransaction();
            history.close();
        }
        // A copy that fails must not delete the source row, so the PNR is not lost.
        try (Cursor c = new PnrDatabaseHelper(app).getReadableDatabase().rawQuery("select pnr_number from pnrtable", null)) {
            assertEquals("the legacy row is kept", 1, c.getCount());
        }
        // Once the transaction has ended, an ordinary restart completes the move.
        assertFalse(startHome().isFinishing());
        try (Cursor c = new StationDatabaseHelper(app).getReadableDatabase().rawQuery("select src from pnrtable where pnr_number = '4521367890'", null)) {
            assertTrue("moved on the next start", c.moveToFirst());
            assertEquals("New Delhi", c.getString(0));
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void shareSendsTheAppsLinkAndRateUsAsksForTheStorePage() {
        // Offline keeps the download offer from appearing during this test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity home = startHome();
        home.findViewById(R.id.sharenewicom).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, and the wrapped send intent carries the store page address
        // as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=in.velnodex.pnrstatus&hl=en", share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.rateus).performClick();
        // Rate us is started for a result, with a market-scheme address.
        Intent rate = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("market://details?id=in.velnodex.pnrstatus"), rate.getData());
        shadowOf(app).checkActivities(true); // no store app: the start fails and the screen goes on
        home.findViewById(R.id.rateus).performClick();
        // The second click meets the failed start, which home must handle without finishing.
        assertFalse(home.isFinishing());
    }

    @Test
    public void readSmsShowsTheNewestSmsAboutThePnrAndBackOpensHome() {
        // Registers SmsInbox under the sms authority so the screen's query reaches it.
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        Intent intent = new Intent(app, Pnr_Readsms.class).putExtra("pnr", "4521367890");
        Pnr_Readsms screen = Robolectric.buildActivity(Pnr_Readsms.class, intent).setup().get();
        // Until the looper advances, only the waiting text is shown.
        assertEquals("Please Wait...", BasicScreensTest.text(screen, R.id.textView1));
        // Moves the main looper's clock forward 25 seconds, running every message due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // The message for the requested PNR is shown, not the other one, and the shown text stops
        // after the Dep field, so the seat and the alert advice are left out.
        assertEquals("PNR:4521367890,TRN:12301,DOJ:20-12-26,3A,NDLS-MTJ,Dep:16:55hrs.", BasicScreensTest.text(screen, R.id.textView1));

        // Back starts home explicitly and finishes this screen.
        screen.onBackPressed();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void speedometerShowsTheSpeedOfTheLatestFix() {
        // The fine location permission is granted before the screen is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        in.velnodex.pnrstatus.Speedometer.MainActivity activity =
                Robolectric.buildActivity(in.velnodex.pnrstatus.Speedometer.MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 25 m/s multiplied by 3.6 is 90 km/h, the value expected below.
        fix.setSpeed(25f);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling delivers the simulated fix to listeners on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90 km/h", BasicScreensTest.text(activity, R.id.speed));
    }

    /** The phone's SMS store (the host's part): the inbox, newest first. */
    public static class SmsInbox extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores projection, selection and sort order, and always returns these two rows with
            // only address and body columns.
            MatrixCursor inbox = new MatrixCursor(new String[] {"address", "body"});
            inbox.addRow(new Object[] {"139", "PNR:4521367890,TRN:12301,DOJ:20-12-26,3A,NDLS-MTJ,Dep:16:55hrs.,B1 23,"
                    + "Now stop worrying during journey Get a call 30 minutes before train reaches at destination. To set alarm send Alert(PNR No) to 139"});
            // A message about a different PNR, which the screen must skip.
            inbox.addRow(new Object[] {"139", "PNR:1111111111,TRN:12951"});
            return inbox;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods report no type and write nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
