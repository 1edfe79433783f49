package me.zensanex.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.login.LoginActivity;
import start.Device;

/** J66: a live ban over /chat/all: the alert shows the operator's text, and its button logs out. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest {

    @Test
    public void aBannedFanSeesWhyAndIsLoggedOut() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.server.operate("ban fan_anna You broke the community rules.");
        device.settle();
        assertNotNull(device.find("You broke the community rules."));
        device.tap("OK");
        assertEquals(LoginActivity.class, device.activity().getClass());
        assertNotNull(device.find("loginButton"));
    }
}
