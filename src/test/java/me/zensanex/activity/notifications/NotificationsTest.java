/*
 * Builds notifications for one signed-in account by having other accounts post to the server, then
 * checks the Notifications tab's unread badge and list against the server's store. Each request
 * runs through StandIn.as under the named account, and device.settle lets pending work finish
 * before the badge is read. The first test deletes one row and clears the rest; the second fills
 * more than one page so that scrolling loads the next.
 */
package me.zensanex.activity.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.tabhost.UglyTabHost;
import me.zensanex.api.notifications.ZensanexNotification;
import start.Device;

/**
 * Browse notifications (20 a page) and the unread badge, delete one and clear all: the server makes
 * them from what other accounts do.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void theBadgeCountsNewOnesAndTheListDeletesOneThenClearsAll() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        // The account first invites u3 and u4; their acceptances in the next two lines are the two
        // notifications that make the badge read 2.
        StandIn.as("fan_anna", "POST", "front/inviteFriend", "{\"users\":[{\"id\":\"u3\"},{\"id\":\"u4\"}],\"hub_id\":\"hub1\"}");
        StandIn.as("manager_leo", "POST", "front/addFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        StandIn.as("tom_fields", "POST", "front/addFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        device.settle();
        UglyTabHost tabs = (UglyTabHost) device.find("tabhost");
        assertEquals(2, tabs.getTabByTag(HomeActivity.NOTIFICATION_TAG).getNotificationCount());

        device.tap("Notifications");
        assertNotNull(device.find("notificationsClear"));
        assertNotNull(device.find("Leo Stone accepted your friend request."));
        device.longPress("Tom Fields accepted your friend request.");
        device.tap("Delete");
        ListView list = (ListView) device.find("notificationsListView");
        assertEquals(1, list.getAdapter().getCount());
        // The list item keeps the server's markup around the name, while the earlier lookups
        // matched the rendered words.
        assertEquals("<b><font>Leo Stone</font></b> accepted your friend request.", ((ZensanexNotification) list.getAdapter().getItem(0)).getText());
        assertEquals(1, device.server.store.notifications.get("u1").size());

        // A new request arrives just before Clear; the server still holds it afterwards, so
        // clearing drops only what the list had already loaded.
        StandIn.as("star_mia", "POST", "front/inviteFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        device.tap("notificationsClear");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("friendship_request", device.server.store.notifications.get("u1").get(0).getJSONObject("params").getString("type"));
        assertEquals(1, device.server.store.notifications.get("u1").size());
    }

    @Test
    public void commentsOnMyPostRaiseTheBadgeAndTheListLoadsItsSecondPageAtTheEnd() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        // 21 comments are one more than a page of 20, so the list first holds 20 and scrolling to
        // position 19, its last row, fetches the 21st.
        for (int i = 1; i <= 21; i++) {
            StandIn.as("tom_fields", "POST", "front/community/comment",
                    "{\"post_id\":\"c101\",\"hub_id\":\"hub1\",\"comment\":\"See you there #" + i + "\",\"is_verified\":true}");
        }
        device.settle();
        assertEquals(21, ((UglyTabHost) device.find("tabhost")).getTabByTag(HomeActivity.NOTIFICATION_TAG).getNotificationCount());
        device.tap("Notifications");
        ListView list = (ListView) device.find("notificationsListView");
        assertEquals(20, list.getAdapter().getCount());
        device.scroll("notificationsListView", 19);
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(21, device.server.store.notifications.get("u1").size());
    }
}
