/*
 * Robolectric tests of push notifications received while the app is in the background. The Device
 * records each posted notification as an event and opens the latest on openNotification. The tests
 * check which screen the tap lands on for each set of extras, including when Home has not run in
 * the process, and that turning pushes off stops the notification. shows() searches the activity's
 * fragments and their children for the expected screen.
 */
package me.zensanex.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.core.util.AppUtil;
import start.Device;

/**
 * A push while the app is in the background; its tap routes by the extras (profile, in-app notification, post,
 * community post, hub, joined first), also before Home has run; the switch drops pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushShowsItsMessageAndItsTapOpensTheProfileUnlessPushesAreOff() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        // Sends the app to the background, so the push becomes a notification.
        device.home();
        device.push(StandIn.extras("message", "Tom Fields follows you", "user_id", "u4"));
        // A posted notification is recorded as "notification: " followed by its message.
        assertEquals("notification: Tom Fields follows you", device.events().get(0));
        device.openNotification();
        assertTrue(shows(((FragmentActivity) device.activity()).getSupportFragmentManager(), ProfileFragment.class));

        // Turns pushes off through the notification_enable preference. The next push must record
        // no event at all.
        PreferenceManager.savePreference("notification_enable", false);
        device.home().push(StandIn.extras("message", "Leo Stone follows you", "user_id", "u3"));
        assertTrue(device.events().isEmpty());
    }

    @Test
    public void tapsOpenTheAnnouncedPostThePostTheCommunityPostAndTheHubTheyName() throws Exception {
        // A device not yet signed in, so the server command below runs before the app loads
        // anything.
        Device device = StandIn.device();
        // made before the app signs in, so only the push tells of it
        String sent = device.server.operate("announce hub1 p3 60 Summer tour | Tickets are on sale now");
        StandIn.signedIn(device, "fan_anna", "password1");

        // The id is the text after the last space of the server's reply, so a reply ending in "
        // n7" gives "n7".
        device.home().push(StandIn.extras("message", "Summer tour", "app_notification_id", sent.substring(sent.lastIndexOf(' ') + 1))).openNotification();
        assertTrue(shows(manager(device), FeedDetailFragment.class));
        assertNotNull(device.find("Three nights, three cities."));

        device.home().push(StandIn.extras("message", "New photo", "hub_id", "hub1", "post_id", "p2")).openNotification();
        assertTrue(shows(manager(device), FeedDetailFragment.class));
        assertNotNull(device.find("Getting ready for tonight."));
        // The second tap replaced the announced post instead of stacking on it.
        assertNull(device.find("Three nights, three cities."));

        device.home().push(StandIn.extras("message", "Tom replied", "hub_id", "hub1", "topic_id", "c102")).openNotification();
        assertTrue(shows(manager(device), CommunityDetailFragment.class));
        assertNotNull(device.find("Who else is going to the Oslo show? #tour"));

        // No post or topic here, so the tap opens hub2. The server must then list hub2 among
        // fan_anna's hubs, meaning the tap joined it first.
        device.home().push(StandIn.extras("message", "Leo Stone posted", "hub_id", "hub2")).openNotification();
        assertTrue(device.server.store.hubIds(device.server.store.userByName("fan_anna")).contains("hub2"));
        assertNotNull(device.find("Stone Army"));
        assertNotNull(device.find("See you at the stadium."));
    }

    @Test
    public void aTapAfterTheAppWasLeftAndEndedOpensThePostThroughTheSplashScreen() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        // Back and then Yes leave the app, and no activity remains.
        device.back().tap("Yes");
        assertNull(device.activity());
        // then the system ended the app's process: in the new one Home has not run yet
        AppUtil.setHomeActivityCurrent(false);
        device.push(StandIn.extras("message", "New photo", "hub_id", "hub1", "post_id", "p2")).openNotification();
        assertTrue(shows(manager(device), FeedDetailFragment.class));
        assertNotNull(device.find("Getting ready for tonight."));
    }

    private static FragmentManager manager(Device device) {
        return ((FragmentActivity) device.activity()).getSupportFragmentManager();
    }

    /**
     * Depth-first search through the manager's fragments and their child managers. It skips null
     * entries and is true as soon as any fragment at any depth is of the given type.
     */
    private static boolean shows(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && (type.isInstance(fragment) || shows(fragment.getChildFragmentManager(), type))) {
                return true;
            }
        }
        return false;
    }
}
