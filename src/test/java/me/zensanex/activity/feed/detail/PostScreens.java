package me.zensanex.activity.feed.detail;

import org.json.JSONObject;

import java.io.IOException;

import me.zensanex.StandIn;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.Config;
import start.Device;

/** Tests of #15: signs in (on a device that has seen the first-launch find-friends screen) and opens a seeded post as the feed does. */
final class PostScreens {

    private PostScreens() {
    }

    private static Device last;

    /** Closes the test's app (every screen, then the session), as the end of its process would: run after each test. */
    static void close() {
        while (last != null && last.activity() != null) {
            last.activity().finish();
            last.settle();
        }
        last = null;
        // the process's memory goes too: no stored session for the next test's launch to resume
        Config.getInstance().setCookie(null);
        Config.getInstance().setHubId(null);
        ZensanexProductionApi.clearClient();
    }

    static Device signedIn(String username) throws IOException {
        Device device = StandIn.device();
        last = device;
        device.app().getSharedPreferences("zensanex_preferences", 0).edit().putBoolean("should_show_ff", false).commit();
        device.launch(null).tap("loginButton");
        device.type("logInUserName", username);
        device.type("logInPassword", "password1");
        return device.tap("loginButton");
    }

    /** Opens the detail screen of a feed post (p15-...) or a community post (c15-...) with the post as the server holds it. */
    static Device open(Device device, String postId, String userId) throws Exception {
        boolean community = postId.startsWith("c");
        JSONObject json = device.server.store.postFor((community ? device.server.store.communityPosts : device.server.store.posts).get(postId), userId);
        ZensanexStreamPost post = new ZensanexStreamPost(json, community, json.optString("hub_id"));
        ((HomeActivity) device.activity()).pushFragment(community ? CommunityDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT)
                : FeedDetailFragment.newInstance(post, FeedDetailFragment.StartMode.DEFAULT), FeedDetailFragment.TAG);
        // the comments are read off the main thread: wait for them as a person would (a busy machine is slow)
        for (int i = 0; i < 30 && (detail(device.settle()) == null
                || (json.optInt("comment_count") > 0 && detail(device).dataSource.getAdapter().getFirstLevelList().isEmpty())); i++) {
            Thread.sleep(200);
        }
        return device;
    }

    /** The detail screen on top. */
    static FeedDetailFragment detail(Device device) {
        for (android.support.v4.app.Fragment tab : ((HomeActivity) device.activity()).getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment child : tab.getChildFragmentManager().getFragments()) {
                if (child instanceof FeedDetailFragment && child.isVisible()) {
                    return (FeedDetailFragment) child;
                }
            }
        }
        return null;
    }

    /** Scrolls the comment list until a text shows. */
    static Device show(Device device, String text) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) device.find("listView");
        for (int position = 0; device.find(text) == null && position < list.getCount(); position++) {
            device.scroll("listView", position);
        }
        return device;
    }

    /** The server's comment by its text, or null. */
    static JSONObject comment(Device device, String text) {
        org.json.JSONArray comments = device.server.store.data.optJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.optJSONObject(i).optString("text").equals(text)) {
                return comments.optJSONObject(i);
            }
        }
        return null;
    }
}
