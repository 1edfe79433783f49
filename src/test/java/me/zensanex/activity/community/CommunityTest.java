package me.zensanex.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.community.create.CreatePostFragment;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.feed.search.SearchFragment;
import start.Device;

/** J39–J44: the hub's community, its search and hashtags, creating, editing and opening a community post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @After
    public void forget() {
        StandIn.forget();
    }

    /** Signs in (the first-launch find-friends screen already seen) and opens the community tab. */
    private static Device community(String username) throws Exception {
        Device device = StandIn.device();
        device.app().getSharedPreferences("zensanex_preferences", 0).edit().putBoolean("should_show_ff", false).commit();
        device.launch(null).tap("loginButton").type("logInUserName", username).type("logInPassword", "password1").tap("loginButton");
        return device.tap("Rivers Crew");
    }

    private static Object top(Device device) {
        return ((me.zensanex.activity.home.HomeActivity) device.activity()).getTopFragment(
                me.zensanex.activity.home.HomeActivity.COMMUNITY_TAG);
    }

    private static JSONObject newest(Device device) {
        JSONObject newest = null;
        for (JSONObject post : device.server.store.communityPosts.values()) {
            newest = post;
        }
        return newest;
    }

    @Test
    public void j39TheCommunityPagesByTheLastCursor() throws Exception {
        Device device = community("fan_anna");
        assertNotNull(device.find("Rain or shine, front row. #tour"));
        ListView list = (ListView) device.find("listPostView");
        device.scroll("listPostView", list.getAdapter().getCount() - 1).later(500);
        device.scroll("listPostView", list.getAdapter().getCount() - 1).later(500);
        assertNotNull(device.find("Counting the days to the #tour opening night!"));
    }

    @Test
    public void j40SearchShowsResultsOrTheEmptyState() throws Exception {
        Device device = community("fan_anna").tap("searchButton").type("searchText", "merch").tap("search");
        assertTrue(top(device) instanceof SearchFragment);
        assertNotNull(device.find("Anyone trading merch at the Bergen gig? #tour"));

        device.back().tap("searchButton").type("searchText", "zebra").tap("search");
        assertNotNull(device.find("emptyView"));
        device.tap("community_add_post");
        assertTrue(top(device) instanceof CreatePostFragment);
    }

    @Test
    public void j41APromotedHashtagOrATagLinkOpensItsPosts() throws Exception {
        Device device = community("fan_anna").tap("hashButton").pick("hashList", 3);
        assertTrue(top(device) instanceof SearchFragment);
        assertNotNull(device.find("Sound check photos coming soon. #backstage"));
        assertNotNull(device.find("Backstage passes go out this Friday. #backstage"));

        device.back().tap("#tour");
        assertTrue(top(device) instanceof SearchFragment);
        assertNotNull(device.find("Tickets for the extra date are open. #tour"));
    }

    @Test
    public void j42AndJ43ANewPostShowsAndItsAuthorEditsIt() throws Exception {
        Device device = community("fan_anna").tap("community_add_post");
        assertFalse(device.find("postTopic").isEnabled());
        device.type("detailView", "Meet at the north gate #meetup");
        assertTrue(device.find("postTopic").isEnabled());
        device.tap("postTopic").later(500);

        JSONObject post = newest(device);
        assertEquals("Meet at the north gate #meetup", post.getString("post_description"));
        assertEquals("meetup", post.getJSONArray("tags").getString(0));
        assertEquals("u1", post.getJSONObject("author").getString("guid"));
        assertNotNull(device.find("Meet at the north gate #meetup"));

        device.find("authorView").findViewById(234).performClick();
        device.settle().tap("editPostText").type("detailView", "Meet at the south gate #meetup").tap("postTopic").later(500);
        assertEquals("Meet at the south gate #meetup", device.server.store.communityPosts.get(post.getString("post_id")).getString("post_description"));
    }

    @Test
    public void j44APostOpensWithItsDetails() throws Exception {
        Device device = community("fan_anna").tap("Rain or shine, front row. #tour");
        assertTrue(top(device) instanceof CommunityDetailFragment);
        assertNotNull(device.find("Rain or shine, front row. #tour"));
    }

    /** A celebrity gets no "+"; a fourth post within a minute needs the captcha. */
    @Test
    public void celebritiesGetNoCreateButtonAndFastPostersTheCaptcha() throws Exception {
        Device device = community("fan_anna");
        for (int i = 1; i <= 4; i++) {
            device.tap("community_add_post").type("detailView", "Post number " + i).tap("postTopic").later(500);
        }
        assertEquals("Post number 3", newest(device).getString("post_description"));
        assertTrue(top(device) instanceof me.zensanex.activity.feed.CaptchaFragment);

        Device star = community("star_mia");
        assertTrue(star.find("community_add_post") == null);
    }
}
