/*
 * Walks the sign-in form through each rejected input in order: empty fields, then malformed ones,
 * then the server's refusals. Each message comes from the app's strings or the server's text and
 * is dismissed before the next try. The last try uses a banned account and must stay on
 * LoginActivity.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.R;
import me.zensanex.StandIn;
import start.Device;

/** The sign-in checks in their order: empty fields, malformed ones, the server's wrong password and ban. */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

    /**
     * Asserts the message is on screen, naming it in the failure text, then taps OK so the next
     * submit starts with no dialog open.
     */
    private static void expect(Device device, String message) {
        assertNotNull("shows: " + message, device.find(message));
        device.tap("OK");
    }

    @Test
    public void eachMistakeIsToldInTurn() throws Exception {
        Device device = StandIn.device().launch(null);
        // The first tap opens the form from the launch screen, as in the other sign-in tests; the
        // second submits it empty.
        device.tap("loginButton");
        device.tap("loginButton");
        expect(device, device.app().getString(R.string.login_user_empty));
        device.type("logInUserName", "fan_anna");
        device.tap("loginButton");
        expect(device, device.app().getString(R.string.login_pass_empty));
        // "ann" gives the wrong-username message, and "short" below gives the wrong-password one.
        device.type("logInUserName", "ann");
        device.type("logInPassword", "password1");
        device.tap("loginButton");
        expect(device, device.app().getString(R.string.login_user_wrong));
        device.type("logInUserName", "fan_anna");
        device.type("logInPassword", "short");
        device.tap("loginButton");
        expect(device, device.app().getString(R.string.login_pass_wrong));

        // A well-formed but wrong password is refused with the server's message, compared as plain
        // text.
        device.type("logInPassword", "wrongpass1");
        device.tap("loginButton");
        expect(device, "The username or password is not correct.");

        // The ban is set in the store directly. Its dialog stays open at the end, so no OK
        // follows.
        device.server.store.userByName("tom_fields").put("banned", true);
        device.type("logInUserName", "tom_fields");
        device.type("logInPassword", "password1");
        device.tap("loginButton");
        assertNotNull(device.find("This account has been banned. Contact support for help."));
        assertEquals(LoginActivity.class, device.activity().getClass());
    }
}
