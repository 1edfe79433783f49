/*
 * Types a question and saves two answers on the answers screen. The composer's title must then
 * read Poll Post and the answer button must read Change Answers. A 64 x 48 camera picture is
 * attached before the preview, and the preview must show both answer texts.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Add two answers to a photo post, which makes it a poll, and preview the poll. */
@RunWith(RobolectricTestRunner.class)
public class PollPostTest {

    @Test
    public void twoAnswersMakeAPollThatThePreviewShows() throws Exception {
        Device device = Admin.composer("star_mia");
        device.type("postDescription", "Which show do you want?");
        device.tap("add_answer_button");
        device.type("Answer 1", "Acoustic set");
        device.type("Answer 2", "Full band");
        device.tap("saveButton");
        assertEquals("Poll Post", Admin.text(device, "titleView"));
        assertEquals("Change Answers", Admin.text(device, "add_answer_button"));

        Admin.photo(device, 64, 48);
        device.tap("preview_button");
        // The answers are looked up by their visible text in the preview's views.
        assertNotNull(device.find("Acoustic set"));
        assertNotNull(device.find("Full band"));
    }
}
