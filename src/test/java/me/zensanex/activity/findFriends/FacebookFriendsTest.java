/*
 * Checks the Facebook branch of find-friends on a first Home. A Facebook user is written to a temp
 * JSON file, and the facebook.stub.user property points to it before the device starts. Of its two
 * friends, the one the server knows is offered Add and the other is offered Invite.
 */
package me.zensanex.activity.findFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import me.zensanex.StandIn;
import start.Device;

/** Facebook friends: one with an account is asked to be friends, the other gets Invite. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsTest {

    @Test
    public void aFacebookFriendOnTheServerIsAskedToBeFriends() throws Exception {
        File user = File.createTempFile("facebook", ".json");
        Files.write(user.toPath(), ("{\"id\":\"900100\",\"first_name\":\"Anna\",\"last_name\":\"Berg\",\"name\":\"Anna Berg\","
                + "\"friends\":[{\"id\":\"100200300\",\"name\":\"Tom Fields\"},{\"id\":\"555777\",\"name\":\"Ola Nordmann\"}]}").getBytes("UTF-8"));
        // The property is set before firstHome so the sign-in flow reads this user. It is not
        // cleared here; FacebookSignInTest sets or clears it itself.
        System.setProperty("facebook.stub.user", user.getAbsolutePath());
        Device device = StandIn.firstHome("fan_anna", "password1");
        device.tap("Facebook");
        assertNotNull(device.find("Invite"));
        device.tap("Add");
        assertNotNull(device.find("Pending"));
        // Add sends u4 a friendship_request whose user guid is u1.
        JSONObject request = device.server.store.notifications.get("u4").get(0).getJSONObject("params");
        assertEquals("friendship_request", request.getString("type"));
        assertEquals("u1", request.getJSONObject("user").getString("guid"));
    }
}
