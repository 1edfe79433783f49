/*
 * Checks that fan_anna's sign-in opens Home in Mia Rivers and registers a device token. It also
 * checks that star_mia's Home lays out five tabs in equal shares of the bar and gives a tap to the
 * tab under the finger.
 */
package me.zensanex.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import start.Device;

/** Log in with username and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aFanLogsInAndHomeOpensInHerHub() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        assertEquals(HomeActivity.class, device.activity().getClass());
        assertEquals("Mia Rivers", ((TextView) device.find("title")).getText().toString());
        assertTrue(device.server.store.userByName("fan_anna").optJSONArray("device_tokens").length() > 0);
    }

    @Test
    public void homeShowsEveryTabSideBySideWhereItIsTapped() throws Exception {
        Device device = StandIn.signedIn("star_mia", "password1");
        TabWidget bar = device.activity().findViewById(android.R.id.tabs);
        int count = bar.getTabCount();
        assertEquals(5, count);
        for (int i = 0; i < count; i++) {
            View tab = bar.getChildTabViewAt(i);
            // Width and left edge may differ from the exact share by 1 pixel. On a 1080-pixel bar
            // each tab is 216 wide, and tab 3 starts at 648.
            assertEquals(bar.getWidth() / count, tab.getWidth(), 1);
            assertEquals(i * bar.getWidth() / count, tab.getLeft(), 1);
        }
        // a finger on the middle of the last tab's share of the bar
        float x = bar.getWidth() * (count - 0.5f) / count;
        long time = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap. settle lets the tab
        // change before the current tab, 4, is checked.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        device.settle();
        assertEquals(count - 1, ((TabHost) device.activity().findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
