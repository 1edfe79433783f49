/*
 * Exercises the Profile tab and the screens it leads to, each test starting from a fresh device
 * signed in through profileTab, with the server's store read or changed directly to set up and
 * check state. The helpers profileTab and text are shared with SettingsTest, and StandIn.close
 * runs after every test.
 */
package me.zensanex.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.zensanex.StandIn;
import start.Device;

/** Profiles, followers and following, the activity history, badges, follow. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @After
    public void close() {
        StandIn.close();
    }

    /** Signs in (on a device whose server is set up) and opens the Profile tab. */
    static Device profileTab(Device device, String username) {
        // Returns the device after the tap, so callers can chain further taps.
        return StandIn.signedIn(device, username, "password1").tap("Profile");
    }

    static String text(Device device, String id) {
        View view = device.find(id);
        // Fails with the id in the message rather than a NullPointerException on the cast when no
        // view matches.
        assertNotNull("nothing shown is called " + id, view);
        return ((TextView) view).getText().toString();
    }

    /** My own profile, then another user's through an @username link; hers is private. */
    @Test
    public void ownProfileThenAPrivateOneThroughAnAtLink() throws Exception {
        Device device = StandIn.device();
        // The bio is changed in the store before signing in, so the profile renders the @ link
        // tapped below.
        device.server.store.userByName("fan_anna").put("bio", "Say hi to @quiet_kim");
        profileTab(device, "fan_anna");
        assertEquals("Anna Berg", text(device, "name"));
        assertEquals("@fan_anna", text(device, "username"));
        assertEquals("120", text(device, "profile_coins_number"));
        assertEquals("1", text(device, "profile_following_number"));
        assertNotNull(device.find("profile_settings_button"));

        device.tap("@quiet_kim");
        assertEquals("@quiet_kim", text(device, "username"));
        assertNotNull(device.find("profile_follow_button"));
        assertNull(device.find("profile_settings_button"));
        // For this profile the activity tab shows the empty view and no list.
        device.tap("activity_button");
        assertNotNull(device.find("emptyView"));
        assertNull(device.find("profile_activity_list_view"));
    }

    /** Followers, a follower's profile; following, a celebrity's profile in its own layout. */
    @Test
    public void followersAndFollowingOpenProfiles() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna");
        device.tap("followers_button");
        assertEquals("Followers", text(device, "friendsTitle"));
        device.tap("Tom Fields");
        assertEquals("@tom_fields", text(device, "username"));
        assertEquals("Follows you", text(device, "status"));
        // Two Backs leave the follower's profile and the followers list to return to my profile.
        device.back().back();

        device.tap("following_button");
        assertEquals("@star_mia", text(device, "userName"));
        device.tap("Mia Rivers");
        // The celebrity layout shows the name under fullUserName, not username.
        assertEquals("Mia Rivers", text(device, "fullUserName"));
        assertEquals("2", text(device, "profile_followers_number"));
        assertEquals("Following", text(device, "profile_follow_button_text"));
    }

    /** Pulling my empty followers list down shows a follower who came since. */
    @Test
    public void pullingTheFollowersListShowsANewFollower() throws Exception {
        Device device = profileTab(StandIn.device(), "manager_leo");
        device.tap("followers_button");
        assertNotNull(device.find("emptyView"));
        // The new follower is added to the store after the list has loaded empty, so only the pull
        // can show it.
        device.server.store.userByName("tom_fields").getJSONArray("following_ids").put("u3");
        device.pull("refreshLayout");
        assertEquals("Tom Fields", text(device, "friendsName"));
    }

    /** A reload of my following list that fails offline shows the list again and the error; a pull once online reloads it. */
    @Test
    public void aFailedLoadOfTheFollowingListShowsTheError() throws Exception {
        Device device = profileTab(StandIn.device(), "manager_leo");
        device.tap("following_button").tap("findFriends");
        // Going offline before Back makes the reload on returning fail.
        device.network(false).tap("backButton");
        // An alpha of exactly 1 checks that the list is shown at full opacity after the failure.
        assertEquals(1f, device.find("listView").getAlpha(), 0f);
        // device.tree() is the failure message, so a missing view prints what was on screen.
        assertNotNull(device.tree(), device.find("No internet connection. Check your network and try again."));
        // The store now gives the account one followed user, so the pull once online has a row to
        // show.
        device.server.store.userByName("manager_leo").put("following_ids", new JSONArray().put("u1"));
        device.tap("OK").network(true).pull("refreshLayout");
        assertEquals(device.tree(), "Anna Berg", text(device, "friendsName"));
    }

    /** An action lands in my activity history, and its row opens what it was about. */
    @Test
    public void activityHistoryListsAFollowAndOpensTheProfile() throws Exception {
        // The OK tap dismisses a dialog shown on this account's profile before the test can go on.
        Device device = profileTab(StandIn.device(), "fan_anna").tap("OK");
        device.tap("followers_button").tap("Tom Fields").tap("profile_follow_button");
        device.back().back();
        device.tap("activity_button");
        assertEquals("You followed Tom Fields", text(device, "profileActivityText"));
        // The last activity the store recorded for u1 must name u4 as the friend, so the follow
        // reached the server.
        List<JSONObject> recorded = device.server.store.activities("u1");
        assertEquals("u4", recorded.get(recorded.size() - 1).optString("friend_id"));
        device.tap("You followed Tom Fields");
        assertEquals("@tom_fields", text(device, "username"));
    }

    /** A hub's badges, earned and locked, the info popup; the join popup for a hub I have not joined. */
    @Test
    public void badgesOfAHubAndTheJoinPopup() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna");
        // Scrolling the list to position 1 brings the hub row into view before it is tapped.
        device.tap("followers_button").tap("Tom Fields").scroll("profile_list_view", 1);
        device.tap("Mia Rivers");
        assertEquals(2, ((AdapterView<?>) device.find("earnedBadges")).getCount());
        assertEquals(1, ((AdapterView<?>) device.find("lockedBadges")).getCount());
        // Picking the second earned badge opens its info popup.
        device.pick("earnedBadges", 1);
        assertEquals("Chatterbox", text(device, "captionView"));
        device.tap("achieveInfoBackButton").back();

        device.scroll("profile_list_view", 2).tap("Nova Lane").tap("myBadgesHubImage");
        // u1 has not joined hub3 before Join and has after it, so the popup's button joins on the
        // server.
        assertFalse(device.server.store.hubIds(device.server.store.user("u1")).contains("hub3"));
        device.tap("Join");
        assertTrue(device.server.store.hubIds(device.server.store.user("u1")).contains("hub3"));
    }

    /** Follow and unfollow; both profiles' counts change on the server and on my profile. */
    @Test
    public void followThenUnfollow() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna");
        device.tap("followers_button").tap("Tom Fields");
        assertEquals("Follow", text(device, "profile_follow_button_text"));
        device.tap("profile_follow_button");
        assertEquals("Following", text(device, "profile_follow_button_text"));
        // The store counts one follower of u4 right after the tap, so the follow is sent at once.
        assertEquals(1, device.server.store.followers("u4"));
        device.back().back();
        // Back on my profile, the following count has risen from 1 to 2.
        assertEquals("2", text(device, "profile_following_number"));

        device.tap("followers_button").tap("Tom Fields");
        assertEquals("1", text(device, "profile_followers_number"));
        // The button now reads Following, so the same tap unfollows, bringing the store's count
        // back to 0.
        device.tap("profile_follow_button");
        assertEquals("Follow", text(device, "profile_follow_button_text"));
        assertEquals(0, device.server.store.followers("u4"));
    }

    /** The follow button's pending guard: taps while the request runs send nothing more. */
    @Test
    public void tapsWhileAFollowIsPendingAreIgnored() throws Exception {
        Device device = profileTab(StandIn.device(), "fan_anna");
        device.tap("followers_button").tap("Tom Fields");
        View follow = device.find("profile_follow_button");
        // Three direct clicks are made before settle runs, so the later two land while the first
        // request is pending.
        follow.performClick();
        follow.performClick();
        follow.performClick();
        device.settle();
        assertEquals("Following", text(device, "profile_follow_button_text"));
        // Counts follow activities in the store; exactly one proves the extra clicks sent nothing.
        int follows = 0;
        for (JSONObject activity : device.server.store.activities("u1")) {
            follows += "follow".equals(activity.optString("type")) ? 1 : 0;
        }
        assertEquals(1, follows);
    }
}
