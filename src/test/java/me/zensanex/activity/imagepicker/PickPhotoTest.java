package me.zensanex.activity.imagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import me.zensanex.StandIn;
import standin.Store;
import start.Device;

/** A picture from the device's gallery, picked in the in-app grid, goes through the editor and is uploaded as the profile photo. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    @Test
    public void aPictureFromTheGalleryBecomesMyProfilePhoto() throws Exception {
        File older = new File("src/main/res/drawable-xhdpi/ic_keyboard.png");
        File newer = new File("src/main/res/drawable-xhdpi/ic_feed_title_challenge.png");
        Device device = StandIn.signedIn("fan_anna", "password1");
        device.tap("Profile").tap("okButton").tap("profile_settings_button");
        device.media(older).media(newer);

        device.tap("settingsProfilePhotoBut").tap("Choose from Library");
        // the camera cell, then the pictures newest first
        assertEquals(3, ((GridView) device.find("gridView")).getAdapter().getCount());
        device.pick("gridView", 1).tap("Add").tap("Save");

        String url = device.server.store.userByName("fan_anna").getJSONObject("profile_image").getString("url");
        // the newer picture (112x32), as the editor handed it back
        assertArrayEquals(new int[]{112, 32}, Store.size(device.server.store.file(url.substring(url.lastIndexOf('/') + 1))));
    }
}
