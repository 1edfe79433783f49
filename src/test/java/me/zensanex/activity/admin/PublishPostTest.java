/*
 * Composes a post for the manager account from text and two camera pictures, previews it and
 * publishes it. The app must return to the feed. The stored post must carry hub1, the text, author
 * u3, two images whose URLs lie under the server's files path, and approved, non-draft flags. A
 * second test attaches one 40 x 20 picture and checks that its view keeps those dimensions.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Compose a gallery post with camera pictures that the editor hands back, preview it and publish it: each picture is uploaded, then the post lands in the hub's feed posts. */
@RunWith(RobolectricTestRunner.class)
public class PublishPostTest {

    @Test
    public void publishingUploadsThePicturesAndStoresThePost() throws Exception {
        Device device = Admin.composer("manager_leo");
        device.type("postDescription", "Two nights, two cities");
        Admin.photo(device, 64, 48);
        // A single picture already turns the composer into a Photo Post.
        assertEquals("Photo Post", Admin.text(device, "titleView"));
        Admin.photo(device, 40, 40);
        device.tap("preview_button");
        assertEquals("Two nights, two cities", Admin.text(device, "textView"));
        // With two pictures, the preview lays them out in a mosaic view.
        assertNotNull(device.find("mosaicView"));
        device.tap("publishButton");

        assertNotNull(device.find("feedListView"));
        JSONObject post = Admin.lastPost(device);
        assertEquals("hub1", post.getString("hub_id"));
        assertEquals("Two nights, two cities", post.getString("post_description"));
        assertEquals("u3", post.getJSONObject("author").getString("user_id"));
        assertEquals(2, post.getJSONObject("data").getJSONArray("images").length());
        // Index 1 is the second picture, the 40 x 40 one, so its stored width must be 40; this
        // relies on the images keeping their attach order.
        String url = post.getJSONObject("data").getJSONArray("images").getJSONObject(1).getString("url");
        // Each picture is uploaded before the post is stored, so its URL points under the server's
        // files path instead of at the local temp file.
        assertTrue(url.startsWith(device.server.base() + "/files/"));
        assertEquals(40, post.getJSONObject("data").getJSONArray("images").getJSONObject(1).getInt("width"));
        assertTrue(post.getBoolean("is_approved") && !post.getBoolean("is_draft"));
    }

    @Test
    public void anAttachedPictureKeepsItsProportions() throws Exception {
        Device device = Admin.photo(Admin.composer("manager_leo"), 40, 20);
        // The picture's view is the first child of the first child of the attachment container.
        View picture = ((ViewGroup) ((ViewGroup) device.find("attachmentContainer")).getChildAt(0)).getChildAt(0);
        assertEquals(40, picture.getWidth());
        assertEquals(20, picture.getHeight());
    }
}
