/*
 * Checks screens reached without and with a signed-in account: each of the welcome screen's two
 * legal links opens its page and Back returns to the welcome screen, and the settings entry loads
 * a web page whose address the Robolectric shadow records.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** The welcome screen with the server's background and its Terms and Privacy links; How it works from Settings. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomeLinks() throws Exception {
        Device device = StandIn.device().launch(null);
        assertNotNull(device.find("signupEmailButton"));
        device.tap("Terms of Service");
        assertTrue(((TextView) device.find("settingsTermsView")).getText().toString().startsWith("Terms of Service"));
        // Back must return to the welcome screen before the second link is tapped, because that
        // link is found by its text there.
        device.back();
        device.tap("Privacy Policy");
        assertEquals("Privacy Policy", ((TextView) device.find("privacyPolicyTitle")).getText().toString());
        device.back();
        assertNotNull(device.find("signupEmailButton"));
    }

    @Test
    public void howItWorksFromSettings() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.tap("Profile");
        device.tap("profile_settings_button");
        device.tap("How Zensanex Works");
        WebView page = (WebView) device.activity().findViewById(me.zensanex.R.id.webView);
        // Robolectric's shadow keeps the last URL passed to the WebView, so only the address is
        // checked, not any page content.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("how-it-works"));
    }
}
