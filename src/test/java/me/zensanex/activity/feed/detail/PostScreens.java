package me.zensanex.activity.feed.detail;

import android.widget.AdapterView;

import org.json.JSONObject;

import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.stream.ZensanexStreamPost;
import standin.Store;
import start.Device;

/** Opens a seeded post from the feed or the community as a person does. */
final class PostScreens {

    private PostScreens() {
    }

    /**
     * Shows a feed post (p15-..., dated after the feed's) or a community post (c15-...) at the top of its list: the
     * post comes out now, and a pull on the list shows it.
     */
    static Device top(Device device, String postId) throws Exception {
        boolean community = postId.startsWith("c");
        (community ? device.server.store.communityPosts : device.server.store.posts).get(postId).put("publish_date", Store.now());
        device.tap(community ? "Rivers Crew" : "#1").pull("feedRefreshLayout");
        AdapterView<?> list = (AdapterView<?>) device.find(community ? "listPostView" : "feedListView");
        for (int i = 0; i < 30 && !(list.getCount() > 0 && list.getItemAtPosition(0) instanceof ZensanexStreamPost
                && postId.equals(((ZensanexStreamPost) list.getItemAtPosition(0)).getInfo().getId())); i++) {
            Thread.sleep(200);
            device.settle();
        }
        return device;
    }

    /** Opens the post from the top of its list (top) with a tap on its text, as a person does. */
    static Device open(Device device, String postId) throws Exception {
        JSONObject post = (postId.startsWith("c") ? device.server.store.communityPosts : device.server.store.posts).get(postId);
        top(device, postId).tap(post.getString("post_description"));
        // the comments are read off the main thread: wait for them as a person would (a busy machine is slow)
        for (int i = 0; i < 30 && (detail(device.settle()) == null
                || (post.optInt("comment_count") > 0 && detail(device).dataSource.getAdapter().getFirstLevelList().isEmpty())); i++) {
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
