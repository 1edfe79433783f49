package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** J76: compose an official post with text and a camera photo that the editor hands back, and preview it. */
@RunWith(RobolectricTestRunner.class)
public class ComposePostTest {

    @Test
    public void aCelebrityComposesAPhotoPostAndPreviewsIt() throws Exception {
        Device device = Admin.composer("star_mia");
        int posts = device.server.store.posts.size();
        device.type("postDescription", "Tonight in Oslo!");
        Admin.photo(device, 64, 48);
        assertEquals("Photo Post", Admin.text(device, "titleView"));

        device.tap("preview_button");
        assertEquals("Tonight in Oslo!", Admin.text(device, "textView"));
        assertNotNull(device.find("mosaicView"));
        assertNotNull(device.find("publishButton"));
        assertEquals(posts, device.server.store.posts.size());
    }
}
