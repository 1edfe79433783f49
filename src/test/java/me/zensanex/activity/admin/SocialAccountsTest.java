/*
 * Links Facebook for user u2 through two web steps, the second loading the server's allow URL,
 * after which the server's social_networks data holds a social_guid. The first test picks a page,
 * adds a delay, publishes and checks the post's social entry. It then unlinks from a new post's
 * settings and checks that the guid is gone. The second test appends fourteen pages, scrolls to
 * the list's end and ticks the last shown checkbox.
 */
package me.zensanex.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;

/** Link Facebook through the web page, choose a page and a delay for auto-sharing, then unlink. */
@RunWith(RobolectricTestRunner.class)
public class SocialAccountsTest {

    @Test
    public void aLinkedFacebookPageSharesThePostAndCanBeUnlinked() throws Exception {
        Device device = Admin.composer("star_mia");
        device.type("postDescription", "Soundcheck done");
        device.tap("preview_button");
        device.tap("facebookButton");
        device.web(null);
        device.web(device.server.base() + "/api/v1.13/social_network/register/u2/allow?sn=facebook");
        // The final check reads this same object, so unlinking must change it in place for has to
        // return false.
        JSONObject facebook = device.server.store.data.getJSONObject("social_networks").getJSONObject("u2").getJSONObject("facebook");
        assertTrue(facebook.has("social_guid"));

        device.tap("Mia Rivers Official");
        device.tap("saveButton");
        device.tap("socialSettingsButton");
        device.tap("Set Time Delay");
        // One tap on the increase button must give a delay that the post stores as time_shift 360.
        device.tap("admin_minutes_increase");
        device.tap("saveButton");
        device.tap("saveButton");
        device.tap("publishButton");
        JSONObject social = Admin.lastPost(device).getJSONArray("social").getJSONObject(0);
        assertEquals(facebook.getString("social_guid"), social.getString("social_guid"));
        assertEquals(360, social.getInt("time_shift"));
        // Page 7001 is the page that was ticked.
        assertEquals("7001", social.getJSONObject("data").getJSONArray("publish").getJSONObject(0).getString("id"));

        device.tap("New Post");
        device.type("postDescription", "Next one");
        device.tap("preview_button");
        device.tap("socialSettingsButton");
        device.tap("Facebook");
        device.tap("Delete");
        device.tap("Yes");
        assertFalse(facebook.has("social_guid"));
    }

    @Test
    public void aPageFarDownTheListIsChosenByItsCheckBox() throws Exception {
        Device device = Admin.composer("star_mia");
        JSONArray pages = device.server.store.data.getJSONObject("social_networks").getJSONObject("u2").getJSONObject("facebook").getJSONArray("pages");
        // Appends pages with ids 7010 to 7023, named Page 10 to Page 23, so the list grows by
        // fourteen rows.
        for (int i = 10; i < 24; i++) {
            pages.put(new JSONObject().put("id", "70" + i).put("name", "Page " + i));
        }
        device.type("postDescription", "Soundcheck done");
        device.tap("preview_button");
        device.tap("facebookButton");
        device.web(null);
        device.web(device.server.base() + "/api/v1.13/social_network/register/u2/allow?sn=facebook");

        // a finger scrolls to the end: the rows coming in are those that went out at the top
        ListView list = (ListView) device.find("accountsList");
        // Four scrolls of half the list's height move it by twice its height in all; settle then
        // lets the rows that came in be bound.
        for (int i = 0; i < 4; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        device.settle();
        // Counts up from CheckBox:1 until one is missing, so last ends as the highest-numbered
        // checkbox now shown.
        int last = 0;
        while (device.find("CheckBox:" + (last + 1)) != null) {
            last++;
        }
        device.tap("CheckBox:" + last);
        device.tap("saveButton");
        device.tap("publishButton");
        // The ticked box must map to the final page, 7023, so the checkbox has to follow the page
        // its row now shows rather than the row that scrolled out.
        assertEquals("7023", Admin.lastPost(device).getJSONArray("social").getJSONObject(0).getJSONObject("data").getJSONArray("publish").getJSONObject(0).getString("id"));
    }
}
