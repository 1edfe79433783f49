package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server: the new community: the hub's stream and search
 * (pages by the "last" cursor, an offset), the promoted hashtags (data file "promoted_tags", by hub),
 * creating, editing, opening and deleting a community post (Post shape, kept in Store.communityPosts;
 * a seed post names its author by "author_id"), and content views. The captcha rule is Store.countSend,
 * shared with comments.
 */
public class CommunityApi {

    private static final Pattern TAG = Pattern.compile("#(\\w+)");
    private final Store store;

    CommunityApi(StandInServer server) {
        this.store = server.store;
        try {
            synchronized (store) {
                for (JSONObject post : store.communityPosts.values()) {
                    complete(post, store.user(post.optString("author_id")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad community_posts in the data file", e);
        }
        server.route("GET", "front/community/stream", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                return page(call, null);
            }
        });
        server.route("GET", "front/community/search", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                return page(call, call.param("q") == null ? "" : call.param("q").trim());
            }
        });
        server.route("GET", "front/tags/promoted", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONObject promoted = store.data.optJSONObject("promoted_tags");
                JSONArray names = promoted == null ? null : promoted.optJSONArray(String.valueOf(call.param("hub_id")));
                JSONArray tags = new JSONArray();
                for (int i = 0; names != null && i < names.length(); i++) {
                    tags.put(new JSONObject().put("tag", names.optString(i)));
                }
                return new JSONObject().put("tags", tags);
            }
        });
        server.route("POST", "front/community/post", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return create(call);
            }
        });
        server.route("PUT", "front/community/post", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject post = find(call.param("post_id"));
                if (!post.optString("author_id").equals(user.optString("id"))) {
                    throw Reply.fail(403, 13, "You can edit only your own posts.");
                }
                synchronized (store) {
                    fill(post, call.body);
                    post.put("modified_date", Store.now());
                }
                return new JSONObject().put("post", store.postFor(post, user.optString("id")));
            }
        });
        server.route("GET", "front/community/post", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                return new JSONObject().put("post", store.postFor(find(call.param("post_id")), user.optString("id")));
            }
        });
        server.route("DELETE", "front/community/post", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                String id = call.param("post_id");
                JSONObject post;
                synchronized (store) {
                    post = store.communityPosts.containsKey(id) ? store.communityPosts.get(id) : store.posts.get(id);
                }
                if (post == null || "deleted".equals(post.optString("post_status"))) {
                    throw Reply.fail(404, 404, "This post is no longer here.");
                }
                String authorId = post.has("author_id") ? post.optString("author_id") : post.optJSONObject("author") == null ? ""
                        : post.optJSONObject("author").optString("guid");
                if (!authorId.equals(user.optString("id")) && !manages(user, post.optString("hub_id"))) {
                    throw Reply.fail(403, 13, "You can delete only your own posts.");
                }
                synchronized (store) {
                    post.put("post_status", "deleted");
                }
                return Reply.success();
            }
        });
        server.route("POST", "front/community/content_view", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject post = find(call.param("post_id"));
                synchronized (store) {
                    post.put("content_views", post.optInt("content_views") + 1);
                }
                store.credit(user, call.body.optJSONArray("actions"));
                return Reply.success();
            }
        });
    }

    /** A page of the hub's community as the viewer sees it, newest first; a query matches a hashtag or the text. */
    private JSONObject page(Call call, String query) throws Exception {
        String hubId = call.param("hub_id");
        String viewer = call.user().optString("id");
        int limit = Math.max(1, call.intParam("limit", 20));
        int from = Math.max(0, call.intParam("last", 0));
        String tag = query == null ? null : query.replaceFirst("^#", "").toLowerCase(Locale.US);
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject post : store.communityPosts.values()) {
                if (post.optString("hub_id").equals(hubId) && !"deleted".equals(post.optString("post_status"))
                        && (query == null || hasTag(post, tag)
                        || (!query.startsWith("#") && post.optString("post_description").toLowerCase(Locale.US).contains(tag)))) {
                    found.add(post);
                }
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("publish_date").compareTo(a.optString("publish_date"));
            }
        });
        JSONArray posts = new JSONArray();
        for (int i = from; i < found.size() && i < from + limit; i++) {
            posts.put(store.postFor(found.get(i), viewer));
        }
        return new JSONObject().put("posts", posts).put("last", from + limit < found.size() ? String.valueOf(from + limit) : "");
    }

    private Object create(Call call) throws Exception {
        JSONObject user = call.user();
        if (store.hub(call.param("hub_id")) == null) {
            throw Reply.fail(404, 404, "No such hub.");
        }
        JSONObject media = call.body.optJSONObject("data");
        if (call.body.optString("post_description").trim().isEmpty() && (media == null || media.length() == 0)) {
            throw Reply.fail(400, 14, "Write something or attach a photo or a video.");
        }
        store.countSend(user, call.body);
        String id = store.newId("c");
        JSONObject post = new JSONObject().put("id", id).put("post_id", id).put("hub_id", call.param("hub_id"))
                .put("author_id", user.optString("id")).put("publish_date", Store.now());
        fill(post, call.body);
        complete(post, user);
        synchronized (store) {
            store.communityPosts.put(id, post);
        }
        store.credit(user, call.body.optJSONArray("actions"));
        return new JSONObject().put("post", post);
    }

    /** Takes the type, text and media the app sent; the hashtags come from the text. */
    private static void fill(JSONObject post, JSONObject body) throws Exception {
        post.put("post_type", body.optString("post_type", "text"));
        post.put("post_description", body.optString("post_description"));
        post.put("data", body.optJSONObject("data") == null ? new JSONObject() : body.getJSONObject("data"));
        post.put("tags", tags(post.optString("post_description")));
    }

    /** The keys every community post carries: its author (Author shape), hashtags and counts. */
    private void complete(JSONObject post, JSONObject author) throws Exception {
        if (author != null && !post.has("author")) {
            JSONObject shown = new JSONObject().put("guid", author.optString("id")).put("username", author.optString("username"))
                    .put("first_name", author.optString("first_name")).put("last_name", author.optString("last_name"))
                    .put("role", author.optJSONArray("roles") == null ? new JSONArray() : author.getJSONArray("roles"));
            if (author.has("profile_image")) {
                shown.put("profile_image", author.getJSONObject("profile_image"));
            }
            post.put("author", shown);
        }
        if (!post.has("tags")) {
            post.put("tags", tags(post.optString("post_description")));
        }
        for (String key : new String[]{"comment_count", "like_count", "repost_count", "content_views"}) {
            if (!post.has(key)) {
                post.put(key, 0);
            }
        }
        post.put("is_approved", true).put("is_published", true);
    }

    private static JSONArray tags(String text) {
        JSONArray tags = new JSONArray();
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            tags.put(matcher.group(1).toLowerCase(Locale.US));
        }
        return tags;
    }

    private static boolean hasTag(JSONObject post, String tag) {
        JSONArray tags = post.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.optString(i).equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject find(String id) {
        JSONObject post;
        synchronized (store) {
            post = id == null ? null : store.communityPosts.get(id);
        }
        if (post == null || "deleted".equals(post.optString("post_status"))) {
            throw Reply.fail(404, 404, "This post is no longer here.");
        }
        return post;
    }

    private static boolean manages(JSONObject user, String hubId) {
        JSONArray hubs = user.optJSONArray("manager_hubs");
        for (int i = 0; hubs != null && i < hubs.length(); i++) {
            if (hubs.optJSONObject(i) != null && hubs.optJSONObject(i).optString("guid").equals(hubId)) {
                return true;
            }
        }
        return false;
    }
}
