package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the stand-in server: the hub's feed and a post's detail (but not rate, share and
 * rated users): the stream, one post, premium posts bought with coins, poll/trivia/prediction answers
 * and their counts, viewed and watched counts; the changed post goes out on the channel "post{id}".
 * The operator command "disable-hub <hub id>" disables a hub: it is no longer listed and its members
 * are told over /chat/all (hub_was_disabled).
 */
public class FeedApi {

    /** Keys kept on a post that never leave the server: answers {user id: option index, -1 = timed out}, buyers and viewers (user ids). */
    private static final String[] PRIVATE = {"answers", "buyers", "viewers"};

    private final Store store;

    FeedApi(StandInServer server) {
        this.store = server.store;
        server.route("GET", "front/getStream", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return stream(call);
            }
        });
        server.route("GET", "front/getPost", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                return new JSONObject().put("post", view(post(call), user));
            }
        });
        server.route("POST", "front/post/purchasePost", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return purchase(call);
            }
        });
        server.route("POST", "front/bitesVote", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                int index = call.intParam("answer_index", -2);
                JSONObject post = post(call);
                JSONArray options = post.has("question") ? post.getJSONObject("question").optJSONArray("options") : null;
                if (options == null || index < 0 || index >= options.length()) {
                    throw Reply.fail(400, 11, "This answer is not one of the post's options.");
                }
                return answer(call.user(), post, index);
            }
        });
        server.route("POST", "front/bitesActivityTimedOut", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return answer(call.user(), post(call), -1);
            }
        });
        server.route("POST", "front/bitesActivityViewed", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject post = post(call);
                synchronized (store) {
                    add(post, "viewers", user.optString("id"));
                }
                return Reply.success();
            }
        });
        server.route("POST", "front/feed/content_view", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONObject post = post(call);
                synchronized (store) {
                    post.put("content_views", post.optInt("content_views") + 1);
                }
                pushPost(post);
                return Reply.success();
            }
        });
        server.operator("disable-hub", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                return disableHub(args.length > 0 ? args[0] : null);
            }
        });
    }

    /** The hub's published posts, newest first, at most count, older than "before" when it is given. */
    private Object stream(Call call) throws Exception {
        JSONObject user = call.user();
        String hubId = call.param("hub_id");
        int count = Math.max(1, call.intParam("count", 15));
        long before = call.param("before") == null ? Long.MAX_VALUE : Store.parseDate(call.param("before"));
        long now = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject post : store.posts.values()) {
                long date = Store.parseDate(post.optString("publish_date"));
                if (post.optString("hub_id").equals(hubId) && date <= now && date < before && !post.optBoolean("is_draft")
                        && post.optBoolean("is_approved", true) && !"deleted".equals(post.optString("post_status"))) {
                    found.add(post);
                }
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(Store.parseDate(b.optString("publish_date")), Store.parseDate(a.optString("publish_date")));
            }
        });
        JSONArray posts = new JSONArray();
        for (int i = 0; i < found.size() && i < count; i++) {
            posts.put(view(found.get(i), user));
        }
        return new JSONObject().put("posts", posts);
    }

    private JSONObject post(Call call) {
        JSONObject post = store.posts.get(String.valueOf(call.param("post_id")));
        if (post == null || "deleted".equals(post.optString("post_status"))) {
            throw Reply.fail(404, 404, "This post is no longer available.");
        }
        return post;
    }

    /** The post as one account sees it: its like and repost, bought or not, and the answers counted so far with its own. */
    JSONObject view(JSONObject post, JSONObject user) throws Exception {
        JSONObject view;
        synchronized (store) {
            view = store.postFor(ChallengesApi.view(user, post), user == null ? "" : user.optString("id"));
        }
        view.put("is_free", post.optInt("coins") <= 0);
        view.put("is_bought", user != null && has(post, "buyers", user.optString("id")));
        for (String key : PRIVATE) {
            view.remove(key);
        }
        JSONObject question = view.optJSONObject("question");
        if (question != null && question.has("options")) {
            question.put("bites", bites(post, user));
        }
        return view;
    }

    /** Bites: total answers, this account's answer ("null" when none) and the count of each option. */
    private JSONObject bites(JSONObject post, JSONObject user) throws Exception {
        JSONObject given = post.optJSONObject("answers");
        int options = post.getJSONObject("question").getJSONArray("options").length();
        int[] counts = new int[options];
        JSONArray[] friends = new JSONArray[options];
        int total = 0;
        for (int i = 0; i < options; i++) {
            friends[i] = new JSONArray();
        }
        for (Iterator<String> users = given == null ? Collections.<String>emptyIterator() : given.keys(); users.hasNext(); ) {
            String answerer = users.next();
            int index = given.getInt(answerer);
            if (index >= 0 && index < options) {
                counts[index]++;
                total++;
                // the account's friends who gave this answer
                if (user != null && Store.contains(user.optJSONArray("friend_ids"), answerer) && store.user(answerer) != null) {
                    friends[index].put(store.card(store.user(answerer)).put("id", answerer));
                }
            }
        }
        JSONArray stat = new JSONArray();
        for (int i = 0; i < options; i++) {
            stat.put(new JSONObject().put("replies", counts[i]).put("friends", friends[i]));
        }
        boolean answered = given != null && user != null && given.has(user.optString("id"));
        return new JSONObject().put("total_replies", total).put("is_renew", false)
                .put("answer_index", answered ? given.get(user.optString("id")) : JSONObject.NULL).put("replies_stat", stat);
    }

    /** Records an account's answer (or its timeout, -1) once; a second answer is refused. */
    private Object answer(JSONObject user, JSONObject post, int index) throws Exception {
        synchronized (store) {
            if (!post.has("answers")) {
                post.put("answers", new JSONObject());
            }
            if (post.getJSONObject("answers").has(user.optString("id"))) {
                throw Reply.fail(409, 12, "You have already answered this question.");
            }
            post.getJSONObject("answers").put(user.optString("id"), index);
        }
        pushPost(post);
        return bites(post, user);
    }

    private Object purchase(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject post = post(call);
        String userId = user.optString("id");
        int price = Math.abs(post.optInt("coins"));
        synchronized (store) {
            if (price == 0 || has(post, "buyers", userId)) {
                return Reply.success();
            }
            if (user.optInt("coins") < price) {
                throw Reply.fail(400, 13, "You do not have enough coins to unlock this post.");
            }
            user.put("coins", user.optInt("coins") - price);
            add(post, "buyers", userId);
        }
        return Reply.success();
    }

    private static boolean has(JSONObject post, String key, String userId) {
        JSONArray ids = post.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static void add(JSONObject post, String key, String userId) throws Exception {
        if (!has(post, key, userId)) {
            post.put(key, (post.has(key) ? post.getJSONArray(key) : new JSONArray()).put(userId));
        }
    }

    /** Sends the changed post to everyone watching its detail page, each in the form that account sees. */
    void pushPost(JSONObject post) throws Exception {
        String channel = "post" + post.getString("post_id");
        for (String userId : store.server.sockets.usersOn(channel)) {
            store.server.sockets.toChannel(channel, userId,
                    new JSONObject().put("params", new JSONObject().put("post", view(post, store.user(userId)))));
        }
    }

    private String disableHub(String hubId) throws Exception {
        JSONObject hub = store.hub(hubId);
        if (hub == null) {
            return "no hub " + hubId + "; known: " + store.hubs.keySet();
        }
        hub.put("active", false);
        List<String> told = new ArrayList<String>();
        for (JSONObject user : new ArrayList<JSONObject>(store.users.values())) {
            if (store.hubIds(user).contains(hubId)) {
                told.add(user.optString("username"));
                store.server.sockets.toUser(user.optString("id"), new JSONObject().put("action", "notification")
                        .put("action_id", "notification_hub_was_disabled").put("guid", store.newId("n"))
                        .put("params", new JSONObject().put("type", "hub_was_disabled").put("hub", hub)
                                .put("text", hub.optString("name") + " is no longer available.").put("date", Store.now())));
            }
        }
        return "hub " + hubId + " disabled; told " + told;
    }
}
