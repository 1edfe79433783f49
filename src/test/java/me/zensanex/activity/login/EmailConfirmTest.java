/*
 * Checks the confirm link. Opening it with the token the server stored for a new sign-up sets the
 * account's email_confirmed and shows the confirmed text. An unknown token leaves the launch
 * screen with its sign-up button.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** The link of the confirmation email confirms the address. */
@RunWith(RobolectricTestRunner.class)
public class EmailConfirmTest {

    @Test
    public void theLinkConfirmsTheAddress() throws Exception {
        Device device = SignUpTest.signUp();
        JSONObject account = device.server.store.userByName("new_fan");
        // The token is read from the account record in the store, so the link matches what the
        // server issued.
        device.launch("https://social-app.example/confirm?token=" + account.optString("confirm_token"));
        assertTrue(account.optBoolean("email_confirmed"));
        assertNotNull(device.find("emailConfirmedText"));
    }

    @Test
    public void aLinkThatFailsLeavesTheSplashScreen() throws Exception {
        Device device = StandIn.device().launch("https://social-app.example/confirm?token=stale");
        assertNotNull(device.find("signupEmailButton"));
    }
}
