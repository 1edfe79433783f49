/*
 * Logs fan_anna out from Settings, which must return to LoginActivity and empty her device_tokens
 * on the server. It then signs in again, ends the session with the server's expire operation and
 * restarts. The restart must land on the sign-in screen with no feed.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** Log out from Settings; and be logged out when the server answers 403 for an ended session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutByChoiceAndByTheServer() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.tap("Profile");
        device.tap("profile_settings_button");
        device.tap("settingsLogOutButton");
        assertEquals(LoginActivity.class, device.activity().getClass());
        assertEquals(0, device.server.store.userByName("fan_anna").optJSONArray("device_tokens").length());

        // The first tap opens the form and the second submits it.
        device.tap("loginButton");
        device.type("logInUserName", "fan_anna");
        device.type("logInPassword", "password1");
        device.tap("loginButton");
        device.server.operate("expire fan_anna");
        device.restart();
        assertEquals(LoginActivity.class, device.activity().getClass());
        assertNull(device.find("feedListView"));
    }
}
