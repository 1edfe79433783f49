/*
 * Drives the hub's community tab end to end through Device, which finds views by their visible
 * text or view key and taps, types and scrolls them. Assertions read the screen, the fragment on
 * top of the community tab via top(), or the server store's community posts via newest(). Some
 * tests change server data as another user with StandIn.as and then pull to refresh to see it.
 * Every post sent from the composer is followed by later(500) before the store is read.
 */
package me.zensanex.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.zensanex.StandIn;
import me.zensanex.activity.community.create.CreatePostFragment;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.feed.search.SearchFragment;
import start.Device;

/** The hub's community, its search and hashtags, creating, editing and opening a community post. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Runs after every test, passed or failed, so StandIn is closed before the next test signs in.
     */
    @After
    public void close() {
        StandIn.close();
    }

    /** Signs in and opens the community tab. */
    private static Device community(String username) throws Exception {
        // Tapping Rivers Crew after sign-in is what reaches the tab; the same tap follows
        // restart() and launch() below to get back to it.
        return StandIn.signedIn(username, "password1").tap("Rivers Crew");
    }

    /**
     * Casts the current activity to HomeActivity, so it throws ClassCastException on any other
     * screen, and returns the fragment HomeActivity reports as top for the community tag.
     */
    private static Object top(Device device) {
        return ((me.zensanex.activity.home.HomeActivity) device.activity()).getTopFragment(
                me.zensanex.activity.home.HomeActivity.COMMUNITY_TAG);
    }

    /**
     * Keeps the last value the store's map yields, or null when it holds no posts; tests read it
     * as the post just created, so they depend on that iteration ending with the latest insert.
     */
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
        // Each scroll to the last row asks for the page after the last post shown, and later(500)
        // leaves time for it; the target post is checked only after two such loads.
        device.scroll("listPostView", list.getAdapter().getCount() - 1).later(500);
        device.scroll("listPostView", list.getAdapter().getCount() - 1).later(500);
        assertNotNull(device.find("Counting the days to the #tour opening night!"));
    }

    @Test
    public void j39PullingRefreshesAndOfflineTheStoredListShows() throws Exception {
        Device device = community("fan_anna");
        // Posts as another user straight to the server, so the open list cannot show it until the
        // pull below refreshes it.
        StandIn.as("tom_fields", "POST", "front/community/post", "{\"hub_id\":\"hub1\",\"post_type\":\"text\",\"post_description\":\"Doors open at six\"}");
        assertNull(device.find("Doors open at six"));
        device.pull("feedRefreshLayout");
        assertNotNull(device.find("Doors open at six"));

        // Restarting offline and reopening the tab must show both the offline notice and the post
        // fetched by the earlier refresh, so the list comes from what was stored while online.
        device.network(false).restart().tap("Rivers Crew");
        assertNotNull(device.find("No internet connection"));
        assertNotNull(device.find("Doors open at six"));
    }

    @Test
    public void j40SearchShowsResultsOrTheEmptyState() throws Exception {
        Device device = community("fan_anna").tap("searchButton").type("searchText", "merch").tap("search");
        assertTrue(top(device) instanceof SearchFragment);
        assertNotNull(device.find("Anyone trading merch at the Bergen gig? #tour"));

        // A query with no match shows emptyView, and its add button leads to the same composer as
        // the tab's own button.
        device.back().tap("searchButton").type("searchText", "zebra").tap("search");
        assertNotNull(device.find("emptyView"));
        device.tap("community_add_post");
        assertTrue(top(device) instanceof CreatePostFragment);
    }

    @Test
    public void j41APromotedHashtagOrATagLinkOpensItsPosts() throws Exception {
        // Both posts tagged #backstage must be listed for the picked entry, not just one of them.
        Device device = community("fan_anna").tap("hashButton").pick("hashList", 3);
        assertTrue(top(device) instanceof SearchFragment);
        assertNotNull(device.find("Sound check photos coming soon. #backstage"));
        assertNotNull(device.find("Backstage passes go out this Friday. #backstage"));

        // Back on the list, the #tour text inside a post acts as a tag link and opens the same
        // kind of search.
        device.back().tap("#tour");
        assertTrue(top(device) instanceof SearchFragment);
        assertNotNull(device.find("Tickets for the extra date are open. #tour"));
    }

    @Test
    public void j42AndJ43ANewPostShowsAndItsAuthorEditsIt() throws Exception {
        Device device = community("fan_anna").tap("community_add_post");
        // The send button stays disabled while the text is empty and turns on once text is typed.
        assertFalse(device.find("postTopic").isEnabled());
        device.type("detailView", "Meet at the north gate #meetup");
        assertTrue(device.find("postTopic").isEnabled());
        device.tap("postTopic").later(500);

        // The stored post keeps the full text and takes its tag from the hashtag without the #
        // sign; its author is u1, the guid fan_anna's answers are stored under in the feed tests.
        JSONObject post = newest(device);
        assertEquals("Meet at the north gate #meetup", post.getString("post_description"));
        assertEquals("meetup", post.getJSONArray("tags").getString(0));
        assertEquals("u1", post.getJSONObject("author").getString("guid"));
        assertNotNull(device.find("Meet at the north gate #meetup"));

        // Clicks the view with id 234 inside the author view, and settle() runs pending work
        // before the edit entry is tapped; the edit is then checked by the post's id in the store,
        // not through newest().
        device.find("authorView").findViewById(234).performClick();
        device.settle().tap("editPostText").type("detailView", "Meet at the south gate #meetup").tap("postTopic").later(500);
        assertEquals("Meet at the south gate #meetup", device.server.store.communityPosts.get(post.getString("post_id")).getString("post_description"));
    }

    @Test
    public void j42APhotoPostReachesTheServerWithItsPicture() throws Exception {
        Device device = community("fan_anna").tap("community_add_post").type("detailView", "Gate photo #tour");
        // answer() hands the image file back to the photo request, which makes this an image post.
        device.tap("attachButton").tap("Take Photo").answer(new File("src/main/res/drawable-xhdpi/ic_keyboard.png"));
        device.tap("postTopic").later(500);

        // The stored picture must be 104 pixels wide, and the store must hold the uploaded file
        // under the part of its URL after /files/.
        JSONObject post = newest(device);
        assertEquals("image", post.getString("post_type"));
        JSONObject image = post.getJSONObject("data").getJSONObject("image");
        assertEquals(104, image.getInt("width"));
        assertNotNull(device.server.store.file(image.getString("url").replaceFirst(".*/files/", "")));
        assertNotNull(device.find("Gate photo #tour"));
    }

    /** The composer refuses a video of 61 s or more; one just under is uploaded with its cover and posted. */
    @Test
    public void videosFromSixtyOneSecondsOnAreRefused() throws Exception {
        Device device = community("fan_anna");
        // Count before the attempt, so the refused video can be shown to have added nothing.
        int posts = device.server.store.communityPosts.size();
        // 61000 ms is a whole second over the limit, so tapping send shows the refusal message
        // instead of posting.
        device.tap("community_add_post").tap("attachButton").tap("Take Video").answer(video(61000)).tap("postTopic");
        assertNotNull(device.find("Videos can be up to 60 seconds long."));
        assertEquals(posts, device.server.store.communityPosts.size());

        // After dismissing with OK and going back, 60999 ms, one millisecond under 61 s, is
        // accepted; the stored data then holds an .mp4 video URL and a .png cover URL.
        device.tap("OK").back().tap("community_add_post").tap("attachButton").tap("Take Video").answer(video(60999));
        device.tap("postTopic").later(500);
        JSONObject data = newest(device).getJSONObject("data");
        assertTrue(data.getString("video").endsWith(".mp4"));
        assertTrue(data.getJSONObject("image").getString("url").endsWith(".png"));
    }

    /** A video file of this length: only the MP4 header the length is read from (ftyp, then moov with its mvhd; rate and matrix left 0). */
    private static File video(int millis) throws Exception {
        // The ftyp box takes 24 bytes (size, type, major brand, minor version 512, two compatible
        // brands in 8 bytes), and the moov box is its 8-byte header plus the 108-byte mvhd: 140
        // bytes in all.
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 8 + 108);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        // After mvhd's version and flags come creation and modification times, then timescale 1000
        // and the duration, so the length read back is millis / 1000 seconds (61000 gives 61 s);
        // the rest of the 108 bytes stays zero from allocate.
        mp4.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
        // A temp file, deleted when the JVM exits.
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), mp4.array());
        return file;
    }

    @Test
    public void j44APostOpensWithItsDetails() throws Exception {
        Device device = community("fan_anna").tap("Rain or shine, front row. #tour");
        assertTrue(top(device) instanceof CommunityDetailFragment);
        assertNotNull(device.find("Rain or shine, front row. #tour"));
    }

    /** The celebrity's reply on a post opens the post at that comment, past the 20 newer ones; a link opens its post. */
    @Test
    public void j44TheCelebrityReplyAndALinkOpenThePost() throws Exception {
        Device device = community("fan_anna");
        // Her comment goes in first and the 20 after it are newer, so opening at her reply must
        // reach past them.
        StandIn.as("star_mia", "POST", "front/community/comment", "{\"hub_id\":\"hub1\",\"post_id\":\"c123\",\"comment\":\"See you in the front row!\"}");
        for (int i = 1; i <= 20; i++) {
            StandIn.as("tom_fields", "POST", "front/community/comment",
                    "{\"hub_id\":\"hub1\",\"post_id\":\"c123\",\"comment\":\"Row " + i + "\",\"is_verified\":true}");
        }
        // The refresh brings in the reply notice; tapping it must open the detail showing her
        // comment.
        device.pull("feedRefreshLayout").tap("Mia replied");
        assertTrue(top(device) instanceof CommunityDetailFragment);
        assertNotNull(device.find("See you in the front row!"));

        // A deep link carrying hub_id and post_id as query parameters opens that post's detail
        // once the tab is reached again.
        device.launch("https://social-app.example/community/post/?hub_id=hub1&post_id=c105").tap("Rivers Crew");
        assertTrue(top(device) instanceof CommunityDetailFragment);
        assertNotNull(device.find("Best bridge Mia ever wrote. #newsingle"));
    }

    /** A celebrity gets no "+"; a fourth post within a minute needs the captcha. */
    @Test
    public void celebritiesGetNoCreateButtonAndFastPostersTheCaptcha() throws Exception {
        Device device = community("fan_anna");
        // Four posts in a row: the fourth is blocked, so the newest stored post is number 3 and
        // the captcha fragment is on top of the tab.
        for (int i = 1; i <= 4; i++) {
            device.tap("community_add_post").type("detailView", "Post number " + i).tap("postTopic").later(500);
        }
        assertEquals("Post number 3", newest(device).getString("post_description"));
        assertTrue(top(device) instanceof me.zensanex.activity.feed.CaptchaFragment);

        Device star = community("star_mia");
        // community() signs star_mia in on a second device, and find() returns null there because
        // the add button is absent.
        assertTrue(star.find("community_add_post") == null);
    }
}
