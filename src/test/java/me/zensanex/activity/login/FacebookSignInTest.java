/*
 * Taps the Facebook button twice from a fresh launch. With facebook.stub.user cleared, the sign-in
 * screen and the account count stay unchanged. With it pointing at stubs/server/facebook-new.json,
 * an account with fb_id 100200500 is created from the file's name and birth date, and the hub
 * choice shows.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import me.zensanex.StandIn;
import start.Device;

/** Sign in with Facebook: declined first (silent, no account), then accepted as a new Facebook user, who then picks a hub. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @Test
    public void aDeclinedThenAcceptedFacebookSignIn() throws Exception {
        System.clearProperty("facebook.stub.user");
        Device device = StandIn.device().launch(null);
        // Counted before the tap, so any account the declined sign-in created would change the
        // number.
        int accounts = device.server.store.users.size();
        device.tap("signupFavebookButton");
        assertEquals(LoginActivity.class, device.activity().getClass());
        assertEquals(accounts, device.server.store.users.size());

        System.setProperty("facebook.stub.user", new File("stubs/server/facebook-new.json").getAbsolutePath());
        device.tap("signupFavebookButton");
        JSONObject account = device.server.store.userBy("fb_id", "100200500");
        assertEquals("Kari", account.optString("first_name"));
        assertEquals("1998-02-14", account.optString("birth_date"));
        assertNotNull(device.find("Nova Lane"));
    }
}
