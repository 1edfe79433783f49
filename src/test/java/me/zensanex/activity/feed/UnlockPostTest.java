package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.activity.feed.detail.FeedDetailFragment;
import start.Device;

/** J21: unlock a premium post with coins; a post dearer than the balance stays locked. */
@RunWith(RobolectricTestRunner.class)
public class UnlockPostTest {

    @Test
    public void swipingUnlocksAnAffordablePostAndNotATooDearOne() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.scroll("feedListView", 13);
        swipe(device);
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.server.store.posts.get("p14").has("buyers");
            }
        });
        assertEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());
        assertEquals(70, device.server.store.userByName("fan_anna").optInt("coins"));

        device.back();
        device.scroll("feedListView", 14);
        swipe(device);
        assertNotEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());
        assertFalse(device.server.store.posts.get("p15").has("buyers"));
        assertEquals(70, device.server.store.userByName("fan_anna").optInt("coins"));
    }

    /** A finger slides the first locked post's bar to its end and lifts. */
    static void swipe(Device device) {
        SeekBar bar = (SeekBar) device.find("unlock_seek_bar");
        bar.setProgress(bar.getMax());
        long time = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
        device.settle();
    }
}
