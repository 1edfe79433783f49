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

/** Rule: a pin conflict (error 10) is confirmed and resent (J80). */
@RunWith(RobolectricTestRunner.class)
public class PinConflictTest {

    /** Pinning while another post is pinned answers error 10; confirming resends and moves the pin. */
    @Test
    public void aPinConflictIsConfirmedAndResent() throws Exception {
        Device device = Admin.composer("star_mia");
        JSONObject pinned = new JSONObject().put("post_id", "p1").put("hub_id", "hub1").put("post_type", "text")
                .put("post_description", "Tour dates").put("is_pinned", true).put("publish_date", Store.now());
        device.server.store.posts.put("p1", pinned);

        Admin.option(device, 1);
        device.tap("is_pinned_switch");
        device.tap("saveButton");
        device.type("postDescription", "New tour dates");
        device.tap("preview_button");
        device.tap("publishButton");
        assertEquals(1, device.server.store.posts.size());
        assertEquals(device.app().getString(me.zensanex.R.string.pin_conflict_alert_message), Admin.text(device, "description"));

        device.tap(device.app().getString(me.zensanex.R.string.ok));
        assertEquals(2, device.server.store.posts.size());
        assertTrue(Admin.lastPost(device).getBoolean("is_pinned"));
        assertFalse(pinned.getBoolean("is_pinned"));
    }
}
