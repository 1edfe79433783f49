package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** Reset a forgotten password: an unknown address is refused, a known one is answered and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void unknownThenKnownAddress() throws Exception {
        Device device = StandIn.device().launch(null);
        device.tap("loginButton");
        device.tap("forgotPassword");
        device.type("resetPasswordEmail", "nobody@mail.example");
        device.tap("resetPasswordSubmit");
        // The refusal for the unknown address shows as this dialog text.
        assertNotNull(device.find("No account uses this email address."));
        device.tap("OK");
        // Dismissing the error keeps the reset form open.
        assertNotNull(device.find("resetPasswordEmail"));

        device.type("resetPasswordEmail", "anna@mail.example");
        device.tap("resetPasswordSubmit");
        device.tap("OK");
        // find answers null once the reset screen has closed.
        assertEquals(null, device.find("resetPasswordEmail"));
        assertNotNull(device.find("logInUserName"));
    }
}
