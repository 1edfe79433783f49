/*
 * Signs in fan_anna, loads the feed's second page, scrolls to a post from a hub she has not joined
 * and taps its celebrity's name. It then waits for the join offer, joins, and waits for the title
 * to switch to that hub.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import start.Device;

/** After a fresh login, a celebrity of a hub not joined asks to join it; joining switches to it. */
@RunWith(RobolectricTestRunner.class)
public class CelebrityHubTest {

    @Test
    public void aTapOnAnotherHubsCelebrityOffersToJoinIt() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        Feeds.nextPage(device);
        device.scroll("feedListView", 24);
        device.tap("Nova Lane");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.find("Join") != null;
            }
        });
        device.tap("Join");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return "Nova Lane".equals(Feeds.text(device, "title"));
            }
        });
        // Joining adds hub3 after hub1 in the user's stored hub list, in exactly that order.
        assertEquals(Arrays.asList("hub1", "hub3"), device.server.store.hubIds(device.server.store.userByName("fan_anna")));
    }
}
