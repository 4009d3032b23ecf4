/*
 * Starts the Backgrounddownloaddata service as the system would and checks that the timetable
 * database it unpacks opens through TrainScheduleDatabaseHelper, with train 74857's stops matching
 * Railway. The downloaddata preference is set to 1 first and awaited at 2 afterwards. A second
 * test checks that ZipExtractor creates a folder that appears only in an entry's path.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import in.velnodex.pnrstatus.DataBasePackage.TrainScheduleDatabaseHelper;
import in.velnodex.pnrstatus.c.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Railway;

/** Offline timetable download: the zip comes from the replacement server and lands in the databases folder. */
@RunWith(RobolectricTestRunner.class)
public class TimetableDownloadTest {

    @Test
    public void downloadsTheTimetableAndTheHelperFindsTrain74857() {
        TestSupport.startServers();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("downloaddata", "1").commit(); // as the home screen leaves it

        // As the app does: startService, then the system creates and starts the service.
        app.startService(new Intent(app, Backgrounddownloaddata.class));
        // On Robolectric startService only records the intent; it is taken back here to create the
        // service and deliver one start with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Backgrounddownloaddata.class, started).create().startCommand(0, 1);
        // The archive is unpacked off the UI thread: the file is there before the main looper runs.
        TestSupport.waitOffMainThread(() -> app.getDatabasePath("TrainSchedule.db").isFile(), 30_000);

        // This wait does idle the main looper, so work posted there can set downloaddata to 2.
        TestSupport.waitUntil(() -> "2".equals(prefs.getString("downloaddata", "")), 30_000);
        assertTrue("unzipped into the databases folder", app.getDatabasePath("TrainSchedule.db").isFile());

        SQLiteDatabase db = new TrainScheduleDatabaseHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Train_number FROM Trains_data WHERE Train_number = '74857'", null)) {
            assertTrue("train 74857 is in the downloaded timetable", c.getCount() > 0);
        }
        Railway.Train train = Railway.train("74857");
        List<Railway.Stop> expected = train.stops();
        try (Cursor c = db.rawQuery("Select STN_code,Arr_time,Dep_time,KM,Train_Day,Train_class,Train_frm,Train_to"
                + " from trains_data where Train_number =?", new String[] {"74857"})) {
            assertEquals("stops of 74857", expected.size(), c.getCount());
            for (Railway.Stop stop : expected) {
                c.moveToNext();
                assertEquals(stop.station(), c.getString(0));
                assertEquals(stop.arrival(), c.getString(1));
                assertEquals(stop.departure(), c.getString(2));
                // KM is read as text and compared with the stop's km converted by String.valueOf.
                assertEquals(String.valueOf(stop.km()), c.getString(3));
                assertEquals(train.runDays(), c.getString(4));
                assertEquals(train.classes(), c.getString(5));
                // Every row repeats the route's first and last station codes in Train_frm and
                // Train_to.
                assertEquals(expected.get(0).station(), c.getString(6));
                assertEquals(expected.get(expected.size() - 1).station(), c.getString(7));
            }
        }
        db.close();
    }

    @Test
    public void anEntryInAFolderWithoutItsOwnEntryIsUnpacked() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // No separate 'data/' entry is written, so the extractor must create that folder
            // itself.
            out.putNextEntry(new ZipEntry("data/TrainSchedule.db"));
            out.write("timetable".getBytes(StandardCharsets.UTF_8));
        }
        // The destination ends with a separator; the file is expected at out/data/TrainSchedule.db
        // under the cache folder.
        new ZipExtractor(zip.getPath(), dir.getPath() + File.separator + "out" + File.separator).extract();
        assertEquals("timetable", new String(Files.readAllBytes(new File(dir, "out/data/TrainSchedule.db").toPath()),
                StandardCharsets.UTF_8));
    }
}
