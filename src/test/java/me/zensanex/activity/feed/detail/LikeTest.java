/*
 * Tests reactions on a post's detail page. The like button toggles p15-1 between 2 and 3 reactions
 * and adds or removes u1 in liked_by on the server. A community post is liked with its own button.
 * A like on a post the server marks deleted is shown as before. An unjoined challenge refuses the
 * tap, and a double tap on the post likes it but never unlikes it. text is shared with
 * CommentsTest, and doubleTap sends raw touch events to the post's view.
 */
package me.zensanex.activity.feed.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.feed.view.FeedPostTextView;
import standin.Store;
import start.Device;

/** Like or unlike a post (the heart and a double tap), and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    @After
    public void close() {
        StandIn.close();
    }

    static String text(Device device, String id) {
        // The view under that id must be a TextView, or the cast throws.
        return ((TextView) device.find(id)).getText().toString();
    }

    static Device like(Device device, String button) {
        // Taps the button, then dismisses a Got It dialog if one appeared, so the test works
        // whether or not the app shows it; the device is returned for chaining.
        device.tap(button);
        if (device.find("Got It") != null) {
            device.tap("Got It");
        }
        return device;
    }

    @Test
    public void aFanLikesAndUnlikesAPostAndTheServerCountsHerOnce() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        JSONObject post = device.server.store.posts.get("p15-1");

        like(device, "likeButton");
        // The post starts at 2 likes, so one like makes 3 on screen and on the server, with u1 in
        // liked_by.
        assertEquals("3 reactions", text(device, "reactionCountView"));
        assertEquals(3, post.optInt("like_count"));
        assertTrue(Store.contains(post.optJSONArray("liked_by"), "u1"));

        like(device, "likeButton");
        // A second tap takes it back to 2 and removes u1, so she is counted at most once.
        assertEquals("2 reactions", text(device, "reactionCountView"));
        assertEquals(2, post.optInt("like_count"));
        assertFalse(Store.contains(post.optJSONArray("liked_by"), "u1"));
    }

    @Test
    public void aCommunityPostIsLikedThroughTheReactionEndpoint() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "c15-1");
        like(device, "socialLikeButton");
        // The community post starts at 1, so the like makes 2, and it is stored in communityPosts.
        assertEquals("2 reactions", text(device, "reactionCountView"));
        assertTrue(Store.contains(device.server.store.communityPosts.get("c15-1").optJSONArray("liked_by"), "u1"));
    }

    @Test
    public void aRefusedLikeIsPutBack() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        // The post is marked deleted only after the screen has opened, so the screen still offers
        // the like; the shown count falls back to 2 reactions.
        device.server.store.posts.get("p15-1").put("post_status", "deleted");
        like(device, "likeButton");
        assertEquals("2 reactions", text(device, "reactionCountView"));
    }

    @Test
    public void aChallengeNotJoinedAsksToJoinFirst() throws Exception {
        Device device = PostScreens.top(StandIn.signedIn("fan_anna", "password1"), "p15-2");
        device.tap("likeButton");
        assertNotNull(device.find("Join this challenge to react to its posts."));
        // The server's like_count for the challenge post stays at 0.
        assertEquals(0, device.server.store.posts.get("p15-2").optInt("like_count"));
    }

    @Test
    public void aDoubleTapLikesAnUnratedPostButNeverUnlikes() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        JSONObject post = device.server.store.posts.get("p15-1");
        doubleTap(device);
        if (device.find("Got It") != null) {
            device.tap("Got It");
        }
        // The first double tap likes the post, from 2 to 3.
        assertEquals(3, post.optInt("like_count"));
        doubleTap(device);
        // The second double tap leaves the server at 3 instead of unliking.
        assertEquals(3, post.optInt("like_count"));
        assertEquals("3 reactions", text(device, "reactionCountView"));
    }

    /** Two quick taps on the post, as a finger gives them. */
    private static void doubleTap(Device device) {
        View view = device.find("textView");
        // Walks up from textView to the enclosing FeedPostTextView that handles the gesture; the
        // loop assumes such an ancestor exists.
        while (!(view instanceof FeedPostTextView)) {
            view = (View) view.getParent();
        }
        long time = SystemClock.uptimeMillis();
        // Down, up, down, up at 0, 40, 80 and 120 ms, all at (20, 20), well within the platform's
        // double-tap timeout.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Each event shares the same down time, and each is recycled after use.
            MotionEvent event = MotionEvent.obtain(time, time + i * 40, actions[i], 20, 20, 0);
            view.onTouchEvent(event);
            event.recycle();
        }
        device.settle();
    }
}
