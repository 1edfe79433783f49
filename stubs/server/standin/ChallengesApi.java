package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the stand-in server: challenges. A challenge is a feed post of
 * Store.posts with "is_challenge" and a "challenge" object; what the server keeps about it sits
 * in the post's private key "challenge_state" (data file: "start_days"/"finish_days" from the
 * seeding day, which also give the post's publish date, else the challenge's own dates stay;
 * "checkins" true when daily check-ins count, "participants" and "winners" user ids)
 * and grows with "checkin_days" {userId: [day numbers]} and "read" user ids. view() gives the post
 * as one account sees it (is_entered, is_read, its own check-in days), without the private key.
 */
public class ChallengesApi {

    private static final long DAY = 24L * 3600 * 1000;
    private final Store store;

    ChallengesApi(StandInServer server) {
        this.store = server.store;
        long today = System.currentTimeMillis() / DAY * DAY;
        for (JSONObject post : store.posts.values()) {
            JSONObject state = post.optJSONObject("challenge_state");
            JSONObject challenge = post.optJSONObject("challenge");
            if (state != null && challenge != null && state.has("start_days")) {
                try {
                    challenge.put("start_date", challengeDate(today + state.optInt("start_days") * DAY));
                    challenge.put("finish_date", challengeDate(today + state.optInt("finish_days") * DAY));
                    // published when the challenge starts
                    post.put("publish_date", Store.date(today + state.optInt("start_days") * DAY));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        server.route("GET", "front/post/challenges", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return list(call);
            }
        });
        server.route("POST", "front/post/challenges", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return join(call);
            }
        });
        server.route("PUT", "front/post/challenges", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONArray read = call.body.optJSONArray("read");
                for (int i = 0; read != null && i < read.length(); i++) {
                    JSONObject state = state(read.optString(i));
                    synchronized (store) {
                        if (!contains(state.optJSONArray("read"), user.optString("id"))) {
                            state.append("read", user.optString("id"));
                        }
                    }
                }
                return Reply.success();
            }
        });
        server.route("POST", "front/post/checkIn", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return checkIn(call);
            }
        });
        server.route("GET", "front/post/users", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return users(call);
            }
        });
    }

    /** The post as this account sees it: the challenge's per-account keys filled in, the server's own keys left out. */
    public static JSONObject view(JSONObject user, JSONObject post) throws JSONException {
        JSONObject result = new JSONObject(post.toString());
        JSONObject state = (JSONObject) result.remove("challenge_state");
        if (state == null) {
            return result;
        }
        String userId = user == null ? "" : user.optString("id");
        JSONObject challenge = result.getJSONObject("challenge");
        challenge.put("users_cnt", length(state.optJSONArray("participants")));
        challenge.put("winners_cnt", length(state.optJSONArray("winners")));
        challenge.put("is_entered", contains(state.optJSONArray("participants"), userId));
        challenge.put("is_read", contains(state.optJSONArray("read"), userId));
        if (state.optBoolean("checkins")) {
            JSONObject days = state.optJSONObject("checkin_days");
            JSONArray mine = days == null ? null : days.optJSONArray(userId);
            challenge.put("checkins", mine == null ? new JSONArray() : mine);
        }
        return result;
    }

    private Object list(Call call) throws JSONException {
        JSONObject user = call.user();
        String hubId = call.param("hub_id");
        boolean mine = "true".equals(call.param("is_my"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject post : store.posts.values()) {
                JSONObject state = post.optJSONObject("challenge_state");
                if (state == null || hubId != null && !hubId.equals(post.optString("hub_id"))
                        || hubId != null && mine != contains(state.optJSONArray("participants"), user.optString("id"))) {
                    continue;
                }
                found.add(view(user, post));
            }
        }
        return new JSONObject().put("utc", System.currentTimeMillis() / 1000).put("posts", new JSONArray(found));
    }

    /** Joins: the challenge must still run, the account must hold its badges and coins; the coins are spent. */
    private Object join(Call call) throws JSONException {
        JSONObject user = call.user();
        JSONObject post = challengePost(call.param("post_id"));
        JSONObject state = post.getJSONObject("challenge_state");
        JSONObject require = post.getJSONObject("challenge").optJSONObject("require");
        synchronized (store) {
            if (contains(state.optJSONArray("participants"), user.optString("id"))) {
                throw Reply.fail(400, 400, "You have already joined this challenge.");
            }
            if (Store.parseDate(post.getJSONObject("challenge").optString("finish_date") + ":00") < System.currentTimeMillis()) {
                throw Reply.fail(400, 400, "This challenge has ended.");
            }
            JSONArray badges = require == null ? null : require.optJSONArray("badges");
            for (int i = 0; badges != null && i < badges.length(); i++) {
                if (!contains(user.optJSONArray("badge_names"), badges.optString(i))) {
                    throw Reply.fail(400, 400, "You need the badge " + badges.optString(i) + " to join this challenge.");
                }
            }
            int cost = require == null ? 0 : require.optInt("coins");
            if (user.optInt("coins") < cost) {
                throw Reply.fail(400, 400, "You don't have enough coins to join this challenge.");
            }
            user.put("coins", user.optInt("coins") - cost);
            state.append("participants", user.optString("id"));
        }
        return Reply.success();
    }

    private Object checkIn(Call call) throws JSONException {
        JSONObject user = call.user();
        JSONObject post = challengePost(call.param("post_id"));
        JSONObject state = post.getJSONObject("challenge_state");
        String userId = user.optString("id");
        synchronized (store) {
            if (!contains(state.optJSONArray("participants"), userId)) {
                throw Reply.fail(400, 400, "Join the challenge before you check in.");
            }
            if (!state.optBoolean("checkins")) {
                throw Reply.fail(400, 400, "This challenge has no daily check-in.");
            }
            if (!state.has("checkin_days")) {
                state.put("checkin_days", new JSONObject());
            }
            // Days are numbered as the app's TimeUtil.getDayFromDate counts them: day n ends at n * DAY.
            long today = System.currentTimeMillis() / DAY + 1;
            JSONObject days = state.getJSONObject("checkin_days");
            if (!contains(days.optJSONArray(userId), String.valueOf(today))) {
                days.append(userId, today);
            }
        }
        return Reply.success();
    }

    /** Participants or winners, paged by limit and offset, as PostUser. */
    private Object users(Call call) throws JSONException {
        JSONObject me = call.user();
        JSONObject post = challengePost(call.param("post_id"));
        JSONArray ids = post.getJSONObject("challenge_state")
                .optJSONArray("true".equals(call.param("is_winners")) ? "winners" : "participants");
        int offset = call.intParam("offset", 0);
        int limit = call.intParam("limit", 10);
        JSONArray users = new JSONArray();
        for (int i = offset; ids != null && i < ids.length() && i < offset + limit; i++) {
            JSONObject user = store.user(ids.optString(i));
            if (user != null) {
                users.put(new JSONObject().put("guid", user.optString("id")).put("username", user.optString("username"))
                        .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                        .put("roles", user.optJSONArray("roles")).put("image", user.optJSONObject("profile_image"))
                        .put("is_follow", contains(me.optJSONArray("following_ids"), user.optString("id")))
                        .put("is_followed", contains(user.optJSONArray("following_ids"), me.optString("id")))
                        .put("is_user_friend", contains(me.optJSONArray("friend_ids"), user.optString("id"))));
            }
        }
        return new JSONObject().put("total", length(ids)).put("users", users);
    }

    private JSONObject challengePost(String postId) {
        JSONObject post = postId == null ? null : store.posts.get(postId);
        if (post == null || !post.has("challenge_state")) {
            throw Reply.fail(404, 404, "This challenge does not exist.");
        }
        return post;
    }

    private JSONObject state(String postId) {
        return challengePost(postId).optJSONObject("challenge_state");
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int length(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    /** Challenge dates are read by the app as yyyy-MM-dd'T'HH:mm, UTC. */
    private static String challengeDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
