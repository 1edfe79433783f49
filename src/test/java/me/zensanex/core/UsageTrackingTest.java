/*
 * Signs in, then polls up to 100 times at 50 ms intervals (about 5 seconds) for the Mixpanel
 * library's SQLite file. Each time the file exists it reads every data value from its events
 * table, and it stops once any event is found. The collected JSON strings must include the
 * Application Started event.
 */
package me.zensanex.core;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.StandIn;
import start.Device;

/** The app's events go into the Mixpanel library, which keeps them in its own queue (its service cannot be reached). */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    @Test
    public void theAppsStartIsTrackedInMixpanelsQueue() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        List<String> events = new ArrayList<String>();
        File file = device.app().getDatabasePath("mixpanel");
        // The loop ends at the first read that finds rows. After 100 empty tries the assert below
        // fails with the empty list as its message.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            if (file.exists()) {
                // Opened read-only and closed each time, so the library can keep writing between
                // polls.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor rows = db.rawQuery("SELECT data FROM events", null);
                while (rows.moveToNext()) {
                    events.add(rows.getString(0));
                }
                rows.close();
                db.close();
            }
        }
        assertTrue(events.toString(), events.toString().contains("\"event\":\"Application Started\""));
    }
}
