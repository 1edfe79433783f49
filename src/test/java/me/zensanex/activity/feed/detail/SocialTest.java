/*
 * Robolectric tests of the social actions on a post's detail screen and on the Home feed's update
 * card. Each test opens a Device through StandIn and PostScreens and acts by tapping. It then
 * checks both the screen and the JSON records in device.server.store, so a change in what the app
 * sends shows up as a store mismatch. LikeTest's helpers read a view's text and press like-style
 * buttons. StandIn.close runs after every test.
 */
package me.zensanex.activity.feed.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.zensanex.StandIn;
import standin.Store;
import start.Device;

/** Who liked, share, repost and undo, the post menu, the update card. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @After
    public void close() {
        StandIn.close();
    }

    @Test
    public void theReactionCountListsWhoLiked() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        // Tapping the count opens a list titled Reactions, and both star_mia and manager_leo must
        // be listed in it.
        device.tap("reactionCountView");
        assertEquals("Reactions", LikeTest.text(device, "titleView"));
        assertNotNull(device.find("@star_mia"));
        assertNotNull(device.find("@manager_leo"));
    }

    @Test
    public void aShareCarriesTheServersShortLinkToTheOtherApp() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        // This read comes before the share, so the read after the share starts with the share's
        // own intent; the index-0 checks below rely on that.
        device.events();
        device.tap("shareButton").tap("SMS");
        // The first key of short_links is taken as the code, so the store must hold no other short
        // link at this point.
        JSONObject links = device.server.store.data.getJSONObject("short_links");
        String code = links.keys().next();
        assertTrue(links.getString(code).contains("post_id=p15-1"));
        List<String> events = device.events();
        // The SMS target gets a VIEW intent to an smsto: address, and its text must hold the
        // server's base followed by /s/ and the code.
        assertTrue(events.toString(), events.get(0).startsWith("intent to another app: android.intent.action.VIEW smsto:"));
        assertTrue(events.get(0).contains(device.server.base() + "/s/" + code));

        // After the SMS and Tumblr shares, share_count of p15-1 in the store is exactly 1.
        device.tap("shareButton").tap("Tumblr");
        assertEquals(1, device.server.store.posts.get("p15-1").optInt("share_count"));
    }

    @Test
    public void aRepostCountsAndBecomesMyPost() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "c15-1");
        // After the repost of c15-1, the server lists u1 in reposter_ids and counts two reposts,
        // and repostCountView shows the same number.
        LikeTest.like(device, "socialRepostButton");
        JSONObject original = device.server.store.communityPosts.get("c15-1");
        assertTrue(Store.contains(original.optJSONArray("reposter_ids"), "u1"));
        assertEquals(2, original.optInt("repost_count"));
        assertEquals("2 reposts", LikeTest.text(device, "repostCountView"));
        JSONObject repost = null;
        // The loop keeps the last post whose original_post_id is c15-1; the copy must name u1 as
        // its reposter.
        for (JSONObject post : device.server.store.communityPosts.values()) {
            if ("c15-1".equals(post.optString("original_post_id"))) {
                repost = post;
            }
        }
        assertEquals("u1", repost.optString("reposter_id"));
        // The repost button must be disabled once the post is reposted.
        assertTrue(device.find("socialRepostButton").isEnabled() == false);
    }

    @Test
    public void thePostMenuReportsAnotherPostAndEditsMine() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "c15-1");
        // After tapping "#234" on c15-1, the menu offers Follow Tom Fields.
        device.tap("#234");
        assertNotNull(device.find("Follow Tom Fields"));
        device.tap("Report as Inappropriate");
        assertNotNull(device.find("Thanks for your report. We'll review this post."));
        // The report adds u1 to the post's reported_by list on the server.
        assertTrue(Store.contains(device.server.store.communityPosts.get("c15-1").optJSONArray("reported_by"), "u1"));
        // OK closes the thanks dialog, and back leaves the post before c15-2 opens on the same
        // device.
        device.tap("OK").back();

        PostScreens.open(device, "c15-2").tap("#234");
        // c15-2 is fan_anna's own post, so its menu has no report entry. Its edit entry opens the
        // editor filled with the post's text.
        assertNull(device.find("reportText"));
        device.tap("editPostText");
        assertEquals("My poster for the tour is ready!", LikeTest.text(device, "detailView"));
    }

    @Test
    public void thePostMenuFollowsTheAuthorAndDeletesMyPost() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "c15-1");
        device.tap("#234").tap("Follow Tom Fields");
        // Following adds u4 to u1's following_ids, and the menu entry flips to Unfollow.
        assertTrue(Store.contains(device.server.store.users.get("u1").optJSONArray("following_ids"), "u4"));
        assertNotNull(device.find("Unfollow Tom Fields"));

        // the first Back closes the community's tour, which shows over the screens since the tab opened
        device.back().back().scroll("listPostView", 2).tap("Sunday listening party, who is in? #meetup").tap("#234").tap("deleteText");
        // Deleting sets c122's post_status to deleted, and the record stays in the store. The post
        // leaves fan_anna's list and also the hub1 community stream that tom_fields reads.
        assertEquals("deleted", device.server.store.communityPosts.get("c122").optString("post_status"));
        assertNull(device.find("Sunday listening party, who is in? #meetup"));
        assertFalse(StandIn.as("tom_fields", "GET", "front/v1.13/community/stream?hub_id=hub1&limit=50", null).toString().contains("c122"));
    }

    @Test
    public void aRepostIsUndoneFromItsMenu() throws Exception {
        // Opens Rivers Crew from Home and reposts there; the feed then shows Anna reposted.
        Device device = LikeTest.like(StandIn.signedIn("fan_anna", "password1").tap("Rivers Crew"), "socialRepostButton");
        assertNotNull(device.find("Anna reposted"));
        device.tap("#234").tap("undoRepostText");
        // Undoing brings c123 back to zero reposts and removes u1. It also leaves no community
        // post whose original_post_id is c123.
        JSONObject original = device.server.store.communityPosts.get("c123");
        assertFalse(Store.contains(original.optJSONArray("reposter_ids"), "u1"));
        assertEquals(0, original.optInt("repost_count"));
        for (JSONObject post : device.server.store.communityPosts.values()) {
            assertFalse("c123".equals(post.optString("original_post_id")));
        }
        assertNull(device.find("Anna reposted"));
        // The repost button is enabled again after the undo.
        assertTrue(device.find("socialRepostButton").isEnabled());
    }

    /** Signs fan_anna in and opens the community update card's topic "Best live song". */
    private static Device bestLiveSong() throws Exception {
        // Scrolls feedListView to positions 0 through 29, pausing 100 ms after each, and stops as
        // soon as the topic is on screen. If it never appears, the tap below is made anyway.
        Device device = StandIn.signedIn("fan_anna", "password1");
        for (int position = 0; device.find("Best live song") == null && position < 30; position++) {
            device.scroll("feedListView", position);
            Thread.sleep(100);
        }
        return device.tap("Best live song");
    }

    /** The card's new topic opens the old community's message screen: its messages, and mine sent there. */
    @Test
    public void theCommunityUpdateCardOpensItsTopicAndTakesAMessage() throws Exception {
        Device device = bestLiveSong();
        assertEquals("Best live song", LikeTest.text(device, "titleView"));
        assertEquals("4 replies", LikeTest.text(device, "postCountView"));
        assertNotNull(device.find("Load more replies"));

        // The sent message is expected as the last element of community_messages, so this relies
        // on new messages being appended.
        device.type("commentText", "Riverside, every time.").tap("sendButton");
        JSONArray messages = device.server.store.data.getJSONArray("community_messages");
        JSONObject mine = messages.getJSONObject(messages.length() - 1);
        assertEquals("Riverside, every time.", mine.optString("text"));
        assertEquals("u1", mine.optString("author_id"));
        // The reply count goes from 4 to 5 both on screen and in p12's card data, in the first
        // topic of the first new_topics_amount entry.
        assertEquals("5 replies", LikeTest.text(device, "postCountView"));
        assertEquals(5, device.server.store.posts.get("p12").getJSONObject("community_stat").getJSONArray("new_topics_amount")
                .getJSONObject(0).getJSONArray("topics").getJSONObject(0).optInt("reply_count"));
    }

    /** Refresh from the topic's more-options menu shows a message edited meanwhile. */
    @Test
    public void theTopicsRefreshShowsAnEditedMessage() throws Exception {
        Device device = bestLiveSong();
        // tom_fields edits message m1 through the API directly, so the open screen keeps the old
        // text until Refresh reloads it.
        StandIn.as("tom_fields", "PUT", "front/community_message", "{\"edit\":[{\"guid\":\"m1\",\"text\":\"Blue Hour, and Riverside.\"}]}");
        assertNull(device.find("Blue Hour, and Riverside."));
        device.tap("more_option_button").tap("Refresh");
        assertNotNull(device.find("Blue Hour, and Riverside."));
    }

    @Test
    public void theUpdateCardCongratulatesTheBadgeWinners() throws Exception {
        // Congrats on card p15-3 sends a congratulate notification to u4 and to u3. get(0) reads
        // each one's first notification, so neither may hold an earlier one.
        Device device = PostScreens.top(StandIn.signedIn("fan_anna", "password1"), "p15-3").tap("buttonCongrats");
        assertEquals("congratulate", device.server.store.notifications.get("u4").get(0).getJSONObject("params").optString("type"));
        assertEquals("congratulate", device.server.store.notifications.get("u3").get(0).getJSONObject("params").optString("type"));
    }
}
