/*
 * Checks StationDatabaseHelper.getStationName against the Railway station list, one station at a
 * time, and checks that an unknown code comes back unchanged.
 */
package in.velnodex.pnrstatus;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import in.velnodex.pnrstatus.DataBasePackage.StationDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Railway;

/** Station names come from the shipped Station8.db, which holds the same stations as stubs/data. */
@RunWith(RobolectricTestRunner.class)
public class StationDatabaseTest {

    @Test
    public void getStationNameReadsTheShippedDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        for (Railway.Station station : Railway.stations()) {
            // Each code must map to Railway's name for it, so every station Railway lists must
            // also be in the database.
            assertEquals(station.name(), StationDatabaseHelper.getStationName(app, station.code()));
        }
    }

    @Test
    public void getStationNameGivesBackAnUnknownCode() {
        Context app = RuntimeEnvironment.getApplication();
        // A code that is not found is returned as is, not as null or empty.
        assertEquals("ZZQX", StationDatabaseHelper.getStationName(app, "ZZQX"));
    }
}
