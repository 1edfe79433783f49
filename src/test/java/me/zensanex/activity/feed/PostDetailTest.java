/*
 * Opens fan_anna's feed at position 5 and taps the post text about tour dates. It checks that
 * FeedDetailFragment is on top and shows that text. It then waits until u1 appears among the
 * server's users on the postp1 channel.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.activity.feed.detail.FeedDetailFragment;
import start.Device;

/** Open a post's detail page from the feed; it listens on the post's live channel. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Test
    public void aTapOnAPostOpensItsDetailOnItsLiveChannel() throws Exception {
        // scroll returns the device, so it chains onto the feed.
        final Device device = Feeds.feed("fan_anna").scroll("feedListView", 5);
        device.tap("New tour dates are coming soon. Stay tuned!");
        assertEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());
        assertTrue(device.find("New tour dates are coming soon. Stay tuned!") != null);
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                // u1 on postp1 shows that the detail page subscribed to the post's own live
                // channel.
                return device.server.sockets.usersOn("postp1").contains("u1");
            }
        });
    }
}
