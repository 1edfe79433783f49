/*
 * Loads the second page of fan_anna's feed and slides the unlock bar of the post at position 17.
 * It waits until p14 has a buyer, then checks that the detail page is open and the balance has
 * dropped. After going back, it slides the bar at position 18. It checks that p15 stays unopened,
 * unbought and unpaid.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.activity.feed.detail.FeedDetailFragment;
import start.Device;

/** Unlock a premium post with coins; a post dearer than the balance stays locked. */
@RunWith(RobolectricTestRunner.class)
public class UnlockPostTest {

    @Test
    public void swipingUnlocksAnAffordablePostAndNotATooDearOne() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        Feeds.nextPage(device);
        device.scroll("feedListView", 17);
        // Sliding the seek bar is the unlock gesture; for the affordable p14 it buys and opens the
        // post.
        device.slide("unlock_seek_bar");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.server.store.posts.get("p14").has("buyers");
            }
        });
        assertEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());
        // 120 less p14's price leaves 70.
        assertEquals(70, device.server.store.userByName("fan_anna").optInt("coins"));

        // back leaves the detail page so the feed's next seek bar can be found.
        device.back();
        device.scroll("feedListView", 18);
        device.slide("unlock_seek_bar");
        // p15 costs more than the 70 left, so the slide opens nothing, records no buyer and leaves
        // the balance at 70.
        assertNotEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());
        assertFalse(device.server.store.posts.get("p15").has("buyers"));
        assertEquals(70, device.server.store.userByName("fan_anna").optInt("coins"));
    }
}
