/*
 * Opens the profile right after sign-in and expects the status tutorial, dismisses it with
 * okButton, then restarts the app and checks that the profile shows without it, so the dismissal
 * must persist across starts.
 */
package me.zensanex.activity.tutorial;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** The status tutorial shows on my profile the first time, and not again after the app starts anew. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Shared with the switch test, which checks for the same text.
     */
    static final String STATUS_TUTORIAL = "This is your status. Be active to raise it.";

    @Test
    public void theStatusTutorialShowsOnceOnMyProfile() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.tap("Profile");
        assertNotNull(device.find(STATUS_TUTORIAL));
        device.tap("okButton");
        assertNull(device.find(STATUS_TUTORIAL));

        // restart returns the Device, so the Profile tap runs in the new start.
        device.restart().tap("Profile");
        assertNotNull(device.find("profile_settings_button"));
        assertNull(device.find(STATUS_TUTORIAL));
    }
}
