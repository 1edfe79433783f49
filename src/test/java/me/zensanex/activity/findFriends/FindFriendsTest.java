/*
 * Checks the Zensanex Friends list on a new account's first Home. Both server accounts are listed.
 * The search for "fields" narrows the list to @tom_fields, and an unmatched phrase shows nobody.
 * Next leaves the list for the feed.
 */
package me.zensanex.activity.findFriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import me.zensanex.StandIn;
import start.Device;

/** Find friends on a new account's first Home: the server's accounts, the search, Next. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    @Test
    public void firstHomeOffersTheServersAccountsAndTheSearchFindsOne() throws Exception {
        Device device = StandIn.firstHome("fan_anna", "password1");
        assertNotNull(device.find("@manager_leo"));
        assertNotNull(device.find("@tom_fields"));
        device.tap("Zensanex Friends");
        device.tap("searchButton");
        device.type("searchText", "fields");
        assertNotNull(device.find("@tom_fields"));
        assertNull(device.find("@manager_leo"));
        device.type("searchText", "nobody here");
        assertNull(device.find("@tom_fields"));
        // Back closes the search before Next is tapped.
        device.back();
        device.tap("Next");
        assertNull(device.find("@tom_fields"));
        assertNotNull(device.find("feedListView"));
    }
}
