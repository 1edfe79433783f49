/*
 * Registers profile routes that read and change the JSON accounts held by Store. Follow state
 * comes from each account's following_ids: is_follow checks the viewer's list, and is_followed
 * checks the other account's list. The follower and followed lists scan every account under the
 * store lock, then page by offset (default 0) and limit (default 20). Follow and unfollow first
 * drop the target id, so a repeated follow never duplicates it, and a follow also records a
 * "follow" activity. Activities are read from the end of Store.activities, keeping those dated
 * before "before", up to count (default 10). Hub badges are copied per request and marked locked
 * unless user_badges holds a date for their guid.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server: profiles and settings (but not getUserProfile and
 * editProfile, which AuthApi answers), the badges of a hub (game_user_badges), followers and
 * following and follow/unfollow. Follows are kept on the account as "following_ids"; the
 * activities are those Store.activity recorded. Badges, QR codes and Facebook pictures come from
 * the data file's "badges", "user_badges", "qr_codes" and "facebook_pictures".
 */
public class ProfileApi {

    private final Store store;

    ProfileApi(StandInServer server) {
        this.store = server.store;
        server.route("POST", "front/getFriendProfile", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return profileFor(call.user(), existing(call.param("friend_id")));
            }
        });
        server.route("GET", "front/accounts/followers", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return follows(call, true);
            }
        });
        server.route("GET", "front/accounts/followed", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return follows(call, false);
            }
        });
        server.route("PUT", "front/accounts/follow/{id}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return follow(call, true);
            }
        });
        server.route("DELETE", "front/accounts/follow/{id}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return follow(call, false);
            }
        });
        server.route("GET", "front/activities", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return activities(call);
            }
        });
        server.route("GET", "front/game_user_badges", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return badges(call);
            }
        });
        server.route("POST", "front/changePassword", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                if (!user.optString("password").equals(call.param("old_password"))) {
                    throw Reply.fail(400, 11, "The current password is not correct.");
                }
                String password = String.valueOf(call.param("new_password"));
                if (password.length() < 8) {
                    throw Reply.fail(400, 12, "A password has at least 8 characters.");
                }
                user.put("password", password);
                return Reply.success();
            }
        });
        server.route("POST", "front/importFbAvatar", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject pictures = store.data.optJSONObject("facebook_pictures");
                String url = pictures == null ? null : pictures.optString(user.optString("fb_id"), null);
                if (!user.has("fb_id") || url == null) {
                    throw Reply.fail(400, 13, "This account is not linked to Facebook.");
                }
                return new JSONObject().put("guid", store.newId("m")).put("url", url).put("width", 160).put("height", 160);
            }
        });
        server.route("POST", "front/qr/code", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONObject codes = store.data.optJSONObject("qr_codes");
                JSONObject code = codes == null ? null : codes.optJSONObject(String.valueOf(call.param("url")));
                if (code == null) {
                    throw Reply.fail(400, 392, "This QR code is not one of ours. Try another one.");
                }
                JSONObject success = new JSONObject(code.toString()).put("code", 1);
                return new JSONObject().put("success", success);
            }
        });
    }

    private JSONObject existing(String id) throws Exception {
        JSONObject user = store.user(id);
        if (user == null) {
            throw Reply.fail(404, 404, "This user does not exist.");
        }
        return user;
    }

    static boolean follows(JSONObject user, String otherId) {
        JSONArray ids = user.optJSONArray("following_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(otherId)) {
                return true;
            }
        }
        return false;
    }

    /** The profile as the viewer sees it: whether the viewer follows it, whether it follows the viewer. */
    private JSONObject profileFor(JSONObject viewer, JSONObject user) throws Exception {
        JSONObject profile = store.profile(user);
        profile.put("is_follow", follows(viewer, user.optString("id")));
        profile.put("is_followed", follows(user, viewer.optString("id")));
        JSONArray friends = viewer.optJSONArray("friend_ids");
        profile.put("relationship", friends != null && friends.toString().contains("\"" + user.optString("id") + "\"") ? 3 : 0);
        return profile;
    }

    private Object follows(Call call, boolean followers) throws Exception {
        JSONObject viewer = call.user();
        JSONObject user = call.param("user_id") == null ? viewer : existing(call.param("user_id"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject other : store.users.values()) {
                if (followers ? follows(other, user.optString("id")) : follows(user, other.optString("id"))) {
                    found.add(other);
                }
            }
        }
        int offset = call.intParam("offset", 0);
        int limit = call.intParam("limit", 20);
        JSONArray results = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            results.put(profileFor(viewer, found.get(i)));
        }
        return new JSONObject().put("results", results);
    }

    private Object follow(Call call, boolean follow) throws Exception {
        JSONObject user = call.user();
        JSONObject other = existing(call.param("id"));
        if (other == user) {
            throw Reply.fail(400, 14, "You cannot follow yourself.");
        }
        synchronized (store) {
            JSONArray ids = user.optJSONArray("following_ids");
            JSONArray kept = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (!ids.optString(i).equals(other.optString("id"))) {
                    kept.put(ids.optString(i));
                }
            }
            if (follow) {
                kept.put(other.optString("id"));
            }
            user.put("following_ids", kept);
        }
        if (follow) {
            store.activity(user, "follow", "You followed <b>" + store.profile(other).optString("name") + "</b>",
                    "friend_id", other.optString("id"), "image", other.optJSONObject("profile_image"));
        }
        return Reply.success();
    }

    private Object activities(Call call) throws Exception {
        call.user();
        JSONObject user = existing(call.param("user_id"));
        long before = call.param("before") == null ? Long.MAX_VALUE : Store.parseDate(call.param("before"));
        int count = call.intParam("count", 10);
        JSONArray result = new JSONArray();
        List<JSONObject> list = store.activities(user.optString("id"));
        for (int i = list.size() - 1; i >= 0 && result.length() < count; i--) {
            if (Store.parseDate(list.get(i).optString("date")) < before) {
                result.put(list.get(i));
            }
        }
        return new JSONObject().put("activities", result);
    }

    private Object badges(Call call) throws Exception {
        JSONObject viewer = call.user();
        JSONObject user = call.param("user_id") == null ? viewer : existing(call.param("user_id"));
        String hubId = call.param("hub_id");
        if (store.hub(hubId) == null) {
            throw Reply.fail(404, 404, "No such hub.");
        }
        JSONObject all = store.data.optJSONObject("badges");
        JSONArray hubBadges = all == null ? null : all.optJSONArray(hubId);
        JSONObject earned = store.data.optJSONObject("user_badges") == null ? null
                : store.data.optJSONObject("user_badges").optJSONObject(user.optString("id"));
        JSONArray result = new JSONArray();
        for (int i = 0; hubBadges != null && i < hubBadges.length(); i++) {
            JSONObject badge = new JSONObject(hubBadges.getJSONObject(i).toString()).put("hub_id", hubId);
            String date = earned == null ? null : earned.optString(badge.optString("guid"), null);
            badge.put("is_locked", date == null);
            if (date != null) {
                badge.put("badge_date", date);
            }
            result.put(badge);
        }
        return new JSONObject().put("badges", result);
    }
}
