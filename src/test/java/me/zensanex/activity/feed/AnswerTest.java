package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.R;
import start.Device;

/** J22: answer a poll in the feed; the server counts it and the result bars show. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {

    @Test
    public void aFanVotesInAPoll() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 6);
        answer(device, "Lisbon");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.server.store.posts.get("p7").has("answers");
            }
        });
        assertEquals(1, device.server.store.posts.get("p7").getJSONObject("answers").getInt("u1"));
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.find("100%") != null && device.find("0%") != null;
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
