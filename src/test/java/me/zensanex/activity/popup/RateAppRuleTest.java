package me.zensanex.activity.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.feed.PostViewsTest;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.profile.settings.PreferenceManager;
import start.Device;

/** The rate-the-app prompt's thresholds: more than ten post openings and more than four days since it last showed. */
@RunWith(RobolectricTestRunner.class)
public class RateAppRuleTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /** The prompt as the eleventh opening of a post would meet it, the last prompt the given time ago. */
    private static boolean promptAfter(Device device, int openings, long ago) throws Exception {
        PreferenceManager.savePreference("views_counter", openings);
        PreferenceManager.savePreference("rate_previous_show", System.currentTimeMillis() - ago);
        PostViewsTest.openPost(device);
        boolean shown = device.find("Rate the App") != null;
        if (shown) {
            device.tap("Later");
        }
        device.back();
        return shown;
    }

    @Test
    public void ratePromptNeedsMoreThanTenOpeningsAndMoreThanFourDays() throws Exception {
        Device device = PostViewsTest.home(StandIn.signedIn("fan_anna", "password1"));
        assertFalse(promptAfter(device, 10, 30 * DAY));
        assertFalse(promptAfter(device, 11, 4 * DAY - TimeUnit.HOURS.toMillis(1)));
        assertTrue(promptAfter(device, 11, 4 * DAY + TimeUnit.HOURS.toMillis(1)));
        // "Later" starts counting again from one
        assertEquals(1, PreferenceManager.loadIntPreference("views_counter", 0));
    }
}
