/*
 * Signs up through the Facebook stub and taps the Leo Stone hub. The account's hubs must be
 * exactly ["hub2"], and Home must open with a title naming the hub.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import start.Device;

/** A new account picks its first hub; it joins it and Home opens in it. */
@RunWith(RobolectricTestRunner.class)
public class FirstHubTest {

    @Test
    public void aTappedHubIsJoinedAndHomeOpens() throws Exception {
        System.setProperty("facebook.stub.user", new File("stubs/server/facebook-new.json").getAbsolutePath());
        Device device = StandIn.device().launch(null);
        device.tap("signupFavebookButton");
        device.tap("Leo Stone");
        // The find-friends screen may come between the hub choice and Home; nextButton skips it
        // only when it is shown.
        if (device.find("findFrindsTitle") != null) {
            device.tap("nextButton");
        }

        assertEquals("[\"hub2\"]", device.server.store.userBy("fb_id", "100200500").optJSONArray("hubs").toString());
        assertEquals(HomeActivity.class, device.activity().getClass());
        assertEquals("Leo Stone", ((TextView) device.find("title")).getText().toString());
    }
}
