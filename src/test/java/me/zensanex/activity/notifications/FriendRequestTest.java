package me.zensanex.activity.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** J61: accept a friend request that another account sent; deny another. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void aFanAcceptsOneRequestAndDeniesAnother() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        StandIn.as("super_sam", "POST", "front/inviteFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        StandIn.as("manager_leo", "POST", "front/addFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        device.tap("Notifications");
        ((ViewPager) device.find("viewPager")).setCurrentItem(1);
        device.settle();

        device.longPress("Sam Hale wants to be your friend on Mia Rivers.");
        device.tap("Accept");
        JSONArray friends = device.server.store.userByName("fan_anna").optJSONArray("friend_ids");
        assertTrue(friends.toString().contains("\"u6\""));
        assertEquals("u1", device.server.store.userByName("super_sam").optJSONArray("friend_ids").getString(0));
        assertNull(device.find("Sam Hale wants to be your friend on Mia Rivers."));

        device.longPress("Leo Stone wants to be your friend on Mia Rivers.");
        device.tap("Deny");
        assertNull(device.find("Leo Stone wants to be your friend on Mia Rivers."));
        assertEquals(2, device.server.store.userByName("fan_anna").optJSONArray("friend_ids").length());
        assertTrue(device.server.store.notifications.get("u1").isEmpty());
    }
}
