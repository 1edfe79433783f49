package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.zensanex.StandIn;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.api.stream.ZensanexStreamPost;
import start.Device;

/** J87: opening a post reports view_<Type>Post with the next request, and the server credits its points. */
@RunWith(RobolectricTestRunner.class)
public class PostViewsTest {

    static final String POST = "{\"post_id\":\"p1\",\"hub_id\":\"hub1\",\"post_type\":\"text\",\"post_title\":\"Welcome to the crew\","
            + "\"post_description\":\"New tour dates are coming soon.\",\"publish_date\":\"2024-11-30T10:00:00\",\"is_approved\":true,"
            + "\"is_published\":true,\"author\":{\"guid\":\"u2\",\"username\":\"star_mia\",\"first_name\":\"Mia\",\"last_name\":\"Rivers\","
            + "\"name\":\"Mia Rivers\",\"role\":[\"celebrity\"],\"is_active\":true},\"like_count\":0,\"comment_count\":0,\"coins\":0}";

    /** Lets Home offer find-friends (once, 100 ms after it opens) and goes back from it to the feed. */
    public static Device home(Device device) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return device.settle().back();
    }

    /** Puts the post on the server and opens it from Home's feed tab, as a tap on it in the feed does. */
    public static Device openPost(Device device) throws Exception {
        JSONObject post = new JSONObject(POST);
        device.server.store.posts.put("p1", post);
        HomeActivity home = (HomeActivity) device.activity();
        ((NavigationFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent))
                .pushFragment(FeedDetailFragment.newInstance(new ZensanexStreamPost(post, false, "hub1"), FeedDetailFragment.StartMode.DEFAULT));
        return device.settle();
    }

    @Test
    public void openingATextPostEarnsItsPointWithTheNextRequest() throws Exception {
        Device device = openPost(home(StandIn.signedIn("fan_anna", "password1")));
        assertEquals(120, device.server.store.userByName("fan_anna").optInt("coins"));

        device.tap("likeButton");

        assertEquals("[\"u1\"]", device.server.store.posts.get("p1").optJSONArray("liked_by").toString());
        assertEquals(121, device.server.store.userByName("fan_anna").optInt("coins"));
    }
}
