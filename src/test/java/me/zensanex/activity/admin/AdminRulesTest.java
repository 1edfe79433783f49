package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;
import start.Device;

/** The rules the admin jobs rest on: the preview checks, poll and trivia checks, push and coin limits, the pin conflict. */
@RunWith(RobolectricTestRunner.class)
public class AdminRulesTest {

    /** constructAndCheckPost: text or an image is needed; coins only on a media post; a poll needs an image and no coins. */
    @Test
    public void thePreviewChecksThePost() throws Exception {
        Device device = Admin.composer("star_mia");
        device.tap("preview_button");
        assertEquals("You must add an image.", Admin.text(device, "description"));
        device.tap("OK");

        option(device, 4);
        device.type("admin_post_coin_input", "30");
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
        assertEquals("You must add an image.", Admin.text(device, "description"));
        device.tap("OK");

        Admin.photo(device, 64, 48);
        device.tap("preview_button");
        assertEquals("This post can't be a premium post.", Admin.text(device, "description"));
    }

    /** A poll needs two answers; a trivia needs both a countdown and a correct answer. */
    @Test
    public void pollAndTriviaNeedTheirParts() throws Exception {
        Device device = Admin.composer("star_mia");
        device.tap("add_answer_button");
        assertFalse(device.find("saveButton").isEnabled());
        device.type("Answer 1", "Red");
        device.tap("saveButton");
        assertNotNull(device.find("poll_answers_container"));

        device.type("Answer 2", "Blue");
        device.tap("add_timer_button");
        device.tap("OK");
        device.tap("saveButton");
        assertEquals("You must add a timer and select the correct answer.", Admin.text(device, "description"));
        device.tap("OK");

        device.tap("set_answer_button");
        device.tap("CheckBox:1");
        device.tap("saveButton");
        assertEquals("Trivia Post", Admin.text(device, "titleView"));
    }

    /** The push text stops at 140 characters; coins are clamped to 2 000 000 000 and text that is no number is refused. */
    @Test
    public void pushTextAndCoinsHaveLimits() throws Exception {
        Device device = Admin.composer("star_mia");
        option(device, 3);
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 150) {
            longText.append("Tonight! ");
        }
        device.type("custom_notification_text", longText.toString());
        assertEquals(140, ((EditText) device.find("custom_notification_text")).getText().length());
        assertEquals("140/140", Admin.text(device, "push_length_counter"));

        device.type("admin_post_coin_input", "2100000000");
        assertEquals("2000000000", Admin.text(device, "admin_post_coin_input"));
        device.type("admin_post_coin_input", "12x");
        assertTrue(device.events().contains("toast: Invalid number of coins"));
    }

    /** Pinning while another post is pinned answers error 10; confirming resends and moves the pin. */
    @Test
    public void aPinConflictIsConfirmedAndResent() throws Exception {
        Device device = Admin.composer("star_mia");
        JSONObject pinned = new JSONObject().put("post_id", "p1").put("hub_id", "hub1").put("post_type", "text")
                .put("post_description", "Tour dates").put("is_pinned", true).put("publish_date", Store.now());
        device.server.store.posts.put("p1", pinned);

        option(device, 1);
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

    /** Opens an options page from the composer's tab strip: 0 location, 1 pin, 2 audience, 3 push, 4 premium. */
    private static void option(Device device, int index) {
        ((ViewGroup) device.find("admin_controls_container")).getChildAt(index).performClick();
        device.settle();
    }
}
