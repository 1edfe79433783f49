/*
 * Publishes two posts in one session, one scheduled and one saved as a draft. It checks that the
 * server gained exactly two posts, one with a later publish date and one with is_draft set.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;
import start.Device;

/** Schedule a post for a later date, and save one as a draft. */
@RunWith(RobolectricTestRunner.class)
public class SchedulePostTest {

    @Test
    public void aScheduledPostWaitsForItsDateAndADraftIsKeptUnpublished() throws Exception {
        Device device = Admin.composer("star_mia");
        // The post count before either publish; the final check expects two more.
        int posts = device.server.store.posts.size();
        device.type("postDescription", "See you next month");
        device.tap("schedule_button");
        device.tap("schedulePost");
        device.tap("saveButton");
        // Choosing schedulePost and saving confirms with a toast whose text comes from the string
        // resource.
        assertTrue(device.events().contains("toast: " + device.app().getString(me.zensanex.R.string.post_marked_as_scheduled)));
        device.tap("preview_button");
        device.tap("publishButton");
        JSONObject scheduled = Admin.lastPost(device);
        // The publish date must lie more than 20 days ahead, that is 20 * 24 * 3600 * 1000 = 1 728
        // 000 000 ms past the current time.
        assertTrue(Store.parseDate(scheduled.getString("publish_date")) > System.currentTimeMillis() + 20L * 24 * 3600 * 1000);
        assertFalse(scheduled.getBoolean("is_draft"));

        device.tap("New Post");
        device.type("postDescription", "Setlist ideas");
        device.tap("schedule_button");
        // draftText picks the draft choice on the same schedule screen, so this post must be
        // stored with is_draft true.
        device.tap("draftText");
        device.tap("preview_button");
        device.tap("publishButton");
        assertTrue(Admin.lastPost(device).getBoolean("is_draft"));
        assertEquals(posts + 2, device.server.store.posts.size());
    }
}
