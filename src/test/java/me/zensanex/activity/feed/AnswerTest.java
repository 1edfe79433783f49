package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.R;
import me.zensanex.StandIn;
import start.Device;

/** Answer a poll in the feed; the server counts it and the result bars show everyone's answers. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    @Test
    public void aFanVotesInAPoll() throws Exception {
        final Device device = StandIn.device();
        // two fans answered before her
        device.server.store.posts.get("p7").put("answers", new JSONObject().put("u2", 0).put("u3", 1));
        Feeds.signIn(device, "fan_anna");
        device.scroll("feedListView", 11);
        answer(device, "Lisbon");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.server.store.posts.get("p7").optJSONObject("answers").has("u1");
            }
        });
        assertEquals(1, device.server.store.posts.get("p7").getJSONObject("answers").getInt("u1"));
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.find("67%") != null && device.find("33%") != null && device.find("0%") != null;
            }
        });
    }

    /** Taps an option's row (its button lies over the row's title). */
    static void answer(Device device, String option) {
        View row = device.find(option);
        while (row.findViewById(R.id.answer_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.answer_button).performClick();
        device.settle();
    }
}
