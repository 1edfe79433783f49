/*
 * Exercises the chat screens for fan user u1 against the server's chat sockets. Member is a
 * separate websocket client, signed in with its own session cookie, that plays the other side of a
 * room. The helpers wait in small time steps: chats until the list shows its group entry,
 * roomWithMia until the server lists u1 in room1, shown until a view appears. Server state is read
 * back as text through operate("chats ...") output, which gives each room's members, message count
 * and last message.
 */
package me.zensanex.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import me.zensanex.StandIn;
import start.Device;

/** The chat list from the feed's action bar, a new chat with friends, a room, deleting a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void forget() {
        // Runs after every test, including ones that fail.
        StandIn.forget();
    }

    /** Signs in, closes the first-time find-friends screen and opens the chats from the feed's action bar. */
    private static Device chats(String username) throws Exception {
        // later(1000) lets a second pass before back closes the first-time screen.
        Device device = StandIn.signedIn(username, "password1").later(1000).back();
        device.tap("feedMessagesButton").later(1000);
        // Waiting for the 2 conversations entry means the list has loaded before a test taps into
        // it.
        shown(device, "2 conversations");
        return device;
    }

    /** Opens the chat with Mia and waits until its room socket is connected. */
    private static Device roomWithMia() throws Exception {
        Device device = chats("fan_anna").tap("I will!");
        // Polls at most 100 times in 50 ms steps, about 5 s in all. It returns even if u1 never
        // shows up, and later steps then fail.
        for (int i = 0; i < 100 && !device.server.sockets.usersOn("room1").contains("u1"); i++) {
            device.later(50);
        }
        return device;
    }

    /** What the app shows once the socket's frames have come in (5 s at most). */
    private static View shown(Device device, String target) {
        // 50 steps of 100 ms cap the wait at 5 s; a null result means the target never appeared.
        for (int i = 0; i < 50 && device.find(target) == null; i++) {
            device.later(100);
        }
        return device.find(target);
    }

    /** A second account's own connection to a chat room, as its app would hold it. */
    private static final class Member extends WebSocketClient {
        /**
         * Frames are added on the socket's own thread while the test reads them, so a
         * copy-on-write list is used.
         */
        final List<JSONObject> frames = new CopyOnWriteArrayList<JSONObject>();

        Member(Device device, String username, String room) throws Exception {
            // Replacing http with ws in the base URL also turns https into wss. The Cookie header
            // carries only the text before the first ';' of the session string.
            super(URI.create(device.server.base().replace("http", "ws") + "/chat/" + room),
                    Collections.singletonMap("Cookie", device.server.store.openSession(device.server.store.userByName(username)).split(";")[0]));
            // connectBlocking waits up to 5 s for the handshake; false fails the test here.
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                // Every frame must be JSON; a parse failure is rethrown unchecked on the socket
                // thread.
                frames.add(new JSONObject(message));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    @Test
    public void j45MyChatsAreGroupedByHubAndSearchedByName() throws Exception {
        Device device = chats("fan_anna");
        assertNotNull(device.find("I will!"));
        assertNotNull(device.find("2 conversations"));

        // A name search keeps the direct chat and drops the group entry.
        device.tap("search_button").type("search_src_text", "Mia");
        assertNotNull(device.find("I will!"));
        assertNull(device.find("2 conversations"));

        device.type("search_src_text", "").tap("2 conversations").later(1000);
        assertNotNull(device.find("Welcome, everyone."));
        assertNotNull(device.find("Setlist guesses go here!"));
    }

    @Test
    public void j46ANewChatWithAFriendMakesTheRoom() throws Exception {
        Device device = chats("fan_anna");
        // Tom accepted Anna's friend request meanwhile
        device.server.store.userByName("fan_anna").getJSONArray("friend_ids").put("u4");
        device.server.store.userByName("tom_fields").put("friend_ids", new JSONArray().put("u1"));
        device.tap("chatButton").later(500);
        device.tap("messagesNewMessage");
        // Starting a chat with nobody chosen shows this prompt instead.
        assertNotNull(device.find("You need choose somebody"));
        device.tap("Close").tap("Tom Fields").tap("messagesNewMessage");

        assertEquals(ChatActivity.class, device.activity().getClass());
        assertEquals("Tom", ((TextView) device.find("textView")).getText().toString());
        String rooms = device.server.operate("chats tom_fields");
        // The server now has a room with members u1 and u4 and no messages.
        assertTrue(rooms, rooms.contains("members u1,u4, 0 messages"));
    }

    @Test
    public void j47MessagesReachEveryMemberOfTheRoom() throws Exception {
        Device device = roomWithMia();
        Member mia = new Member(device, "star_mia", "room1");
        try {
            // The text ends with an emoji written as a UTF-16 surrogate pair, so a character
            // outside the basic plane must survive the round trip.
            device.type("chat_text_edit", "Hello Mia \uD83D\uDE00").tap("chat_send_button");
            assertNotNull(shown(device, "Hello Mia \uD83D\uDE00"));
            // The other member's first frame carries the text in params.text, which shows that the
            // message reached the whole room.
            assertEquals("Hello Mia \uD83D\uDE00", mia.frames.get(0).getJSONObject("params").getString("text"));

            // An add_msg frame sent by the other member must appear on this device.
            mia.send(new JSONObject().put("action", "add_msg").put("params", new JSONObject().put("room", "room1").put("text", "Hi back")).toString());
            assertNotNull(shown(device, "Hi back"));
        } finally {
            // Closing in finally releases the socket even when an assertion fails.
            mia.closeBlocking();
        }

        // Scrolling to position 0 brings the Load earlier messages row into view.
        device.scroll("chat_listview", 0).tap("Load earlier messages");
        assertNotNull(device.find("Hi Anna, thanks for the lovely poster!"));
        // Own messages use the layout id myMessage, checked through its resource entry name.
        assertEquals("myMessage", device.app().getResources().getResourceEntryName(device.find("You saw it? I am so happy!").getId()));

        File picture = File.createTempFile("chat", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        // The picture's bytes are taken from the server's file store, so the upload is a real PNG.
        out.write(device.server.store.file("color/22AA22.png"));
        out.close();
        device.longPress("chat_photo_button").tap("Choose from Library").answer(picture);
        String rooms = device.server.operate("chats fan_anna");
        // The 12 seeded messages, plus the two texts and the picture, make 15, and the last one
        // has empty text and an images array.
        assertTrue(rooms, rooms.contains("room1 members u1,u2, 15 messages, last: {\"text\":\"\",") && rooms.contains("\"images\":[{\"url\""));

        device.tap("members_button");
        assertNotNull(device.find("Mia Rivers"));
    }

    @Test
    public void j48ALongPressDeletesAChat() throws Exception {
        Device device = chats("fan_anna").longPress("I will!").tap("Delete");
        assertNull(device.find("I will!"));
        // Deleting removes only u1 from room1; the other member keeps it with its 12 messages.
        assertEquals("room1 members u2, 12 messages", device.server.operate("chats star_mia").split(", last")[0]);
    }

    /** A blank message is not sent; a received picture's size is clamped to 240 x 320. */
    @Test
    public void blankMessagesStayAndPicturesAreClamped() throws Exception {
        Device device = roomWithMia();
        device.type("chat_text_edit", "   ").tap("chat_send_button");
        // Three spaces count as blank, so the room still holds 12 messages.
        assertTrue(device.server.operate("chats fan_anna").contains("room1 members u1,u2, 12 messages"));

        Member mia = new Member(device, "star_mia", "room1");
        try {
            // A 500 x 100 picture: its width is clamped to 240, and its height of 100 is under
            // 320, so it stays 100.
            JSONObject image = new JSONObject().put("url", device.server.base() + "/files/color/123456.png").put("image_width", 500).put("image_height", 100);
            mia.send(new JSONObject().put("action", "add_msg").put("params", new JSONObject().put("room", "room1").put("text", "")
                    .put("data", new JSONObject().put("images", new org.json.JSONArray().put(image)))).toString());
            shown(device, "userMessageImg");
        } finally {
            mia.closeBlocking();
        }
        View picture = device.find("userMessageImg");
        assertNotNull(picture);
        assertEquals(240, picture.getLayoutParams().width);
        assertEquals(100, picture.getLayoutParams().height);
        // No stored message carries the three-space text.
        assertFalse(device.server.operate("chats fan_anna").contains("\"text\":\"   \""));
    }
}
