/*
 * Signs in, stores false under the tutorial switch preference before opening the profile, then
 * checks that the status tutorial does not appear there and that the Settings switch reads
 * unchecked.
 */
package me.zensanex.activity.tutorial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.profile.settings.PreferenceManager;
import start.Device;

/** Tutorials switched off (the Settings switch "Show Tutorials", kept as the preference tutorial_switcher) show none. */
@RunWith(RobolectricTestRunner.class)
public class TutorialSwitchTest {

    @Test
    public void noTutorialShowsWhenTutorialsAreSwitchedOff() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        // Written before the Profile tab is opened, so the profile reads the switched-off value
        // the first time it shows.
        PreferenceManager.savePreference(PreferenceManager.TUTORIAL_SWITCHER, false);

        device.tap("Profile");
        assertNotNull(device.find("profile_settings_button"));
        // The settings button proves the profile has loaded, so the missing tutorial text is not
        // just slow.
        assertNull(device.find(TutorialTest.STATUS_TUTORIAL));

        device.tap("profile_settings_button");
        assertFalse(((Switch) device.find("settingsTutorialsSwitch")).isChecked());
    }
}
