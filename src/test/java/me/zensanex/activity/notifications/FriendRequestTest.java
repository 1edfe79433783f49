/*
 * Has two other accounts send the signed-in account friend requests through the server, then works
 * the Friends page of the notifications: a long press and Delete deny one request, and the
 * remaining row's avatar opens its sender's profile.
 */
package me.zensanex.activity.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** The Friends page lists the requests that other accounts sent; a request's avatar opens its sender, Delete denies it. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void aFanSeesTwoRequestsOpensOneSenderAndDeniesTheOther() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        StandIn.as("super_sam", "POST", "front/inviteFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        StandIn.as("manager_leo", "POST", "front/addFriend", "{\"users\":[{\"id\":\"u1\"}],\"hub_id\":\"hub1\"}");
        device.tap("Notifications").tap("Friends");

        device.longPress("Leo Stone wants to be your friend on Mia Rivers.");
        device.tap("Delete");
        assertNull(device.find("Leo Stone wants to be your friend on Mia Rivers."));
        // The server's store is read directly: one notification is left for u1 after the deletion.
        assertEquals(1, device.server.store.notifications.get("u1").size());
        assertEquals(1, device.server.store.userByName("fan_anna").optJSONArray("friend_ids").length());

        // Only one request row remains here, so this avatar belongs to the first sender.
        device.tap("notifications_image");
        assertNotNull(device.find("@super_sam"));
    }
}
