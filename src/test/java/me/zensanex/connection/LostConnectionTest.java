package me.zensanex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/**
 * Offline the banner shows, a like waits and a comment fails at once; when the network is back the banner goes
 * and the like reaches the server, the comment never.
 */
@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {

    @Test
    public void aLikeMadeOfflineReachesTheServerOnceTheNetworkIsBack() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1").scroll("feedListView", 5).tap("New tour dates are coming soon. Stay tuned!");

        device.network(false);
        assertNotNull(device.find("No internet connection"));
        device.tap("likeButton");
        assertEquals("Liked", ((android.widget.TextView) device.find("likeButton")).getText().toString());
        assertNull(device.server.store.posts.get("p1").optJSONArray("liked_by"));
        device.type("commentText", "Sent offline").tap("sendButton");

        device.network(true);
        assertNull(device.find("No internet connection"));
        assertEquals("[\"u1\"]", device.server.store.posts.get("p1").optJSONArray("liked_by").toString());
        assertFalse(device.server.store.data.optJSONArray("comments").toString().contains("Sent offline"));
    }
}
