package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server: reactions to posts (post/rate, sharePost, getRatedUsers),
 * to community posts (community/reaction, share, repost, spam, reaction and repost user lists) and users
 * (congratulate, accounts/username and tags/suggest for the @ and # suggestions). Each account's like counts once
 * (the post's "liked_by"); reposts are copies of the original by me under a new id (the original's "reposter_ids");
 * reports are kept in the post's "reported_by", shares in its "share_count".
 */
public class ReactionsApi {

    private final Store store;

    /** Registers these routes, the comments' (CommentsApi), the short links' (ShortLinkApi) and the old community's (OldCommunityApi). */
    ReactionsApi(StandInServer server) {
        this.store = server.store;
        new CommentsApi(server);
        new ShortLinkApi(server);
        new OldCommunityApi(server);
        for (final String path : new String[]{"front/post/rate", "front/community/reaction"}) {
            server.route("POST", path, new StandInServer.Handler() {
                public Object handle(Call call) throws Exception {
                    return rate(call, path.contains("community"));
                }
            });
        }
        for (final String path : new String[]{"front/sharePost", "front/community/share"}) {
            server.route("POST", path, new StandInServer.Handler() {
                public Object handle(Call call) throws Exception {
                    call.user();
                    JSONObject post = post(call.param("post_id"), path.contains("community"));
                    post.put("share_count", post.optInt("share_count") + Math.max(1, call.intParam("share_cnt", 1)));
                    return Reply.success();
                }
            });
        }
        server.route("GET", "front/getRatedUsers", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return users(call, post(call.param("post_id"), false).optJSONArray("liked_by"));
            }
        });
        server.route("GET", "front/community/reaction", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return users(call, post(call.param("post_id"), true).optJSONArray("liked_by"));
            }
        });
        server.route("GET", "front/community/repost_users", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return users(call, post(call.param("post_id"), true).optJSONArray("reposter_ids"));
            }
        });
        server.route("POST", "front/community/repost", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return repost(call);
            }
        });
        server.route("DELETE", "front/community/repost", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return undoRepost(call);
            }
        });
        server.route("POST", "front/community/spam", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject post = post(call.param("post_id"), true);
                add(post, "reported_by", user.optString("id"));
                return Reply.success();
            }
        });
        server.route("POST", "front/congratulate", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return congratulate(call);
            }
        });
        server.route("GET", "front/accounts/username", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return usernames(call);
            }
        });
        server.route("GET", "front/tags/suggest", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return tags(call);
            }
        });
    }

    /** A feed or community post by id, or the error the app shows. */
    private JSONObject post(String postId, boolean community) {
        JSONObject post = postId == null ? null : (community ? store.communityPosts : store.posts).get(postId);
        if (post == null || "deleted".equals(post.optString("post_status"))) {
            throw Reply.fail(404, 404, "This post is no longer available.");
        }
        return post;
    }

    /** Adds a value to a post's id list once; false when it was there already. */
    private static boolean add(JSONObject post, String key, String value) throws Exception {
        JSONArray list = post.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            post.put(key, list);
        }
        if (Store.contains(list, value)) {
            return false;
        }
        list.put(value);
        return true;
    }

    /** Removes a value from a post's id list; false when it was not there. */
    private static boolean remove(JSONObject post, String key, String value) {
        JSONArray list = post.optJSONArray(key);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Likes (rate > 0) or unlikes a post; each account counts once. */
    private Object rate(Call call, boolean community) throws Exception {
        JSONObject user = call.user();
        JSONObject post = post(call.param("post_id"), community);
        String id = user.optString("id");
        synchronized (post) {
            if (call.intParam("rate", 0) > 0 ? add(post, "liked_by", id) : remove(post, "liked_by", id)) {
                post.put("like_count", Math.max(0, post.optInt("like_count") + (call.intParam("rate", 0) > 0 ? 1 : -1)));
                if (call.intParam("rate", 0) > 0) {
                    store.activity(user, community ? "community_emotion" : "emotion", "You liked <b>" + post.optString("post_title", "a community post")
                            + "</b>", "post_id", post.optString("post_id"), "hub_id", post.optString("hub_id"));
                }
            }
        }
        return Reply.success().put("like_count", post.optInt("like_count"));
    }

    /** A page of the accounts in an id list (PostUser), "last" being the offset of the next page. */
    private Object users(Call call, JSONArray ids) throws Exception {
        JSONObject me = call.user();
        int total = ids == null ? 0 : ids.length();
        int from = Math.max(0, call.intParam("last", 0));
        int to = Math.min(total, from + call.intParam("limit", 15));
        JSONArray users = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject user = store.user(ids.optString(i));
            if (user == null) {
                continue;
            }
            users.put(new JSONObject().put("guid", user.optString("id")).put("username", user.optString("username"))
                    .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                    .put("rate", 1).put("role", user.optJSONArray("roles")).put("image", user.optJSONObject("profile_image"))
                    .put("is_follow", Store.contains(me.optJSONArray("following_ids"), user.optString("id")))
                    .put("is_followed", Store.contains(user.optJSONArray("following_ids"), me.optString("id")))
                    .put("is_user_friend", Store.contains(me.optJSONArray("friend_ids"), user.optString("id"))));
        }
        return new JSONObject().put("total", total).put("last", to < total ? String.valueOf(to) : "").put("users", users);
    }

    /** Reposts a community post: a copy of it by me, under a new id, pointing at the original. */
    private Object repost(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject original = post(call.param("post_id"), true);
        if (original.has("original_post_id")) {
            original = post(original.optString("original_post_id"), true);
        }
        String originalId = original.optString("post_id");
        if (!add(original, "reposter_ids", user.optString("id"))) {
            throw Reply.fail(400, 11, "You have already reposted this post.");
        }
        original.put("repost_count", original.optInt("repost_count") + 1);
        String id = store.newId("c");
        // listed as the original reposted by me (its post_id and type), as the app's community list expects
        JSONObject repost = new JSONObject(original.toString()).put("id", id)
                .put("original_post_id", originalId).put("publish_date", Store.now()).put("reposted_by", store.profile(user))
                .put("reposted_by_text", user.optString("first_name") + " reposted").put("reposter_id", user.optString("id"))
                .put("reposter_ids", new JSONArray());
        store.communityPosts.put(id, repost);
        JSONObject author = original.optJSONObject("author");
        String authorId = author == null ? null : author.optString("user_id", author.optString("guid", null));
        if (authorId != null && !authorId.equals(user.optString("id"))) {
            store.notify(authorId, new JSONObject().put("type", "community_repost").put("for_me", true).put("post_id", originalId)
                    .put("hub_id", original.optString("hub_id")).put("text", user.optString("first_name") + " reposted your post."));
        }
        return new JSONObject().put("post", store.postFor(repost, user.optString("id")));
    }

    /** Undoes my repost of a post (given the original or my repost): my repost leaves the lists. */
    private Object undoRepost(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject original = post(call.param("post_id"), true);
        if (original.has("original_post_id")) {
            original = post(original.optString("original_post_id"), true);
        }
        if (!remove(original, "reposter_ids", user.optString("id"))) {
            throw Reply.fail(400, 12, "You have not reposted this post.");
        }
        original.put("repost_count", Math.max(0, original.optInt("repost_count") - 1));
        for (Map.Entry<String, JSONObject> entry : store.communityPosts.entrySet()) {
            JSONObject post = entry.getValue();
            if (original.optString("post_id").equals(post.optString("original_post_id")) && user.optString("id").equals(post.optString("reposter_id"))) {
                store.communityPosts.remove(entry.getKey());
                break;
            }
        }
        return Reply.success().put("post", store.postFor(original, user.optString("id")));
    }

    /** Congratulates badge winners: each is told (notification "congratulate"). */
    private Object congratulate(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray ids = call.body.optJSONArray("users");
        if (ids == null || ids.length() == 0) {
            throw Reply.fail(400, 13, "Nobody to congratulate.");
        }
        String name = (user.optString("first_name") + " " + user.optString("last_name")).trim();
        for (int i = 0; i < ids.length(); i++) {
            if (store.user(ids.optString(i)) != null && !ids.optString(i).equals(user.optString("id"))) {
                store.notify(ids.optString(i), new JSONObject().put("type", "congratulate").put("for_me", true)
                        .put("text", name + " congratulated you on your new badge."));
            }
        }
        return Reply.success();
    }

    /** Accounts whose username starts with q (the @ suggestions), as SuggestedUser. */
    private Object usernames(Call call) throws Exception {
        JSONObject me = call.user();
        String q = prefix(call.param("q"), '@');
        JSONArray users = new JSONArray();
        for (JSONObject user : store.users.values()) {
            if (users.length() < call.intParam("limit", 10) && user.optString("username").toLowerCase(Locale.US).startsWith(q)
                    && !user.optBoolean("banned")) {
                users.put(new JSONObject().put("id", user.optString("id")).put("username", user.optString("username"))
                        .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                        .put("is_celebrity", user.optBoolean("is_celebrity")).put("profile_image", user.optJSONObject("profile_image"))
                        .put("role", user.optJSONArray("roles"))
                        .put("is_follow", Store.contains(me.optJSONArray("following_ids"), user.optString("id"))));
            }
        }
        return new JSONObject().put("users", users);
    }

    /** Tags of the hub's posts and comments that start with q (the # suggestions). */
    private Object tags(Call call) throws Exception {
        call.user();
        String q = prefix(call.param("q"), '#');
        String hubId = call.param("hub_id");
        java.util.Set<String> found = new java.util.TreeSet<String>();
        StringBuilder texts = new StringBuilder();
        for (Map<String, JSONObject> posts : java.util.Arrays.asList(store.posts, store.communityPosts)) {
            for (JSONObject post : posts.values()) {
                if (hubId == null || hubId.equals(post.optString("hub_id"))) {
                    JSONArray tags = post.optJSONArray("tags");
                    for (int i = 0; tags != null && i < tags.length(); i++) {
                        texts.append(" #").append(tags.optString(i).replaceFirst("^#", ""));
                    }
                    texts.append(' ').append(post.optString("post_description"));
                }
            }
        }
        JSONArray comments = store.data.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            if (hubId == null || hubId.equals(comments.optJSONObject(i).optString("hub_id"))) {
                texts.append(' ').append(comments.optJSONObject(i).optString("text"));
            }
        }
        Matcher tag = Pattern.compile("#(\\w+)").matcher(texts);
        while (tag.find()) {
            if (tag.group(1).toLowerCase(Locale.US).startsWith(q)) {
                found.add(tag.group(1));
            }
        }
        JSONArray result = new JSONArray();
        for (String each : found) {
            if (result.length() < call.intParam("limit", 10)) {
                result.put(new JSONObject().put("tag", each));
            }
        }
        return new JSONObject().put("tags", result);
    }

    private static String prefix(String q, char mark) {
        String text = q == null ? "" : q.trim();
        return (text.length() > 0 && text.charAt(0) == mark ? text.substring(1) : text).toLowerCase(Locale.US);
    }
}
