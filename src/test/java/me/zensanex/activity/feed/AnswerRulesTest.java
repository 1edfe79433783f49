/*
 * Checks that a trivia question left unanswered until its countdown ends reaches the server as a
 * timeout: the post's countdown is shortened in the store before sign-in, the feed is scrolled to
 * it, and the test polls the store until fan_anna's answer appears.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.StandIn;
import start.Device;

/** A trivia whose countdown runs out is recorded as timed out. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {

    @Test
    public void aTriviaWhoseCountdownRunsOutIsRecordedAsTimedOut() throws Exception {
        final Device device = StandIn.device();
        // Set before signing in, so the feed fetches p8 with a countdown of 2.
        device.server.store.posts.get("p8").getJSONObject("question").put("countdown", 2);
        Feeds.signIn(device, "fan_anna");

        device.scroll("feedListView", 12);
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject answers = device.server.store.posts.get("p8").optJSONObject("answers");
                return answers != null && answers.has("u1");
            }
        });
        // -1 is the value stored for a timed-out answer, under u1.
        assertEquals(-1, device.server.store.posts.get("p8").getJSONObject("answers").getInt("u1"));
    }
}
