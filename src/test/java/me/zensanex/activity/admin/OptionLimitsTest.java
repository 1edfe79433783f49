package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Rule: the push-text limit and the coins clamp of the options. */
@RunWith(RobolectricTestRunner.class)
public class OptionLimitsTest {

    /** The push text stops at 140 characters; coins are clamped to 2 000 000 000 and text that is no number is refused. */
    @Test
    public void pushTextAndCoinsHaveLimits() throws Exception {
        Device device = Admin.composer("star_mia");
        Admin.option(device, 3);
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 150) {
            longText.append("Tonight! ");
        }
        device.type("custom_notification_text", longText.toString());
        assertEquals(140, ((EditText) device.find("custom_notification_text")).getText().length());
        assertEquals("140/140", Admin.text(device, "push_length_counter"));

        device.type("admin_post_coin_input", "2100000000");
        assertEquals("2000000000", Admin.text(device, "admin_post_coin_input"));
        device.type("admin_post_coin_input", "12x");
        assertTrue(device.events().contains("toast: Invalid number of coins"));
    }
}
