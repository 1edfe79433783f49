/*
 * Tests the comments on the detail page of post p15-1, mostly signed in as fan_anna. They cover
 * paging of top comments and replies, the mention suggestions, text and photo comments, and the
 * server's comments, counts and notifications. They also cover live arrival of another user's
 * comment, replies to replies, editing, deleting, reporting and a manager's delete. Last come the
 * refusals for an unjoined challenge and blank text, and the captcha that holds back the fourth
 * comment sent quickly. Every check reads either the screen or the server's store, and touch
 * solves the captcha by reading CaptchaView's private grid through reflection.
 */
package me.zensanex.activity.feed.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import me.zensanex.activity.views.captcha.CaptchaView;
import me.zensanex.activity.views.captcha.FieldType;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexPostSuggestedUser;
import start.Device;

/** Read, write, reply to, edit, delete and report comments; the captcha. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * JUnit runs this after every test, even a failed one, so whatever StandIn opened for the test
     * is closed before the next one.
     */
    @After
    public void close() {
        StandIn.close();
    }

    @Test
    public void commentsComeTwentyAPageAndRepliesPerComment() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        FeedDetailFragment detail = PostScreens.detail(device);
        // The first page holds 20 top comments, starting at Comment 3; the two older ones come
        // with Load previous comments, making 22.
        assertEquals(20, detail.dataSource.getAdapter().getFirstLevelList().size());
        assertEquals("Comment 3: Play the new single first", detail.dataSource.getAdapter().getFirstLevelList().get(0).getText());

        device.tap("Load previous comments");
        assertEquals(22, detail.dataSource.getAdapter().getFirstLevelList().size());
        assertNotNull(device.find("Comment 1: Open with Riverside!"));

        // Index 21 is the last of the 22, a comment that shows 1 of its replies.
        ZensanexPostComment busy = detail.dataSource.getAdapter().getFirstLevelList().get(21);
        assertEquals(1, busy.getChilds().size());
        PostScreens.show(device, "Load more replies").tap("Load more replies");
        // busy was fetched before the tap, so the growth from 1 to 3 shows the replies were added
        // to that same comment object.
        assertEquals(3, busy.getChilds().size());
    }

    @Test
    public void aCommentReachesTheServerTheAuthorAndTheScreen() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        device.keys("commentText", "Open with @st");
        // Typing the partial mention @st must put star_mia first in the suggestions popup.
        assertEquals("star_mia", ((ZensanexPostSuggestedUser) PostScreens.detail(device).suggestionsPopup.getListView().getAdapter().getItem(0)).getUsername());
        device.type("commentText", "Open with Riverside! #tour");
        device.tap("sendButton");

        JSONObject comment = PostScreens.comment(device, "Open with Riverside! #tour");
        assertEquals("u1", comment.optString("author_id"));
        // The post had 26 comments, so the new one makes 27, and its author u2 gets a
        // new_post_comment notification.
        assertEquals(27, device.server.store.posts.get("p15-1").optInt("comment_count"));
        assertEquals("new_post_comment", device.server.store.notifications.get("u2").get(0).getJSONObject("params").optString("type"));
        // After sending, the input is empty; back at list position 0, the count view reads 27
        // comments.
        assertEquals("", LikeTest.text(device, "commentText"));
        assertEquals("27 comments", LikeTest.text(device.scroll("listView", 0), "commentCountView"));
    }

    @Test
    public void aCommentWithAPhotoIsUploadedFirst() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        device.media(new java.io.File("src/main/res/drawable-xhdpi/ic_keyboard.png"));
        device.tap("cameraButton").pick("gridView", 1).tap("Add");
        device.type("commentText", "Our rehearsal room");
        device.tap("sendButton");

        JSONObject picture = PostScreens.comment(device, "Our rehearsal room").getJSONObject("media").getJSONObject("picture");
        // The picture URL lies under the test server's /files/ path, so the image was uploaded and
        // stored with the comment, and the recorded width is 104.
        assertTrue(picture.getString("url").startsWith(device.server.base() + "/files/"));
        assertEquals(104, picture.getInt("width"));
    }

    @Test
    public void aNewCommentReachesAnotherViewerLive() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        // tom_fields posts straight to the server's comment endpoint, so this device's screen did
        // not send the comment itself.
        StandIn.as("tom_fields", "POST", "front/v1.13/comment", "{\"hub_id\":\"hub1\",\"post_id\":\"p15-1\",\"comment\":\"Open with Blue Hour\"}");
        // Waits at most 25 rounds of 200 ms, about five seconds, for the top list to grow past 20;
        // settle each round lets the main thread handle the incoming event.
        for (int i = 0; i < 25 && PostScreens.detail(device.settle()).dataSource.getAdapter().getFirstLevelList().size() < 21; i++) {
            Thread.sleep(200);
        }
        assertNotNull(PostScreens.show(device, "Open with Blue Hour").find("Open with Blue Hour"));
    }

    @Test
    public void aReplyToAReplyIsFiledUnderItsTopComment() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        PostScreens.show(device, "tom_fields Agreed!").longPress("tom_fields Agreed!").tap("Reply");
        device.type("commentText", "Same here");
        device.tap("sendButton");

        JSONObject reply = PostScreens.comment(device, "Same here");
        // The reply to a reply is filed under the top comment cm15-22, not under the reply that
        // was long-pressed.
        assertEquals("cm15-22", reply.optString("parent_id"));
        assertEquals("fan_anna", reply.optString("reply_to_user"));
        assertEquals("new_post_comment", device.server.store.notifications.get("u2").get(0).getJSONObject("params").optString("type"));
    }

    @Test
    public void iEditMyComment() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        PostScreens.show(device, "Comment 21: my own comment").longPress("Comment 21: my own comment").tap("Edit");
        device.type("commentText", "Comment 21: edited");
        device.tap("sendButton");
        // The server's copy now holds the edited text, and the list shows it after scrolling.
        assertEquals("Comment 21: edited", PostScreens.comment(device, "Comment 21: edited").optString("text"));
        assertNotNull(PostScreens.show(device, "Comment 21: edited").find("Comment 21: edited"));
    }

    @Test
    public void iDeleteMyCommentAndReportAnother() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        PostScreens.show(device, "Comment 21: my own comment").longPress("Comment 21: my own comment").tap("Delete");
        // Deleting sets is_removed while the server keeps the comment, since comment still finds
        // it, and the row leaves the screen.
        assertTrue(PostScreens.comment(device, "Comment 21: my own comment").optBoolean("is_removed"));
        assertNull(device.find("Comment 21: my own comment"));

        PostScreens.show(device, "Comment 20: Front row again!").longPress("Comment 20: Front row again!");
        // On someone else's comment the menu has no Delete, only the report item labelled Ban
        // User.
        assertNull(device.find("Delete"));
        device.tap("Ban User");
        assertNotNull(device.find("Thanks for your report. We'll review this post."));
        // The report records u1 in reported_by and leaves the comment unremoved.
        assertEquals("u1", PostScreens.comment(device, "Comment 20: Front row again!").optJSONArray("reported_by").optString(0));
        assertFalse(PostScreens.comment(device, "Comment 20: Front row again!").optBoolean("is_removed"));
    }

    @Test
    public void theHubsManagerDeletesAnyonesComment() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("manager_leo", "password1"), "p15-1");
        PostScreens.show(device, "Comment 4: Front row again!").longPress("Comment 4: Front row again!").tap("Delete");
        // The hub's manager can delete another user's comment through the same menu.
        assertTrue(PostScreens.comment(device, "Comment 4: Front row again!").optBoolean("is_removed"));
    }

    @Test
    public void aCommentNeedsTextAndAJoinedChallengeAndTheFourthInAMinuteTheCaptcha() throws Exception {
        // a challenge not joined does not open for comments
        Device device = PostScreens.top(StandIn.signedIn("fan_anna", "password1"), "p15-2").tap("Listen to one album a day for ten days.");
        // The join prompt shows and no detail fragment opens.
        assertNotNull(device.find("You need to join this challenge first."));
        assertNull(PostScreens.detail(device));
        device.tap("OK");

        PostScreens.open(device, "p15-1");
        device.type("commentText", "   ");
        device.tap("sendButton");
        // Text of spaces only is not sent, so the count stays at the seeded 26.
        assertEquals(26, device.server.store.posts.get("p15-1").optInt("comment_count"));

        for (String text : new String[]{"One", "Two", "Three", "Four"}) {
            device.type("commentText", text);
            device.tap("sendButton");
        }
        // Three quick comments go through; the fourth is held for the captcha and is not yet on
        // the server.
        assertNull(PostScreens.comment(device, "Four"));
        // an empty cell touched blocks the puzzle until it is reloaded
        touch(device, FieldType.EMPTY, 1);
        // Even after up to 16 filled cells are touched, the blocked puzzle keeps the comment back.
        touch(device, FieldType.FILLED, 16);
        assertNull(PostScreens.comment(device, "Four"));
        device.tap("reloadButton");
        // The reloaded puzzle is solved by touching its filled cells, up to all 16 of the 4 by 4
        // grid, which sends Four.
        touch(device, FieldType.FILLED, 16);
        assertNotNull(PostScreens.comment(device, "Four"));
        // 26 seeded plus One, Two, Three and Four makes 30.
        assertEquals(30, device.server.store.posts.get("p15-1").optInt("comment_count"));
    }

    @Test
    public void aPhotoCommentStoppedByTheCaptchaIsSentWithItsPhoto() throws Exception {
        Device device = PostScreens.open(StandIn.signedIn("fan_anna", "password1"), "p15-1");
        for (String text : new String[]{"One", "Two", "Three"}) {
            device.type("commentText", text);
            device.tap("sendButton");
        }
        device.media(new java.io.File("src/main/res/drawable-xhdpi/ic_keyboard.png"));
        device.tap("cameraButton").pick("gridView", 1).tap("Add");
        device.type("commentText", "Four");
        device.tap("sendButton");
        assertNull(PostScreens.comment(device, "Four"));
        touch(device, FieldType.FILLED, 16);
        // Once solved, the held comment goes out with its photo, still 104 wide.
        assertEquals(104, PostScreens.comment(device, "Four").getJSONObject("media").getJSONObject("picture").getInt("width"));
    }

    /** Touches the shown captcha's cells of a kind, at most the given number, as a finger does. */
    private static void touch(Device device, FieldType kind, int most) throws Exception {
        View captcha = device.find("captchaView");
        // createBitmap throws for a zero width or height, so the captcha must already be laid out
        // on screen; the view is drawn once before its fields are read.
        captcha.draw(new Canvas(Bitmap.createBitmap(captcha.getWidth(), captcha.getHeight(), Bitmap.Config.ARGB_8888)));
        // map and SIZE are private to CaptchaView, so they are read by reflection; renaming either
        // field breaks this helper.
        Field mapField = CaptchaView.class.getDeclaredField("map");
        mapField.setAccessible(true);
        int[][] map = (int[][]) mapField.get(captcha);
        Field sizeField = CaptchaView.class.getDeclaredField("SIZE");
        sizeField.setAccessible(true);
        // Reading SIZE as a Number works whether the field is an int or a float.
        float size = ((Number) sizeField.get(captcha)).floatValue();
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // most is decremented only for cells of the wanted kind, so at most that many are
                // touched; passing 16 touches every matching cell.
                if (map[row][column] == kind.getValue() && most-- > 0) {
                    long now = SystemClock.uptimeMillis();
                    captcha.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                            (row + 0.5f) * size, (column + 0.5f) * size, 0));
                }
            }
        }
        // settle lets the app act on the touches, such as sending the held comment.
        device.settle();
    }
}
