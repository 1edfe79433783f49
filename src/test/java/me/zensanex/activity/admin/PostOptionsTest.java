/*
 * Fills the options pages in one pass and publishes, then checks what the server stored: the
 * searched location, the pin, the female audience filter, the push text and 150 coins. Because the
 * seeded post p1 is already pinned, publishing first raises a confirmation and stores nothing.
 * Only after OK is p1 unpinned and the new post stored. A second test checks that the pin switch
 * reveals the expiry calendar.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** The options pages: a place found by text search, pin (confirmed over the pinned post), audience filters with their count, push text and coins. */
@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest {

    @Test
    public void theOptionsSetLocationPinAudiencePushAndCoins() throws Exception {
        Device device = Admin.composer("star_mia");
        // The post count before publishing, so the later check can prove that the pin conflict
        // stored nothing.
        int posts = device.server.store.posts.size();
        Admin.option(device, 0);
        // The location page first lists nearby places before any search is made.
        assertTrue(device.find("Harbour Cafe") != null);
        device.tap("searchButton");
        device.type("searchText", "oslo opera");
        device.tap("search");
        device.tap("Oslo Opera House");
        device.tap("is_pinned_switch");
        // The expected audience counts are computed from the server's users instead of fixed
        // numbers. Members are users whose hubs include hub1, and women are the members whose
        // gender is female.
        int members = 0;
        int women = 0;
        for (org.json.JSONObject user : device.server.store.users.values()) {
            if (device.server.store.hubIds(user).contains("hub1")) {
                members++;
                women += "female".equals(user.optString("gender")) ? 1 : 0;
            }
        }
        assertEquals(String.valueOf(members), Admin.text(device, "totalCount"));
        // The Women filter narrows totalCount to the female members counted above.
        device.tap("Women");
        assertEquals(String.valueOf(women), Admin.text(device, "totalCount"));
        device.type("custom_notification_text", "Mia plays the Opera House tonight");
        device.type("admin_post_coin_input", "150");
        device.tap("saveButton");

        // The label shows the full address of the place picked from the search results, not only
        // its name.
        assertEquals("Oslo Opera House, Kirsten Flagstads plass 1, 0150 Oslo, Norway", Admin.text(device, "locationLabel"));
        assertEquals("150 coins", Admin.text(device, "premium_post_value"));
        device.type("postDescription", "Live from the Opera House");
        Admin.photo(device, 64, 48);
        device.tap("preview_button");
        device.tap("publishButton");
        // the seed's pinned post (p1) asks to be replaced: nothing is stored until the pin is confirmed
        assertEquals(posts, device.server.store.posts.size());
        assertEquals(device.app().getString(me.zensanex.R.string.pin_conflict_alert_message), Admin.text(device, "description"));
        device.tap("OK");
        // Confirming unpins the earlier pinned post p1, and the new post is stored with is_pinned
        // true.
        assertFalse(device.server.store.posts.get("p1").getBoolean("is_pinned"));
        org.json.JSONObject post = Admin.lastPost(device);
        assertEquals("Mia plays the Opera House tonight", post.getString("notify_message"));
        assertTrue(post.getBoolean("is_pinned"));
        assertEquals(150, post.getInt("coins"));
        // The audience choice is stored under publish_options.gender with female set to true.
        assertTrue(post.getJSONObject("publish_options").getJSONObject("gender").getBoolean("female"));
    }

    @Test
    public void thePinSwitchShowsTheExpiryCalendar() throws Exception {
        Device device = Admin.composer("star_mia");
        Admin.option(device, 1);
        device.tap("is_pinned_switch");
        assertTrue(device.find("calendarContainer") != null);
    }
}
