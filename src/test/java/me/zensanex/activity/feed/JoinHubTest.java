/*
 * Opens fan_anna's feed and checks that the menu shows Leo Stone. It taps joinHubView and waits
 * until the user name view reads Nova Lane. It then checks the server's hub list for her.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import start.Device;

/** Browse all hubs from the feed's explore button and join one. */
@RunWith(RobolectricTestRunner.class)
public class JoinHubTest {

    @Test
    public void aFanJoinsAnotherHub() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.tap("menuButton");
        // The name shown before the join is the baseline; its change to Nova Lane is the signal
        // the wait below looks for.
        assertEquals("Leo Stone", Feeds.text(device, "userNameView"));
        device.tap("joinHubView");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return "Nova Lane".equals(Feeds.text(device, "userNameView"));
            }
        });
        // The list is compared in order: hub2 is added after hub1.
        assertEquals(Arrays.asList("hub1", "hub2"), device.server.store.hubIds(device.server.store.userByName("fan_anna")));
    }
}
