package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: the old community API that the feed's community-update
 * card opens: its topics (OldTopic, kept in the feed posts' "community_stat" that name them), marked read
 * per account, and their messages (CommunityReply, seeded from the data file's "community_messages"): read
 * newest first in pages of "count" by the "last" cursor (first-level ones by topic_guid, replies by
 * parent_id), write, reply (filed under the first-level message), edit, delete (the author, the hub's
 * managers and moderators) and report. A topic's reply_count follows its messages.
 */
public class OldCommunityApi {

    private final Store store;
    /** The messages: the CommunityReply shape with "author_id" and "reported_by" instead of "author". */
    private final JSONArray messages;
    /** The topics by guid, as the feed posts hold them. */
    private final Map<String, JSONObject> topics = new LinkedHashMap<String, JSONObject>();

    OldCommunityApi(StandInServer server) {
        this.store = server.store;
        messages = store.data.optJSONArray("community_messages") != null ? store.data.optJSONArray("community_messages") : new JSONArray();
        try {
            store.data.put("community_messages", messages);
            for (JSONObject post : store.posts.values()) {
                JSONObject stat = post.optJSONObject("community_stat");
                JSONArray amounts = stat == null ? null : stat.optJSONArray("new_topics_amount");
                for (int i = 0; amounts != null && i < amounts.length(); i++) {
                    collect(amounts.getJSONObject(i).optJSONArray("topics"), post);
                }
                for (String key : new String[]{"replies_amount_in_my_topics", "top_topics"}) {
                    collect(stat == null ? null : stat.optJSONArray(key), post);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("bad community_stat in the data file", e);
        }
        server.route("GET", "front/community_topic", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONArray result = new JSONArray();
                JSONObject topic = topics.get(String.valueOf(call.param("topic_guid")));
                if ("topic_guid".equals(call.param("by")) && topic != null) {
                    result.put(new JSONObject(topic.toString()).put("is_read", Store.contains(topic.optJSONArray("read_by"), user.optString("id"))));
                }
                return new JSONObject().put("last", "").put("count", result.length()).put("result", result);
            }
        });
        server.route("PUT", "front/community_topic/{guid}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject topic = topic(call.param("guid"));
                if (!call.body.optBoolean("read")) {
                    throw Reply.fail(400, 400, "Only reading a topic is open here.");
                }
                synchronized (OldCommunityApi.this) {
                    if (!Store.contains(topic.optJSONArray("read_by"), user.optString("id"))) {
                        topic.append("read_by", user.optString("id"));
                    }
                    topic.put("reply_count_new", 0);
                }
                return Reply.success();
            }
        });
        server.route("GET", "front/community_message", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                String parentId = call.param("parent_id");
                List<JSONObject> all = parentId != null ? thread(null, message(parentId).optString("guid"))
                        : thread(topic(call.param("topic_guid")).optString("guid"), null);
                int end = all.size();
                String last = call.param("last");
                for (int i = 0; last != null && !last.isEmpty() && i < all.size(); i++) {
                    if (all.get(i).optString("guid").equals(last)) {
                        end = i;
                    }
                }
                int start = Math.max(0, end - call.intParam("count", 20));
                JSONArray page = new JSONArray();
                for (JSONObject message : all.subList(start, end)) {
                    page.put(shape(message));
                }
                return new JSONObject().put("last", start > 0 ? all.get(start).optString("guid") : "").put("count", all.size())
                        .put("result", page);
            }
        });
        server.route("POST", "front/community_message", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return create(call);
            }
        });
        server.route("PUT", "front/community_message", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                if (call.body.has("edit")) {
                    return edit(user, call.body.getJSONArray("edit").getJSONObject(0));
                } else if (call.body.has("delete")) {
                    return delete(user, message(call.body.getJSONArray("delete").optString(0)));
                }
                JSONObject message = message(call.body.optJSONArray("spam") == null ? null : call.body.getJSONArray("spam").optString(0));
                synchronized (OldCommunityApi.this) {
                    if (!Store.contains(message.optJSONArray("reported_by"), user.optString("id"))) {
                        message.append("reported_by", user.optString("id"));
                    }
                }
                return Reply.success();
            }
        });
    }

    private void collect(JSONArray list, JSONObject post) throws org.json.JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject topic = list.getJSONObject(i);
            if (!topics.containsKey(topic.optString("guid"))) {
                topics.put(topic.optString("guid"), topic.put("hub_id", topic.optString("hub_id", post.optString("hub_id"))));
            }
        }
    }

    private JSONObject topic(String guid) {
        JSONObject topic = guid == null ? null : topics.get(guid);
        if (topic == null) {
            throw Reply.fail(404, 404, "This topic is no longer available.");
        }
        return topic;
    }

    private synchronized JSONObject message(String guid) {
        for (int i = 0; guid != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message.optString("guid").equals(guid) && !message.optBoolean("is_removed")) {
                return message;
            }
        }
        throw Reply.fail(404, 404, "This message is no longer available.");
    }

    /** Live first-level messages of a topic (parentId null) or replies under a message, oldest first. */
    private synchronized List<JSONObject> thread(String topicGuid, String parentId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (!message.optBoolean("is_removed") && (parentId == null
                    ? message.optString("topic_guid").equals(topicGuid) && message.isNull("parent_id")
                    : parentId.equals(message.optString("parent_id", null)))) {
                found.add(message);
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

    /** A message as the app reads it (CommunityReply); a first-level one counts its replies. */
    private JSONObject shape(JSONObject message) throws Exception {
        JSONObject out = new JSONObject(message.toString());
        out.remove("author_id");
        out.remove("reported_by");
        JSONObject user = store.user(message.optString("author_id"));
        JSONObject author = new JSONObject().put("is_active", true);
        if (user != null) {
            author.put("guid", user.optString("id")).put("user_id", user.optString("id")).put("username", user.optString("username"))
                    .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                    .put("name", store.profile(user).optString("name")).put("profile_image", user.optJSONObject("profile_image"))
                    .put("role", user.optJSONArray("roles"));
        }
        out.put("author", author);
        if (message.isNull("parent_id")) {
            out.put("comment_count", thread(null, message.optString("guid")).size());
        }
        return out;
    }

    /** The pictures of a "media" the app sent ({"picture":[image or null]}), nulls left out. */
    private static JSONArray pictures(JSONObject media) {
        JSONArray sent = media == null ? null : media.optJSONArray("picture");
        JSONArray pictures = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            if (sent.optJSONObject(i) != null) {
                pictures.put(sent.optJSONObject(i));
            }
        }
        return pictures;
    }

    private Object create(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject topic = topic(call.param("topic_guid"));
        String text = call.param("text") == null ? "" : call.param("text").trim();
        JSONArray pictures = pictures(call.body.optJSONObject("media"));
        if (text.isEmpty() && pictures.length() == 0) {
            throw Reply.fail(400, 7, "Write something or add a photo.");
        }
        JSONObject message = new JSONObject().put("guid", store.newId("m")).put("topic_guid", topic.optString("guid"))
                .put("hub_id", topic.optString("hub_id")).put("author_id", user.optString("id")).put("text", text)
                .put("parent_id", JSONObject.NULL).put("reply_to_user", JSONObject.NULL).put("publish_date", Store.now())
                .put("modified_date", Store.now()).put("is_removed", false).put("likes", 0)
                .put("media", new JSONObject().put("picture", pictures));
        if (call.param("parent_id") != null) {
            // replies are filed under the first-level message: threads are two levels deep
            JSONObject parent = message(call.param("parent_id"));
            JSONObject replied = store.user(call.param("reply_to_user_id"));
            message.put("parent_id", parent.isNull("parent_id") ? parent.optString("guid") : parent.optString("parent_id"))
                    .put("reply_to_user", replied == null ? JSONObject.NULL : replied.optString("username"));
        }
        synchronized (this) {
            messages.put(message);
            topic.put("reply_count", topic.optInt("reply_count") + 1);
        }
        return new JSONObject().put("result", shape(message));
    }

    /** Edits my message: its text and its pictures (none when the app sends [null]). */
    private Object edit(JSONObject user, JSONObject edit) throws Exception {
        JSONObject message = message(edit.optString("guid", null));
        if (!message.optString("author_id").equals(user.optString("id"))) {
            throw Reply.fail(400, 6, "You can only edit your own messages.");
        }
        synchronized (this) {
            message.put("text", edit.optString("text", message.optString("text")))
                    .put("media", new JSONObject().put("picture", pictures(edit.optJSONObject("media")))).put("modified_date", Store.now());
        }
        return new JSONObject().put("result", shape(message));
    }

    /** Deletes a message and its replies: its author, a manager or a moderator of its hub may. */
    private Object delete(JSONObject user, JSONObject message) throws Exception {
        if (!CommentsApi.mayDelete(user, message)) {
            throw Reply.fail(400, 6, "Only the author, the hub's managers and moderators may delete this message.");
        }
        synchronized (this) {
            int removed = 0;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject each = messages.optJSONObject(i);
                if ((each == message || message.optString("guid").equals(each.optString("parent_id"))) && !each.optBoolean("is_removed")) {
                    each.put("is_removed", true);
                    removed++;
                }
            }
            JSONObject topic = topics.get(message.optString("topic_guid"));
            if (topic != null) {
                topic.put("reply_count", Math.max(0, topic.optInt("reply_count") - removed));
            }
        }
        return Reply.success();
    }
}
