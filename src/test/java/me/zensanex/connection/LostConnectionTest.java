package me.zensanex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.feed.PostViewsTest;
import start.Device;

/** J82: offline the banner shows and a like waits; when the network is back the banner goes and the like reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class LostConnectionTest {

    @Test
    public void aLikeMadeOfflineReachesTheServerOnceTheNetworkIsBack() throws Exception {
        Device device = PostViewsTest.openPost(PostViewsTest.home(StandIn.signedIn("fan_anna", "password1")));

        device.network(false);
        assertNotNull(device.find("No internet connection"));
        device.tap("likeButton");
        assertEquals("Liked", ((android.widget.TextView) device.find("likeButton")).getText().toString());
        assertNull(device.server.store.posts.get("p1").optJSONArray("liked_by"));

        device.network(true);
        assertNull(device.find("No internet connection"));
        assertEquals("[\"u1\"]", device.server.store.posts.get("p1").optJSONArray("liked_by").toString());
    }
}
