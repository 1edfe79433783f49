/*
 * Signs in as the hub's celebrity, deletes the feed's first post and checks that it is gone from
 * three places: the list on screen, a fresh getStream reply fetched as star_mia, and the list
 * shown after an offline restart.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.StandIn;
import start.Device;

/** The hub's celebrity deletes a post with its Delete button: the server no longer lists it, nor does the feed's cache. */
@RunWith(RobolectricTestRunner.class)
public class DeletePostTest {

    @Test
    public void aDeletedPostLeavesTheFeedTheServerAndTheCache() throws Exception {
        final Device device = Feeds.feed("star_mia");
        final String id = FeedTest.post(Feeds.list(device), 0);
        // The wait that follows is for a different post to come first, not for the row count to
        // drop.
        device.tap("#231");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return !id.equals(FeedTest.post(Feeds.list(device), 0));
            }
        });
        assertFalse(StandIn.as("star_mia", "GET", "front/v1.13/getStream?hub_id=hub1&count=15", null).toString().contains("\"" + id + "\""));
        // With the network off, the restart can only show stored posts, so a non-empty list that
        // does not start with the id shows the cache dropped it.
        device.network(false).restart();
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return Feeds.list(device).getAdapter().getCount() > 0;
            }
        });
        assertFalse(id.equals(FeedTest.post(Feeds.list(device), 0)));
    }
}
