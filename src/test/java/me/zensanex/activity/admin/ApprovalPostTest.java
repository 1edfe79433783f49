/*
 * Drives one composer session for the super_sam account from typed text to publish. It checks
 * three things: the schedule button is absent, the publish button reads Send for Approval, and the
 * dialog shows the approval alert. The newest stored post must then be unapproved and carry author
 * user id u6.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** A superfan may only send a post for approval; it waits unpublished. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalPostTest {

    @Test
    public void aSuperfansPostWaitsForApproval() throws Exception {
        Device device = Admin.composer("super_sam");
        assertEquals(null, device.find("schedule_button"));
        device.type("postDescription", "Front row tonight!");
        device.tap("preview_button");
        assertEquals("Send for Approval", Admin.text(device, "publishButton"));
        device.tap("publishButton");
        // The expected text is read from the app's own string resource, so this check keeps
        // passing if that wording changes.
        assertEquals(device.app().getString(me.zensanex.R.string.post_approval_alert_text), Admin.text(device, "description"));
        // lastPost returns the last value met while iterating the server's posts, so this assumes
        // the publish added the newest entry.
        JSONObject post = Admin.lastPost(device);
        assertFalse(post.getBoolean("is_approved"));
        assertEquals("u6", post.getJSONObject("author").getString("user_id"));
    }
}
