/*
 * Sends live events from the server side with device.server.operate and device.settle, then checks
 * what the open app shows. A ban shows a dialog that ends on the sign-in screen, and a deleted
 * post leaves the feed. Coin animations and a badge appear when the coin total reaches 125. The
 * coin amounts are read by watching the views added to the window's decor view.
 */
package me.zensanex.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.R;
import me.zensanex.StandIn;
import me.zensanex.activity.coinsanimation.CoinsAnimationsLayout;
import me.zensanex.activity.login.LoginActivity;
import start.Device;

/** Live events over /chat/all: a ban, a deleted post, coins credited for an action and the achievement of a threshold. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest {

    @Test
    public void aBannedFanSeesWhyAndIsLoggedOut() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.server.operate("ban fan_anna You broke the community rules.");
        device.settle();
        assertNotNull(device.find("You broke the community rules."));
        device.tap("OK");
        assertEquals(LoginActivity.class, device.activity().getClass());
        assertNotNull(device.find("loginButton"));
    }

    @Test
    public void aPostTheServerDeletesLeavesTheFeed() throws Exception {
        // The feed is scrolled so the post with this text is on screen before the deletion; the
        // neighbouring post must stay.
        Device device = StandIn.signedIn("fan_anna", "password1").scroll("feedListView", 5);
        assertNotNull(device.find("New tour dates are coming soon. Stay tuned!"));
        device.server.operate("delete-post p1");
        device.settle();
        assertNull(device.find("New tour dates are coming soon. Stay tuned!"));
        assertNotNull(device.find("Getting ready for tonight."));
    }

    @Test
    public void creditedViewsShowTheirCoinsAndCrossingAThresholdShowsTheBadge() throws Exception {
        // The device is created before sign-in so the store's coin total can be set to 122 first.
        Device device = StandIn.device();
        // the video's 2 coins pass the first badge (125), the photo's 1 does not, even with a minute's time_spent along
        device.server.store.userByName("fan_anna").put("coins", 122);
        StandIn.signedIn(device, "fan_anna", "password1");
        final List<String> coins = new ArrayList<String>();
        ((ViewGroup) device.activity().getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof CoinsAnimationsLayout) {
                    coins.add(((TextView) child.findViewById(R.id.coinsCount)).getText().toString());
                }
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // Liking the photo gives 122 + 1 = 123, which is below 125, so there is only +1 and no
        // badge.
        device.scroll("feedListView", 6).tap("Getting ready for tonight.").tap("likeButton");
        assertEquals("[+1]", coins.toString());
        assertNull(device.find("Bronze fan"));

        // Liking the video gives 123 + 2 = 125, which reaches the threshold. +2 is recorded, and
        // Bronze fan shows with its 125-coin message.
        device.tap("Got It").back().scroll("feedListView", 8).tap("A minute from the rehearsal room.").tap("likeButton");
        assertEquals("[+1, +2]", coins.toString());
        assertNotNull(device.find("Bronze fan"));
        assertNotNull(device.find("You collected 125 coins."));
    }
}
