/*
 * Sets the rate prompt's two stored preferences, the opening count and the last-shown time, before
 * each opening of a feed post and checks whether the prompt appears, then walks Back from the feed
 * to the exit question. The device's recorded events show the intent handed to another app.
 */
package me.zensanex.activity.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.profile.settings.PreferenceManager;
import start.Device;

/** The rate-the-app prompt hands the store link out; Back at a tab root asks before exiting. */
@RunWith(RobolectricTestRunner.class)
public class RateAndExitTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final String POST = "New tour dates are coming soon. Stay tuned!";

    @Test
    public void ratePromptOpensTheStoreAndBackAtTheFeedAsksBeforeExiting() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1").scroll("feedListView", 5);
        // the prompt needs more than ten post openings and more than four days since it last showed
        for (long[] openingsAndAgo : new long[][]{{10, 5 * DAY}, {11, 4 * DAY - TimeUnit.HOURS.toMillis(1)}}) {
            // Each pair misses one condition: 10 openings with 5 days passed, then 11 openings
            // with only 3 days 23 hours passed, so neither opening shows the prompt.
            PreferenceManager.savePreference("views_counter", (int) openingsAndAgo[0]);
            PreferenceManager.savePreference("rate_previous_show", System.currentTimeMillis() - openingsAndAgo[1]);
            assertNull(device.tap(POST).find("Rate the App"));
            device.back();
        }
        PreferenceManager.savePreference("views_counter", 11);
        // 11 openings and 5 days meet both conditions, so this opening shows the prompt.
        PreferenceManager.savePreference("rate_previous_show", System.currentTimeMillis() - 5 * DAY);
        device.tap(POST).tap("Rate Now");
        List<String> events = device.events();
        assertTrue(events.toString(), events.contains("intent to another app: android.intent.action.VIEW "
                + "http://play.google.com/store/apps/details?id=me.zensanex"));
        device.back();

        // With the post closed, this Back at the feed root raises the exit question instead of
        // leaving.
        device.back();
        assertNotNull(device.find("Are you sure you want to exit?"));
        device.tap("No");
        assertEquals(HomeActivity.class, device.activity().getClass());
        device.back().tap("Yes");
        // Yes finishes the app, leaving no current activity.
        assertNull(device.activity());
    }
}
