/*
 * Covers HomeActivity's feed tab: paging, pull to refresh, scroll to top, the action bar's
 * buttons, and how community update posts show. Tests edit the server's store before or after
 * sign-in and then wait with Feeds.until, because replies are handled off the main thread. The
 * helpers top() and post() read the feed tab's top fragment and the post id at a list position,
 * and other feed tests reuse them.
 */
package me.zensanex.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import me.zensanex.StandIn;
import me.zensanex.activity.chat.MessagesFragment;
import me.zensanex.activity.challenges.ChallengesFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.shop.CatalogFragment;
import me.zensanex.api.stream.ZensanexStreamPost;
import standin.Store;
import start.Device;

/** Browse the hub's feed; crash reports from it. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Test
    public void theFeedPagesRefreshesScrollsToTopAndOpensItsActionBarEntries() throws Exception {
        final Device device = Feeds.feed("fan_anna");
        final ListView list = Feeds.list(device);
        // The first page of the seeded store starts with p19-2.
        assertEquals("p19-2", post(list, 0));
        assertEquals("Cover contest", Feeds.text(device, "textView"));

        // The end of the first page asks for the posts before the last one shown.
        device.scroll("feedListView", list.getAdapter().getCount() - 1);
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                // Only positions from 15 on are searched, the rows added by the next page; p12 at
                // position 15 confirms that the new page begins right after the first 15.
                for (int i = 15; i < list.getAdapter().getCount(); i++) {
                    if ("p27".equals(post(list, i))) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("p12", post(list, 15));

        // Pulling the list down shows a post published since.
        device.server.store.posts.put("p30", new JSONObject().put("post_id", "p30").put("hub_id", "hub1").put("post_type", "text")
                .put("post_description", "Surprise show tonight!").put("publish_date", Store.now()).put("is_approved", true)
                .put("author", device.server.store.posts.get("p1").get("author")));
        // A tap on the current Feed tab's icon brings the list back to its first post.
        assertTrue(list.getFirstVisiblePosition() > 8);
        device.tap("#1");
        assertEquals(0, list.getFirstVisiblePosition());
        // The pull must place p30 at the top, ahead of every post already listed.
        device.pull("feedRefreshLayout");
        Feeds.until(device, new Callable<Boolean>() {
            public Boolean call() {
                return "p30".equals(post(list, 0));
            }
        });

        // Each action bar button opens its own fragment on the feed tab, and back returns to the
        // feed before the next button is tried.
        device.tap("feedChallengesButton");
        assertEquals(ChallengesFragment.class, top(device).getClass());
        device.back();
        device.tap("feedMessagesButton");
        assertEquals(MessagesFragment.class, top(device).getClass());
        device.back();
        device.tap("feedStoreButton");
        assertEquals(CatalogFragment.class, top(device).getClass());
    }

    /** An exception the app catches goes to the crash reports (the Crashlytics stand-in's log). */
    @Test
    public void aCommunityUpdateTopicOfAKindWithoutAScreenIsReportedAsACrash() throws Exception {
        Device device = StandIn.device();
        // the app has screens for topics of kind 40 (general) and 10 (photo) only
        device.server.store.posts.get("p12").getJSONObject("community_stat").getJSONArray("new_topics_amount").getJSONObject(0)
                .getJSONArray("topics").getJSONObject(0).put("type", 20);
        Feeds.nextPage(Feeds.signIn(device, "fan_anna"));
        device.scroll("feedListView", 15);

        // The tap on the category must leave the feed in place: the failure is caught and reported
        // once, as a NullPointerException.
        device.tap("Best live song");
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals(1, reports.size());
        assertEquals(NullPointerException.class, reports.get(0).throwable.getClass());
        assertEquals(FeedFragment.class, top(device).getClass());
    }

    /** A community update with popular topics still pages through its categories first. */
    @Test
    public void aCommunityUpdateWithPopularTopicsStillShowsItsCategories() throws Exception {
        Device device = StandIn.device();
        JSONObject stat = device.server.store.posts.get("p12").getJSONObject("community_stat");
        JSONObject topic = stat.getJSONArray("new_topics_amount").getJSONObject(1).getJSONArray("topics").getJSONObject(0);
        // Copies the topic by parsing its JSON text, so setting a new guid and title leaves the
        // original topic in its category unchanged.
        stat.put("top_topics", new JSONArray().put(new JSONObject(topic.toString()).put("guid", "t9").put("title", "Encore wishes")));
        Feeds.nextPage(Feeds.signIn(device, "fan_anna"));
        device.scroll("feedListView", 15);

        // The category title is still found, so the added popular topic does not replace the
        // categories.
        assertNotNull(device.find("Best live song"));
    }

    /**
     * Throws ClassCastException when the current activity is not HomeActivity.
     */
    static Object top(Device device) {
        return ((HomeActivity) device.activity()).getTopFragment(HomeActivity.FEED_TAG);
    }

    static String post(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Null for rows that are not stream posts, so comparing a post id with such a row gives
        // false.
        return item instanceof ZensanexStreamPost ? ((ZensanexStreamPost) item).getInfo().getId() : null;
    }
}
