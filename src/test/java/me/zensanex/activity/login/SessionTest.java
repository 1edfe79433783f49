/*
 * Covers restarts and deep links on a signed-in device. Restart opens Home from the stored
 * session. A post link with another hub_id joins fan_anna to that hub and shows it. An expired
 * cookie sends a restart to LoginActivity, and a feed post's link puts FeedDetailFragment for that
 * post on top of the feed tab.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.Config;
import start.Device;

/** A stored session opens Home again, an expired one the sign-in screen; a hub link joins that hub and opens Home in it; a feed post's link opens the post. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void theStoredSessionOpensHomeAndAHubLinkJoinsTheHub() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.restart();
        assertEquals(HomeActivity.class, device.activity().getClass());
        assertEquals("Mia Rivers", ((TextView) device.find("title")).getText().toString());

        // The link must add hub3 to fan_anna's hubs in the store and open Home titled Nova Lane.
        device.launch("https://social-app.example/post/?hub_id=hub3&post_id=p28");
        assertTrue(device.server.store.hubIds(device.server.store.userByName("fan_anna")).contains("hub3"));
        assertEquals(HomeActivity.class, device.activity().getClass());
        assertEquals("Nova Lane", ((TextView) device.find("titleView")).getText().toString());

        // the stored session's cookie runs out (the server's lasts 30 days)
        Config.getInstance().updateCookie(Config.getInstance().getCookie().replaceAll("Expires=[^;]*", "Expires=Thu, 01 Jan 2015 00:00:00 GMT"));
        device.restart();
        assertEquals(LoginActivity.class, device.activity().getClass());
    }

    @Test
    public void aFeedPostLinkOpensThatPost() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.launch("https://social-app.example/post/?hub_id=hub1&post_id=p3");
        // The feed tab's top fragment is checked, and its post argument must carry id p3.
        Object top = ((HomeActivity) device.activity()).getTopFragment(HomeActivity.FEED_TAG);
        assertEquals(FeedDetailFragment.class, top.getClass());
        assertEquals("p3", ((FeedDetailFragment) top).getArguments().<ZensanexStreamPost>getParcelable("post").getInfo().getId());
        assertNotNull(device.find("Three nights, three cities."));
    }
}
