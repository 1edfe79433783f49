/*
 * Checks that an announcement sent through device.server.operate shows over Home only while it is
 * live. The one given -1 never appears and the one given 60 does. settle lets the app handle each
 * event before the check.
 */
package me.zensanex.activity.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** An operator's announcement shows over Home; an expired one never shows. */
@RunWith(RobolectricTestRunner.class)
public class InAppNotificationTest {

    @Test
    public void anAnnouncementShowsUntilItExpires() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.server.operate("announce hub1 p1 -1 Old news | This one has expired");
        device.settle();
        assertNull(device.find("Old news"));
        device.server.operate("announce hub1 p1 60 Summer tour | Tickets are on sale now");
        device.settle();
        assertNotNull(device.find("Summer tour"));
    }
}
