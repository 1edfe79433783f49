/*
 * Feeds constructAndCheckPost one faulty composer state after another and reads each refusal
 * dialog. The states are an empty post, a text post with coins, a poll without an image, and
 * finally a poll with an image that still has the earlier coins.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Rule: the preview checks of constructAndCheckPost. */
@RunWith(RobolectricTestRunner.class)
public class PreviewChecksTest {

    /** constructAndCheckPost: text or an image is needed; coins only on a media post; a poll needs an image and no coins. */
    @Test
    public void thePreviewChecksThePost() throws Exception {
        Device device = Admin.composer("star_mia");
        device.tap("preview_button");
        assertEquals("You must add an image.", Admin.text(device, "description"));
        device.tap("OK");

        Admin.option(device, 4);
        device.type("admin_post_coin_input", "30");
        // The 30 coins saved here stay on the post for every later step, which is why the last
        // preview is still refused as premium.
        device.tap("saveButton");
        device.type("postDescription", "Premium words");
        device.tap("preview_button");
        assertEquals("This post can't be a premium post.", Admin.text(device, "description"));
        device.tap("OK");

        device.tap("add_answer_button");
        device.type("Answer 1", "Yes");
        device.type("Answer 2", "No");
        device.tap("saveButton");
        device.tap("preview_button");
        // The poll has two answers and still no picture, so the image check comes first.
        assertEquals("You must add an image.", Admin.text(device, "description"));
        device.tap("OK");

        Admin.photo(device, 64, 48);
        device.tap("preview_button");
        // The image is present now, so the only remaining error is the coins, which a poll may not
        // carry.
        assertEquals("This post can't be a premium post.", Admin.text(device, "description"));
    }
}
