package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import start.Device;

/** J7: log in with username and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aFanLogsInAndHomeOpensInHerHub() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        assertEquals(HomeActivity.class, device.activity().getClass());
        assertEquals("Mia Rivers", ((TextView) device.find("title")).getText().toString());
        assertTrue(device.server.store.userByName("fan_anna").optJSONArray("device_tokens").length() > 0);
    }
}
