/*
 * Drives the account switcher from a signed-in device: each test opens Profile, the user status
 * button and the accounts editor, adds a second account through the login form, and then checks
 * which account the Profile tab or the editor shows. Both tests start from a fresh signed-in
 * device, so the second account exists only after its login succeeds.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** A manager adds a second account and switches back to the first. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountsTest {

    @Test
    public void addAnAccountAndSwitchBack() throws Exception {
        Device device = StandIn.signedIn("manager_leo", "password1");
        device.tap("Profile");
        device.tap("profile_user_status_button");
        device.tap("account_edit_button");
        // Add leads to the login form; the login that follows becomes the active account, which is
        // why Profile then shows the new username.
        device.tap("Add");
        device.type("logInUserName", "star_mia");
        device.type("logInPassword", "password1");
        device.tap("loginButton");

        device.tap("Profile");
        assertEquals("@star_mia", ((TextView) device.find("username")).getText().toString());
        device.tap("profile_user_status_button");
        assertNotNull(device.find("@star_mia"));
        // Tapping the first account's handle in the status list switches back to it, as the next
        // Profile check proves.
        device.tap("@manager_leo");
        device.tap("Profile");
        assertEquals("@manager_leo", ((TextView) device.find("username")).getText().toString());
    }

    /** Leaving the accounts screen in edit mode and coming back shows it out of edit mode. */
    @Test
    public void editModeEndsWhenTheScreenIsLeft() throws Exception {
        Device device = StandIn.signedIn("manager_leo", "password1");
        device.tap("Profile").tap("profile_user_status_button").tap("account_edit_button").tap("Add");
        device.type("logInUserName", "star_mia").type("logInPassword", "password1").tap("loginButton");
        device.tap("Profile").tap("profile_user_status_button").tap("account_edit_button");
        assertNotNull(device.find("account_delete"));
        device.tap("Add").back();
        assertNull(device.find("account_delete"));
    }
}
