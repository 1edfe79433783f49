package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Rule: a pin conflict (error 10) is confirmed and resent (J80). */
@RunWith(RobolectricTestRunner.class)
public class PinConflictTest {

    /** Pinning while another post (the seed's p1) is pinned answers error 10; confirming resends and moves the pin. */
    @Test
    public void aPinConflictIsConfirmedAndResent() throws Exception {
        Device device = Admin.composer("star_mia");
        JSONObject pinned = device.server.store.posts.get("p1");
        assertTrue(pinned.getBoolean("is_pinned"));
        int posts = device.server.store.posts.size();

        Admin.option(device, 1);
        device.tap("is_pinned_switch");
        device.tap("saveButton");
        device.type("postDescription", "New tour dates");
        device.tap("preview_button");
        device.tap("publishButton");
        assertEquals(posts, device.server.store.posts.size());
        assertEquals(device.app().getString(me.zensanex.R.string.pin_conflict_alert_message), Admin.text(device, "description"));

        device.tap(device.app().getString(me.zensanex.R.string.ok));
        assertEquals(posts + 1, device.server.store.posts.size());
        assertTrue(Admin.lastPost(device).getBoolean("is_pinned"));
        assertFalse(pinned.getBoolean("is_pinned"));
    }
}
