package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** The complete-profile form after sign-up; "Next" stores its values, then the hub choice shows. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

    @Test
    public void editedValuesAreSavedAndTheHubsShow() throws Exception {
        Device device = SignUpTest.signUp();
        device.type("Last name", "Holm");
        assertEquals("Next", SignUpTest.text(device, "default_right_button"));
        device.tap("Gender").tap("Prefer not to say").tap("OK");
        device.tap("Next");

        JSONObject account = device.server.store.userByName("new_fan");
        assertEquals("Holm", account.optString("last_name"));
        // the option's value, as the profile reads it, not its label
        assertEquals("undefined", account.optString("gender"));
        assertNotNull(device.find("Leo Stone"));
    }
}
