/*
 * Opens tom_fields' feed, goes through the menu's edit mode and taps the delete button on his
 * active hub. It waits until the title reads Nova Lane. It then checks that the server store keeps
 * only hub3 among his hubs.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import start.Device;

/** Leave the active hub; the app moves to the first remaining hub. */
@RunWith(RobolectricTestRunner.class)
public class LeaveHubTest {

    @Test
    public void leavingTheActiveHubMovesToTheNextOne() throws Exception {
        final Device device = Feeds.feed("tom_fields");
        device.tap("menuButton");
        device.tap("editButton");
        device.tap("exploreDeleteButton");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return "Nova Lane".equals(Feeds.text(device, "title"));
            }
        });
        // Only hub3 is left, so the leave was stored on the server and not only reflected on
        // screen.
        assertEquals(Arrays.asList("hub3"), device.server.store.hubIds(device.server.store.userByName("tom_fields")));
    }
}
