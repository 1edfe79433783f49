/*
 * Opens tom_fields' feed and taps the second tile of the menu's hubs grid. It waits until the
 * title reads Nova Lane and the feed list has posts. It then checks that the first post is p28.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import start.Device;

/** Switch the active hub from the explore screen's tiles; Home restarts in that hub. */
@RunWith(RobolectricTestRunner.class)
public class SwitchHubTest {

    @Test
    public void aTapOnAHubTileSwitchesToIt() throws Exception {
        final Device device = Feeds.feed("tom_fields");
        device.tap("menuButton");
        ((ViewGroup) device.find("hubsGrid")).getChildAt(1).performClick();
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the title can change before the new hub's posts
                // arrive, and reading position 0 of an empty list would fail.
                return "Nova Lane".equals(Feeds.text(device, "title")) && Feeds.list(device).getAdapter().getCount() > 0;
            }
        });
        // The first post after the switch is p28, from the hub just chosen.
        assertEquals("p28", FeedTest.post(Feeds.list(device), 0));
    }
}
