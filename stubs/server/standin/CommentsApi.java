package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in server: comments on feed posts ("comment") and community posts
 * ("community/comment"): read in pages of first-level comments and of replies, write
 * (with the captcha rule of Store.countSend), reply (two levels deep), edit, delete (the author, the hub's
 * managers and moderators) and report. A new comment goes live on /chat/post{id} or /chat/topic{id} and
 * tells the post's author (and the replied user); a celebrity's comment on a community post is its
 * "celebrity_replied". Seeded from the data file's "comments".
 */
public class CommentsApi {

    private final Store store;
    /** The comments, kept in the seed's "comments": the Comment shape plus "post_id", "community", "author_id", "reported_by". */
    private final JSONArray comments;

    CommentsApi(StandInServer server) {
        this.store = server.store;
        comments = store.data.optJSONArray("comments") != null ? store.data.optJSONArray("comments") : new JSONArray();
        try {
            store.data.put("comments", comments);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        for (final String path : new String[]{"front/comment", "front/community/comment"}) {
            final boolean community = path.contains("community");
            server.route("GET", path, new StandInServer.Handler() {
                public Object handle(Call call) throws Exception {
                    return list(call, community);
                }
            });
            server.route("POST", path, new StandInServer.Handler() {
                public Object handle(Call call) throws Exception {
                    return create(call, community);
                }
            });
            server.route("PUT", path, new StandInServer.Handler() {
                public Object handle(Call call) throws Exception {
                    if (call.body.has("spam")) {
                        return report(call, call.body.getJSONArray("spam").optString(0));
                    }
                    return edit(call);
                }
            });
            server.route("DELETE", path, new StandInServer.Handler() {
                public Object handle(Call call) throws Exception {
                    return delete(call);
                }
            });
        }
        server.route("POST", "front/community/comment/spam", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return report(call, call.param("comment_id"));
            }
        });
    }

    /** The post a comment belongs to, or the error the app shows. */
    private JSONObject post(String postId, boolean community) {
        JSONObject post = postId == null ? null : (community ? store.communityPosts : store.posts).get(postId);
        if (post == null || "deleted".equals(post.optString("post_status"))) {
            throw Reply.fail(404, 404, "This post is no longer available.");
        }
        return post;
    }

    private synchronized JSONObject find(String guid) {
        for (int i = 0; i < comments.length(); i++) {
            if (comments.optJSONObject(i).optString("guid").equals(guid)) {
                return comments.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject comment(String guid) {
        JSONObject comment = find(guid);
        if (comment == null || comment.optBoolean("is_removed")) {
            throw Reply.fail(404, 404, "This comment is no longer available.");
        }
        return comment;
    }

    /** Live comments under a post (parentId null) or under a comment, oldest first. */
    private synchronized List<JSONObject> thread(String postId, String parentId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.optJSONObject(i);
            if (!comment.optBoolean("is_removed") && (parentId == null
                    ? comment.optString("post_id").equals(postId) && comment.isNull("parent_id")
                    : parentId.equals(comment.optString("parent_id", null)))) {
                found.add(comment);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("publish_date").compareTo(b.optString("publish_date"));
            }
        });
        return found;
    }

    /**
     * A page of first-level comments (post_id) or replies (parent_id): the newest "size" older than the
     * "last" cursor; on the first page with replied_comment_id the page reaches back to that comment's thread.
     */
    private Object list(Call call, boolean community) throws Exception {
        call.user();
        String parentId = call.param("parent_id");
        List<JSONObject> all = parentId != null ? thread(null, parentId) : thread(post(call.param("post_id"), community).optString("post_id"), null);
        int end = all.size();
        String last = call.param("last");
        for (int i = 0; last != null && !last.isEmpty() && i < all.size(); i++) {
            if (all.get(i).optString("guid").equals(last)) {
                end = i;
            }
        }
        int start = Math.max(0, end - call.intParam("size", 20));
        String replied = call.param("replied_comment_id");
        JSONObject repliedComment = find(replied);
        if (repliedComment != null && (last == null || last.isEmpty())) {
            String top = repliedComment.isNull("parent_id") ? replied : repliedComment.optString("parent_id");
            for (int i = 0; i < start; i++) {
                if (all.get(i).optString("guid").equals(top)) {
                    start = i;
                }
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject comment : all.subList(start, end)) {
            page.put(shape(comment, parentId == null));
        }
        return page;
    }

    /** A comment as the app reads it (Comment); first-level ones carry their newest reply and their reply count. */
    private JSONObject shape(JSONObject comment, boolean withChildren) throws Exception {
        JSONObject out = new JSONObject(comment.toString());
        for (String key : new String[]{"author_id", "community", "reported_by"}) {
            out.remove(key);
        }
        JSONObject author = store.user(comment.optString("author_id"));
        out.put("author", author(author)).put("topic_guid", comment.optString("post_id")).put("created_comment_id", comment.optString("guid"));
        if (!out.has("media")) {
            out.put("media", new JSONObject());
        }
        if (withChildren) {
            List<JSONObject> replies = thread(null, comment.optString("guid"));
            out.put("comment_count", replies.size());
            out.put("children", replies.isEmpty() ? new JSONArray() : new JSONArray().put(shape(replies.get(replies.size() - 1), false)));
        }
        return out;
    }

    /** The Author shape of an account. */
    private JSONObject author(JSONObject user) throws Exception {
        JSONObject author = new JSONObject().put("is_active", true);
        if (user != null) {
            JSONObject profile = store.profile(user);
            author.put("guid", user.optString("id")).put("user_id", user.optString("id")).put("username", user.optString("username"))
                    .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                    .put("name", profile.optString("name")).put("profile_image", user.optJSONObject("profile_image"))
                    .put("role", user.optJSONArray("roles"));
        }
        return author;
    }

    private Object create(Call call, boolean community) throws Exception {
        JSONObject user = call.user();
        String text = call.param("comment") == null ? "" : call.param("comment").trim();
        JSONObject media = call.body.optJSONObject("media");
        if (text.isEmpty() && (media == null || media.optJSONObject("picture") == null)) {
            throw Reply.fail(400, 7, "Write something or add a photo.");
        }
        String parentId = call.param("parent_id");
        JSONObject parent = parentId == null ? null : comment(parentId);
        JSONObject post = post(parent != null ? parent.optString("post_id") : call.param("post_id"), community);
        JSONObject challenge = ChallengesApi.view(user, post).optJSONObject("challenge");
        if (post.optBoolean("is_challenge") && challenge != null && !challenge.optBoolean("is_entered")) {
            throw Reply.fail(400, 8, "Join the challenge to comment on it.");
        }
        store.countSend(user, call.body);
        String postId = post.optString("post_id");
        JSONObject comment = new JSONObject().put("guid", store.newId("cm")).put("post_id", postId).put("community", community)
                .put("author_id", user.optString("id")).put("text", text).put("publish_date", Store.now())
                .put("modified_date", Store.now()).put("hub_id", post.optString("hub_id", call.param("hub_id"))).put("is_removed", false)
                .put("likes", 0).put("parent_id", JSONObject.NULL).put("reply_to_user", JSONObject.NULL);
        if (media != null && media.optJSONObject("picture") != null) {
            comment.put("media", new JSONObject().put("picture", media.getJSONObject("picture")));
        }
        JSONObject replied = null;
        if (parent != null) {
            // replies are filed under the top-level comment: threads are two levels deep
            String top = parent.isNull("parent_id") ? parent.optString("guid") : parent.optString("parent_id");
            replied = store.user(call.param("reply_to_user_id"));
            comment.put("parent_id", top).put("reply_to_user", replied == null ? JSONObject.NULL : replied.optString("username"));
        }
        synchronized (this) {
            comments.put(comment);
        }
        post.put("comment_count", post.optInt("comment_count") + 1);
        store.activity(user, community ? "community_comment" : "commented", "You commented on <b>" + post.optString("post_title", "a community post")
                + "</b>", "post_id", postId, "hub_id", comment.optString("hub_id"), "comment_id", comment.optString("guid"), "description", text);
        if (community && Store.contains(user.optJSONArray("roles"), "celebrity")) {
            // the community post shows the celebrity's reply, which opens the post at this comment
            post.put("celebrity_replied", author(user).put("celebrity_color", user.optString("celebrity_color")).put("comment_id", comment.optString("guid")));
        }
        JSONObject shaped = shape(comment, parent == null);
        store.server.sockets.toChannel((community ? "topic" : "post") + postId, new JSONObject().put("params", new JSONObject().put("comment", shaped)));
        String name = (user.optString("first_name") + " " + user.optString("last_name")).trim();
        JSONObject author = post.optJSONObject("author");
        String authorId = author == null ? null : author.optString("user_id", author.optString("guid", null));
        if (authorId != null && !authorId.equals(user.optString("id"))) {
            store.notify(authorId, note(community ? "community_post_reply" : "new_post_comment", name + " commented on your post.", postId, comment));
        }
        if (replied != null && !replied.optString("id").equals(user.optString("id")) && !replied.optString("id").equals(authorId)) {
            store.notify(replied.optString("id"), note(community ? "community_comment_reply" : "my_friend_commented_my_comment",
                    name + " replied to your comment.", postId, comment));
        }
        return new JSONObject().put("result", shaped);
    }

    private JSONObject note(String type, String text, String postId, JSONObject comment) throws Exception {
        return new JSONObject().put("type", type).put("text", text).put("for_me", true).put("post_id", postId)
                .put("hub_id", comment.optString("hub_id")).put("hub", store.hub(comment.optString("hub_id")))
                .put("comment", new JSONObject().put("guid", comment.optString("guid")).put("post_id", postId)
                        .put("hub_id", comment.optString("hub_id")).put("publish_date", comment.optString("publish_date"))
                        .put("modified_date", comment.optString("modified_date"))
                        .put("parent_id", comment.opt("parent_id")).put("text", comment.optString("text"))
                        .put("author", author(store.user(comment.optString("author_id")))));
    }

    /** Edits my comment: new text, and the picture of "media" (an empty media removes it). */
    private Object edit(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject comment = comment(call.param("comment_id"));
        if (!comment.optString("author_id").equals(user.optString("id"))) {
            throw Reply.fail(400, 6, "You can only edit your own comments.");
        }
        if (call.param("comment") != null) {
            comment.put("text", call.param("comment"));
        }
        JSONObject media = call.body.optJSONObject("media");
        if (media != null && media.optJSONObject("picture") != null) {
            comment.put("media", new JSONObject().put("picture", media.getJSONObject("picture")));
        } else if (media != null) {
            comment.remove("media");
        }
        comment.put("modified_date", Store.now());
        return shape(comment, comment.isNull("parent_id"));
    }

    /** Deletes a comment (and its replies): its author, a manager or a moderator of its hub may. */
    private Object delete(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject comment = comment(call.param("comment_id"));
        if (!mayDelete(user, comment)) {
            throw Reply.fail(400, 6, "Only the author, the hub's managers and moderators may delete this comment.");
        }
        int removed = 0;
        synchronized (this) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject each = comments.optJSONObject(i);
                if (each == comment || comment.optString("guid").equals(each.optString("parent_id"))) {
                    if (!each.optBoolean("is_removed")) {
                        each.put("is_removed", true);
                        removed++;
                    }
                }
            }
        }
        JSONObject post = (comment.optBoolean("community") ? store.communityPosts : store.posts).get(comment.optString("post_id"));
        if (post != null) {
            post.put("comment_count", Math.max(0, post.optInt("comment_count") - removed));
        }
        return Reply.success();
    }

    /** The author of a comment or an old community message, and the managers and moderators of its hub, may delete it. */
    static boolean mayDelete(JSONObject user, JSONObject item) {
        String hubId = item.optString("hub_id");
        return item.optString("author_id").equals(user.optString("id")) || listed(user.optJSONArray("manager_hubs"), hubId)
                || listed(user.optJSONArray("moderated"), hubId);
    }

    private static boolean listed(JSONArray hubs, String hubId) {
        for (int i = 0; hubs != null && i < hubs.length(); i++) {
            JSONObject hub = hubs.optJSONObject(i);
            if (hub != null && hubId.equals(hub.optString("guid"))) {
                return true;
            }
        }
        return false;
    }

    /** Records a report of a comment (its "reported_by" account ids). */
    private Object report(Call call, String guid) throws Exception {
        JSONObject user = call.user();
        JSONObject comment = comment(guid);
        JSONArray by = comment.optJSONArray("reported_by");
        if (by == null) {
            by = new JSONArray();
            comment.put("reported_by", by);
        }
        if (!Store.contains(by, user.optString("id"))) {
            by.put(user.optString("id"));
        }
        return Reply.success();
    }
}
