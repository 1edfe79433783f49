package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** J6: the complete-profile form after sign-up; "Next" stores its values, then the hub choice shows. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

    @Test
    public void editedValuesAreSavedAndTheHubsShow() throws Exception {
        Device device = SignUpTest.signUp();
        device.type("Last name", "Holm");
        assertEquals("Next", SignUpTest.text(device, "default_right_button"));
        device.tap("Next");

        assertEquals("Holm", device.server.store.userByName("new_fan").optString("last_name"));
        assertNotNull(device.find("Leo Stone"));
    }
}
