/*
 * Records a video by answering the camera request with a 4096-byte file, and checks that the
 * composer becomes a Video Post. After publishing, the stored video data must name an .mp4 stream
 * and a .png thumbnail.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import start.Device;

/** Compose, preview and publish a post with one video: the recorded video gets a thumbnail; both are uploaded and the post names them. */
@RunWith(RobolectricTestRunner.class)
public class VideoPostTest {

    @Test
    public void aRecordedVideoIsPostedWithItsThumbnail() throws Exception {
        Device device = Admin.composer("manager_leo");
        device.type("postDescription", "Warm-up");
        device.tap("attachButton");
        device.tap("Take Video");
        File video = File.createTempFile("camera", ".mp4");
        // Only the file's existence and .mp4 suffix matter to the later checks, which look at URL
        // endings.
        Files.write(video.toPath(), new byte[4096]);
        device.answer(video);
        assertEquals("Video Post", Admin.text(device, "titleView"));

        device.tap("preview_button");
        device.tap("publishButton");
        // The video's stream and thumbnail are stored as separate objects, each with its own url.
        JSONObject data = Admin.lastPost(device).getJSONObject("data").getJSONObject("video");
        assertTrue(data.getJSONObject("stream").getString("url").endsWith(".mp4"));
        assertTrue(data.getJSONObject("thumbnail").getString("url").endsWith(".png"));
    }
}
