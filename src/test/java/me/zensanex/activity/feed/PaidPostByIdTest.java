/*
 * Opens paid posts by id, through a pushed notification or through an operator announcement, and
 * checks what is charged. The push test opens p14 without charging anything. It then sees p15
 * refused with a not-enough-coins dialog, and finally opens p15 once u1 is recorded as a buyer.
 * The announcement test taps Buy Now and checks that the coins are taken and the detail page
 * opens. push builds and opens the notification; open also waits for FeedDetailFragment on top.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import me.zensanex.StandIn;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import start.Device;

/** A post opened by id (a push, an announcement): bought or affordable opens, bought on the spot only from an announcement; too dear is refused. */
@RunWith(RobolectricTestRunner.class)
public class PaidPostByIdTest {

    @Test
    public void aPushOpensAnAffordableOrBoughtPostAndRefusesATooDearOne() throws Exception {
        Device device = Feeds.feed("fan_anna");
        open(device, "p14");
        // No buyers and a balance still at 120 show that opening from a push never charges.
        assertFalse(device.server.store.posts.get("p14").has("buyers"));
        assertEquals(120, device.server.store.userByName("fan_anna").optInt("coins"));

        push(device, "p15");
        // p15 costs more than the 120 coins, so the dialog shows and the detail fragment is not
        // put on top.
        assertNotNull(device.find("You don't have enough coins."));
        assertNotEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());

        device.tap("OK");
        // Writing u1 straight into p15's buyers makes it bought, so the same push must now open
        // it; open fails the test by waiting in vain if it does not.
        device.server.store.posts.get("p15").put("buyers", new JSONArray().put("u1"));
        open(device, "p15");
    }

    @Test
    public void anAnnouncementBuysTheAffordablePostItOpens() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        device.server.operate("announce hub1 p14 60 Exclusive | Only for my closest fans");
        // settle lets the announcement dialog reach the screen before its Buy Now button is looked
        // up.
        device.settle();
        device.tap("Buy Now");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return device.server.store.posts.get("p14").has("buyers");
            }
        });
        // 120 coins at the start less the purchase leaves 70, so 50 were taken.
        assertEquals(70, device.server.store.userByName("fan_anna").optInt("coins"));
        assertEquals(FeedDetailFragment.class, FeedTest.top(device).getClass());
    }

    private static void push(Device device, String postId) throws Exception {
        // The extras are given as key-value pairs; post_id selects the post the opened
        // notification leads to.
        device.home().push(StandIn.extras("message", "Mia Rivers posted", "hub_id", "hub1", "post_id", postId)).openNotification();
    }

    private static void open(final Device device, String postId) throws Exception {
        push(device, postId);
        // open returns only once the detail fragment is on top, so callers need no wait of their
        // own.
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return FeedTest.top(device) instanceof FeedDetailFragment;
            }
        });
    }
}
