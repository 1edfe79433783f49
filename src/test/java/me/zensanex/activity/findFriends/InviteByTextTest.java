/*
 * Checks the SMS invite of a phone contact. Contacts come from a temp text file with one
 * "name;number" pair per line. The test reads the outgoing intent from device.events() and the
 * invite record the server stored for fan_anna.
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

/** Invite a phone contact by SMS. */
@RunWith(RobolectricTestRunner.class)
public class InviteByTextTest {

    @Test
    public void aContactIsInvitedByText() throws Exception {
        File contacts = File.createTempFile("contacts", ".txt");
        Files.write(contacts.toPath(), "Ola Nordmann;+47 912 34 567\nBritt Hansen;555-0102\n".getBytes("UTF-8"));
        Device device = StandIn.firstHome("fan_anna", "password1").contacts(contacts);
        device.tap("Invite Friends");
        device.tap("inviteTextButton");
        // friendsName holds " Britt Hansen", leading space included, and Text sends to her number
        // 555-0102.
        assertEquals(" Britt Hansen", ((TextView) device.find("friendsName")).getText().toString());
        device.tap("Text");
        // SENDTO goes to smsto:555-0102 with a body holding the invite link with user_id=u1. The
        // stored invite keeps social_id 5 and the number as its id.
        assertEquals("intent to another app: android.intent.action.SENDTO smsto:555-0102 address=555-0102 "
                + "sms_body=social-app.example/miarivers?user_id=u1", device.events().get(0));
        JSONObject invite = device.server.store.userByName("fan_anna").getJSONArray("external_invites").getJSONObject(0);
        assertEquals(5, invite.getInt("social_id"));
        assertEquals("555-0102", invite.getString("id"));
    }
}
