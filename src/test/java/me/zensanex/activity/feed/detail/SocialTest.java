package me.zensanex.activity.feed.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Store;
import start.Device;

/** J28-J32: who liked, share, repost and undo, the post menu, the update card. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @After
    public void close() {
        PostScreens.close();
    }

    @Test
    public void theReactionCountListsWhoLiked() throws Exception {
        Device device = PostScreens.open(PostScreens.signedIn("fan_anna"), "p15-1", "u1");
        device.tap("reactionCountView");
        assertEquals("Reactions", LikeTest.text(device, "titleView"));
        assertNotNull(device.find("@star_mia"));
        assertNotNull(device.find("@manager_leo"));
    }

    @Test
    public void aShareCarriesTheServersShortLinkToTheOtherApp() throws Exception {
        Device device = PostScreens.open(PostScreens.signedIn("fan_anna"), "p15-1", "u1");
        device.events();
        device.tap("shareButton").tap("SMS");
        JSONObject links = device.server.store.data.getJSONObject("short_links");
        String code = links.keys().next();
        assertTrue(links.getString(code).contains("post_id=p15-1"));
        List<String> events = device.events();
        assertTrue(events.toString(), events.get(0).startsWith("intent to another app: android.intent.action.VIEW smsto:"));
        assertTrue(events.get(0).contains(device.server.base() + "/s/" + code));

        device.tap("shareButton").tap("Tumblr");
        assertEquals(1, device.server.store.posts.get("p15-1").optInt("share_count"));
    }

    @Test
    public void aRepostCountsAndBecomesMyPost() throws Exception {
        Device device = PostScreens.open(PostScreens.signedIn("fan_anna"), "c15-1", "u1");
        LikeTest.like(device, "socialRepostButton");
        JSONObject original = device.server.store.communityPosts.get("c15-1");
        assertTrue(Store.contains(original.optJSONArray("reposter_ids"), "u1"));
        assertEquals(2, original.optInt("repost_count"));
        assertEquals("2 reposts", LikeTest.text(device, "repostCountView"));
        JSONObject repost = null;
        for (JSONObject post : device.server.store.communityPosts.values()) {
            if ("c15-1".equals(post.optString("original_post_id"))) {
                repost = post;
            }
        }
        assertEquals("u1", repost.optString("reposter_id"));
        assertTrue(device.find("socialRepostButton").isEnabled() == false);
    }

    @Test
    public void thePostMenuReportsAnotherPostAndEditsMine() throws Exception {
        Device device = PostScreens.open(PostScreens.signedIn("fan_anna"), "c15-1", "u1");
        device.tap("#234");
        assertNotNull(device.find("Follow Tom Fields"));
        device.tap("Report as Inappropriate");
        assertNotNull(device.find("Thanks for your report. We'll review this post."));
        assertTrue(Store.contains(device.server.store.communityPosts.get("c15-1").optJSONArray("reported_by"), "u1"));
        device.tap("OK").back();

        PostScreens.open(device, "c15-2", "u1").tap("#234");
        assertNull(device.find("reportText"));
        device.tap("editPostText");
        assertNull(device.find("socialRepostButton"));
    }

    @Test
    public void theUpdateCardCongratulatesTheBadgeWinners() throws Exception {
        Device device = PostScreens.open(PostScreens.signedIn("fan_anna"), "p15-3", "u1");
        device.tap("buttonCongrats");
        assertEquals("congratulate", device.server.store.notifications.get("u4").get(0).getJSONObject("params").optString("type"));
        assertEquals("congratulate", device.server.store.notifications.get("u3").get(0).getJSONObject("params").optString("type"));
    }
}
