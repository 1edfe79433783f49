/*
 * Scrolls fan_anna's feed to the video at position 8 and taps play. It waits until the server
 * counts exactly one view of p4 and the play button has gone.
 */
package me.zensanex.activity.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import start.Device;

/** Watch a video post inline; the view is counted on the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void playingAVideoCountsAView() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 8);
        device.tap("playBtn");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                // Requiring exactly 1 also catches a view counted twice; the button disappearing
                // marks the start of playback.
                return device.server.store.posts.get("p4").optInt("content_views") == 1 && device.find("playBtn") == null;
            }
        });
    }
}
