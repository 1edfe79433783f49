package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in server: find friends and friend requests (suggestedUsers,
 * accounts/users, inviteFriend, addFriend, external_invite). A friend request is a
 * friendship_request notification of the asked account that names the asking one; accepting it
 * (addFriend) makes both friends ("friend_ids" on both accounts). Invites to people outside the
 * platform are kept on the inviting account ("external_invites": {social_id, id, hub_id}).
 */
public class FriendsApi {

    private final Store store;

    FriendsApi(StandInServer server) {
        this.store = server.store;
        server.route("GET", "front/suggestedUsers", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject user : others(me)) {
                    if (!ids(me, "friend_ids").contains(user.optString("id"))) {
                        found.add(user);
                    }
                }
                return new JSONObject().put("result", page(me, found, call.intParam("offset", 0), call.intParam("limit", 20)));
            }
        });
        server.route("GET", "front/accounts/users", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                String q = String.valueOf(call.param("q")).trim().toLowerCase();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject user : others(me)) {
                    String names = user.optString("username") + " " + user.optString("first_name") + " " + user.optString("last_name");
                    if (!q.isEmpty() && names.toLowerCase().contains(q)) {
                        found.add(user);
                    }
                }
                int offset = call.intParam("last", 0);
                int limit = call.intParam("limit", 20);
                JSONArray users = page(me, found, offset, limit);
                return new JSONObject().put("users", users).put("last", String.valueOf(offset + users.length()));
            }
        });
        server.route("POST", "front/inviteFriend", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return befriend(call);
            }
        });
        server.route("POST", "front/addFriend", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return befriend(call);
            }
        });
        server.route("POST", "front/external_invite", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                JSONArray invites = me.optJSONArray("external_invites");
                if (invites == null) {
                    invites = new JSONArray();
                    me.put("external_invites", invites);
                }
                JSONArray ids = call.body.optJSONArray("ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    invites.put(new JSONObject().put("social_id", call.body.optInt("social_id"))
                            .put("id", ids.optString(i)).put("hub_id", call.param("hub_id")));
                }
                return Reply.success();
            }
        });
    }

    /** Every account but mine, in the data file's order. */
    private List<JSONObject> others(JSONObject me) {
        List<JSONObject> others = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject user : store.users.values()) {
                if (!user.optString("id").equals(me.optString("id")) && !user.optBoolean("banned")) {
                    others.add(user);
                }
            }
        }
        return others;
    }

    /** The accounts from offset on, at most limit, as SuggestedUser seen by me. */
    private JSONArray page(JSONObject me, List<JSONObject> users, int offset, int limit) throws Exception {
        JSONArray result = new JSONArray();
        List<String> friends = ids(me, "friend_ids");
        List<String> following = ids(me, "following_ids");
        for (int i = Math.max(0, offset); i < users.size() && result.length() < limit; i++) {
            JSONObject user = users.get(i);
            String id = user.optString("id");
            int mutual = 0;
            for (String theirs : ids(user, "friend_ids")) {
                mutual += friends.contains(theirs) ? 1 : 0;
            }
            result.put(new JSONObject().put("id", id).put("username", user.optString("username"))
                    .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                    .put("profile_image", user.optJSONObject("profile_image")).put("role", user.optJSONArray("roles"))
                    .put("fb_id", user.optString("fb_id")).put("is_celebrity", user.optBoolean("is_celebrity"))
                    .put("is_friend", friends.contains(id)).put("is_subscribed", friends.contains(id) || request(user, me) != null)
                    .put("is_follow", following.contains(id)).put("is_followed", ids(user, "following_ids").contains(me.optString("id")))
                    .put("cnt", mutual));
        }
        return result;
    }

    /**
     * inviteFriend and addFriend: for each named account, accepts its friend request to me when it
     * sent one (both become friends and it is told), else asks it (a friend request it is told of).
     */
    private Object befriend(Call call) throws Exception {
        JSONObject me = call.user();
        JSONArray users = call.body.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject other = store.user(users.optJSONObject(i) == null ? null : users.optJSONObject(i).optString("id"));
            if (other == null) {
                throw Reply.fail(404, 404, "No such user.");
            }
            String myId = me.optString("id");
            String otherId = other.optString("id");
            JSONObject asked = request(me, other);
            if (asked != null) {
                synchronized (store.notifications) {
                    store.notifications.get(myId).remove(asked);
                }
                addId(me, "friend_ids", otherId);
                addId(other, "friend_ids", myId);
                store.notify(otherId, new JSONObject().put("type", "someone_confirmed_my_friends_request").put("for_me", true)
                        .put("text", name(me) + " accepted your friend request.").put("user", store.card(me))
                        .put("focus_range", new JSONArray().put(new JSONObject().put("location", 0).put("length", name(me).length()))));
            } else if (!ids(me, "friend_ids").contains(otherId) && request(other, me) == null) {
                JSONObject hub = store.hub(call.param("hub_id"));
                String text = name(me) + " wants to be your friend" + (hub == null ? "." : " on " + hub.optString("name") + ".");
                JSONArray buttons = new JSONArray()
                        .put(new JSONObject().put("title", "Accept").put("button_type", "accept_friend").put("metadata", new JSONObject().put("guid", myId)))
                        .put(new JSONObject().put("title", "Deny").put("button_type", "deny_friend").put("metadata", new JSONObject().put("guid", myId)));
                JSONObject params = new JSONObject().put("type", "friendship_request").put("for_me", true).put("text", text)
                        .put("user", store.card(me)).put("buttons", buttons)
                        .put("focus_range", new JSONArray().put(new JSONObject().put("location", 0).put("length", name(me).length())));
                if (hub != null) {
                    params.put("hub", hub).put("hub_id", hub.optString("id"));
                }
                store.notify(otherId, params);
            }
        }
        return Reply.success();
    }

    /** The friend request that from sent to to and that to still holds, or null. */
    private JSONObject request(JSONObject to, JSONObject from) {
        synchronized (store.notifications) {
            List<JSONObject> list = store.notifications.get(to.optString("id"));
            for (JSONObject notification : list == null ? new ArrayList<JSONObject>() : list) {
                JSONObject params = notification.optJSONObject("params");
                if ("friendship_request".equals(params.optString("type"))
                        && from.optString("id").equals(params.optJSONObject("user").optString("guid"))) {
                    return notification;
                }
            }
        }
        return null;
    }

    private static String name(JSONObject user) {
        return (user.optString("first_name") + " " + user.optString("last_name")).trim();
    }

    static List<String> ids(JSONObject user, String key) {
        List<String> ids = new ArrayList<String>();
        JSONArray array = user.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    private static void addId(JSONObject user, String key, String id) throws Exception {
        List<String> ids = ids(user, key);
        if (!ids.contains(id)) {
            ids.add(id);
            user.put(key, new JSONArray(ids));
        }
    }
}
