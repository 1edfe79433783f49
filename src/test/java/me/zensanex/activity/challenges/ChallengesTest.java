/*
 * Opens the challenges as fan user u1 from the feed's action bar. It checks the list, joining,
 * check-ins, winners and participants against the server's posts store, where each challenge
 * post's challenge_state records readers, participants and check-in days. Several tests edit that
 * state directly, then go back and reopen the screen so the app loads the edited values. The last
 * test opens challenges through a push notification instead.
 */
package me.zensanex.activity.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.StandIn;
import start.Device;

/** The challenges, opened from the feed's action bar as a fan does. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    /** Signs fan_anna in and opens a screen from the feed's action bar. */
    public static Device openFromFeed(String button) throws Exception {
        // tap hands the device back, so the caller gets the screen that the button opened.
        return StandIn.signedIn("fan_anna", "password1").tap(button);
    }

    private static JSONObject state(Device device, String postId) {
        // optJSONObject gives null when the post has no challenge_state; an unknown post id makes
        // get return null and the call then throws.
        return device.server.store.posts.get(postId).optJSONObject("challenge_state");
    }

    private static boolean has(JSONArray array, String value) {
        // A null array counts as not containing the value. optString turns numbers into text, so a
        // numeric day matches its decimal string.
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void j71TheListShowsMineAndMoreAndMarksThemRead() throws Exception {
        Device device = openFromFeed("feedChallengesButton");
        assertNotNull(device.find("Summer dance-off"));
        assertNotNull(device.find("Seven days of singing"));
        assertEquals("5", text(device, "challengeNotification"));
        assertFalse(has(state(device, "p10").optJSONArray("read"), "u1"));

        // Tapping More Challenges is what records u1 as a reader of p10.
        device.tap("More Challenges");

        assertTrue(has(state(device, "p10").optJSONArray("read"), "u1"));
    }

    @Test
    public void j68JoiningSpendsTheCoinsAndCountsTheFan() throws Exception {
        Device device = openFromFeed("feedChallengesButton");
        device.tap("Seven days of singing");

        device.tap("Join Challenge");

        assertEquals("You and 2 others joined this challenge.", text(device, "challenge_joined_bar_text"));
        JSONObject anna = device.server.store.user("u1");
        assertTrue(has(state(device, "p19-1").optJSONArray("participants"), "u1"));
        // Joining costs 30 of 120 coins, and the expected balance adds all_times_coins; with
        // all_times_coins 0 it is 90.
        assertEquals(120 - 30 + anna.optInt("all_times_coins"), anna.optInt("coins"));
        assertTrue(device.find("commentText").isEnabled());
    }

    @Test
    public void j69OpeningAJoinedChallengeChecksInAndMarksTheDays() throws Exception {
        Device device = openFromFeed("feedChallengesButton");
        // Anna joined yesterday and checked in then.
        long today = System.currentTimeMillis() / (24L * 3600 * 1000) + 1;
        JSONObject state = state(device, "p19-1");
        state.append("participants", "u1");
        state.put("checkin_days", new JSONObject().put("u1", new JSONArray().put(today - 1)));
        // Leaving and reopening the challenges makes the screen load the edited state.
        device.back();
        device.tap("feedChallengesButton");

        device.tap("Seven days of singing");

        // Opening the joined challenge must append today's number to u1's check-in days.
        assertTrue(has(state.getJSONObject("checkin_days").getJSONArray("u1"), String.valueOf(today)));
        assertEquals("Day 3 of 7", text(device, "date"));
        ViewGroup days = (ViewGroup) device.find("checkInDaysContainer");
        // Child 0 gives the colour of a day without a check-in; children 1 and 2 must share a
        // different colour from it.
        int missed = ((TextView) days.getChildAt(0)).getCurrentTextColor();
        assertNotEquals(missed, ((TextView) days.getChildAt(1)).getCurrentTextColor());
        assertEquals(((TextView) days.getChildAt(1)).getCurrentTextColor(), ((TextView) days.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void j69AnEndedCheckInChallengeShowsNoCheckInDaysInTheList() throws Exception {
        Device device = openFromFeed("feedChallengesButton");
        state(device, "p19-1").append("participants", "u1");
        // finish_date is written at minute precision in UTC and set one day in the past, so the
        // challenge has ended.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject challenge = device.server.store.posts.get("p19-1").getJSONObject("challenge");
        challenge.put("finish_date", format.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
        device.back();

        device.tap("feedChallengesButton");

        assertNotNull(device.find("Seven days of singing"));
        // Even for a participant, an ended challenge shows no check-in days in the list.
        assertNull(device.find("checkInDaysContainer"));
    }

    @Test
    public void j70TheWinnersAndTheParticipants() throws Exception {
        Device device = openFromFeed("feedChallengesButton");
        device.tap("Summer dance-off");
        // The ended challenge lists two winners.
        assertEquals(2, ((ViewGroup) device.find("winnersContainer")).getChildCount());
        device.back();
        device.tap("Seven days of singing");
        device.tap("Join Challenge");

        device.tap("joinedListTextView");

        // The view tree is the assertion's message, printed if the participant is not found.
        assertNotNull(device.tree(), device.find("Leo Stone"));
        assertNotNull(device.find("Anna Berg"));
    }

    /** Pulling the list of participants, all of them shown, reloads it and the spinner ends. */
    @Test
    public void pullingTheParticipantsReloadsThem() throws Exception {
        // Joining first puts u1 into the participants list the pull reloads.
        Device device = openFromFeed("feedChallengesButton").tap("Seven days of singing").tap("Join Challenge");
        device.tap("joinedListTextView").pull("refreshLayout");
        // After the pull's reload, isRefreshing must be false again.
        assertFalse(((SwipeRefreshLayout) device.find("refreshLayout")).isRefreshing());
        assertNotNull(device.find("Anna Berg"));
    }

    /** A challenge opened by id (a push) is joined on the way when the coins allow it, else refused. */
    @Test
    public void openingAChallengeByIdJoinsItWhenTheCoinsAllow() throws Exception {
        Device device = StandIn.signedIn("fan_anna", "password1");
        push(device, "p19-2");
        // Opening p19-2 needs more coins than u1 holds, so a refusal dialog appears and no
        // participant is added.
        assertNotNull(device.find("You don't have enough coins."));
        assertFalse(has(state(device, "p19-2").optJSONArray("participants"), "u1"));
        device.tap("OK");

        push(device, "p19-1");
        assertTrue(has(state(device, "p19-1").optJSONArray("participants"), "u1"));
        // p19-1 is joined on the way, and the joined count text is shown.
        assertEquals("You and 2 others joined this challenge.", text(device, "joinedListTextView"));
    }

    private static void push(Device device, String postId) throws Exception {
        // Goes to the home screen, delivers a notification with message, hub_id and post_id
        // extras, and opens it.
        device.home().push(StandIn.extras("message", "A new challenge", "hub_id", "hub1", "post_id", postId)).openNotification();
    }
}
