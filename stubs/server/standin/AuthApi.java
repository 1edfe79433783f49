package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server: start, sign-up, sign-in and session, the own
 * profile (getUserProfile, the complete-profile form), the hub list and joining, uploads
 * and the files it serves.
 */
public class AuthApi {

    private final Store store;
    /** Pictures uploaded before an account exists (the sign-up form's photo), by the sender's address. */
    private final Map<String, JSONObject> pendingAvatars = new ConcurrentHashMap<String, JSONObject>();

    AuthApi(StandInServer server) {
        this.store = server.store;
        operators(server);
        server.route("GET", "front/landingInfo", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return new JSONObject().put("landing_info", store.data.getJSONObject("landing_info"));
            }
        });
        server.route("POST", "front/signUp", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return signUp(call);
            }
        });
        server.route("POST", "front/login", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = store.userByName(call.param("username"));
                if (user == null) {
                    user = store.userBy("email", call.param("username"));
                }
                if (user == null || !user.optString("password").equals(call.param("password"))) {
                    throw Reply.fail(401, 1, "The username or password is not correct.");
                }
                if (user.optBoolean("banned")) {
                    throw Reply.fail(403, 2, "This account has been banned. Contact support for help.");
                }
                return Reply.of(new JSONObject()).cookie(store.openSession(user));
            }
        });
        server.route("POST", "front/loginWithFacebook", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return loginWithFacebook(call);
            }
        });
        server.route("POST", "front/forgotPassword", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                if (store.userBy("email", call.param("email")) == null) {
                    throw Reply.fail(404, 4, "No account uses this email address.");
                }
                return Reply.success();
            }
        });
        server.route("POST", "front/emailConfirm", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.param("token") == null ? null : store.userBy("confirm_token", call.param("token"));
                if (user == null) {
                    throw Reply.fail(400, 5, "This confirmation link is not valid.");
                }
                user.remove("confirm_token");
                user.put("email_confirmed", true);
                return Reply.success();
            }
        });
        server.route("POST", "front/logout", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                // an ended session logs out too: the app logs out when it is told that its session ended
                JSONObject user = call.userOrNull();
                store.endSession(call.session());
                if (user != null) {
                    store.server.sockets.closeUser(user.optString("id"));
                }
                return Reply.success();
            }
        });
        server.route("POST", "front/registerToken", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return token(call, true);
            }
        });
        server.route("POST", "front/removeToken", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return call.userOrNull() == null ? Reply.success() : token(call, false);
            }
        });
        server.route("GET", "front/getUserProfile", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                if (call.param("username") == null) {
                    return store.profile(me);
                }
                JSONObject other = store.userByName(call.param("username"));
                if (other == null) {
                    throw Reply.fail(404, 404, "No user is called " + call.param("username") + ".");
                }
                // as the viewer sees it: whether the viewer follows it, whether it follows the viewer
                return store.profile(other).put("is_follow", ProfileApi.follows(me, other.optString("id")))
                        .put("is_followed", ProfileApi.follows(other, me.optString("id")));
            }
        });
        server.route("POST", "front/editProfile", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return editProfile(call);
            }
        });
        server.route("GET", "front/getHubs", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONArray result = new JSONArray();
                for (JSONObject hub : store.hubs.values()) {
                    if (hub.optBoolean("active", true)) {
                        result.put(hub);
                    }
                }
                return new JSONObject().put("result", result);
            }
        });
        server.route("GET", "front/accounts/celebrities", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONArray celebrities = new JSONArray();
                for (JSONObject user : store.users.values()) {
                    if (user.optBoolean("is_celebrity") && user.has("celebrity_hub")) {
                        celebrities.put(new JSONObject().put("user_id", user.optString("id"))
                                .put("username", user.optString("username")).put("hub_id", user.optString("celebrity_hub")));
                    }
                }
                return new JSONObject().put("celebrities", celebrities);
            }
        });
        server.route("POST", "front/subscribeHub", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return join(call, true);
            }
        });
        server.route("POST", "front/unsubscribeHub", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return join(call, false);
            }
        });
        server.route("POST", "front/upload", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return upload(call);
            }
        });
        server.route("POST", "api/upload", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                return upload(call);
            }
        });
        server.route("GET", "files/{name}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return file(call.param("name"));
            }
        });
        server.route("GET", "files/color/{name}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return file("color/" + call.param("name"));
            }
        });
    }

    /** Operator: "expire <username>" ends the account's sessions, so its next request gets the 403. */
    private void operators(StandInServer server) {
        server.operator("expire", new StandInServer.Operator() {
            public String run(String[] args) {
                JSONObject user = store.userByName(args[0]);
                if (user == null) {
                    return "no account " + args[0];
                }
                store.endSessions(user.optString("id"));
                return "sessions of " + args[0] + " ended";
            }
        });
    }

    private Object signUp(Call call) throws Exception {
        JSONObject body = call.body;
        String username = body.optString("username").trim();
        if (username.isEmpty() || body.optString("password").isEmpty() || body.optString("email").isEmpty()) {
            throw Reply.fail(400, 6, "Username, email and password are required.");
        }
        if (store.userByName(username) != null) {
            throw Reply.fail(409, 7, "The username " + username + " is already taken.");
        }
        if (store.userBy("email", body.optString("email")) != null) {
            throw Reply.fail(409, 8, "An account with this email address already exists.");
        }
        JSONObject user = new JSONObject();
        Store.putAll(body, user);
        user.remove("actions");
        user.remove("did");
        if (user.has("birthday")) {
            user.put("birth_date", user.remove("birthday"));
        }
        user.put("id", store.newId("u")).put("username", username).put("roles", new JSONArray().put("fan"))
                .put("coins", 0).put("is_public", true).put("push_notifications_enabled", true).put("hubs", new JSONArray());
        JSONObject avatar = pendingAvatars.remove(call.remote);
        if (avatar != null) {
            user.put("profile_image", avatar);
        }
        synchronized (store) {
            store.users.put(user.getString("id"), user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("confirm_token", token);
        System.out.println("standin: email to " + user.optString("email") + ": confirm with the link https://social-app.example/confirm?token=" + token);
        return Reply.of(new JSONObject().put("user_id", user.getString("id"))).cookie(store.openSession(user));
    }

    private Object loginWithFacebook(Call call) throws Exception {
        JSONObject body = call.body;
        String fbId = body.optString("fb_id");
        if (fbId.isEmpty()) {
            throw Reply.fail(400, 502, "Facebook did not name the account.");
        }
        JSONObject user = store.userBy("fb_id", fbId);
        boolean isNew = user == null;
        if (isNew) {
            user = new JSONObject();
            for (String key : new String[]{"first_name", "last_name", "gender", "email", "location"}) {
                user.put(key, body.optString(key));
            }
            if (body.has("birthday")) {
                user.put("birth_date", body.optString("birthday"));
            }
            String base = (body.optString("first_name") + body.optString("last_name")).toLowerCase().replaceAll("[^a-z0-9]", "");
            String username = base.length() >= 5 ? base : base + "_fan";
            for (int n = 2; store.userByName(username) != null; n++) {
                username = base + n;
            }
            user.put("id", store.newId("u")).put("username", username).put("fb_id", fbId)
                    .put("roles", new JSONArray().put("fan")).put("coins", 0).put("is_public", true)
                    .put("push_notifications_enabled", true).put("hubs", new JSONArray());
            if (body.has("selected_hub") && store.hub(body.optString("selected_hub")) != null) {
                user.put("hubs", new JSONArray().put(body.optString("selected_hub")));
            }
            synchronized (store) {
                store.users.put(user.getString("id"), user);
            }
        } else if (user.optBoolean("banned")) {
            throw Reply.fail(403, 2, "This account has been banned. Contact support for help.");
        }
        return Reply.of(new JSONObject().put("is_new_user", isNew)).cookie(store.openSession(user));
    }

    private Object token(Call call, boolean add) throws Exception {
        JSONObject user = add ? call.user() : call.userOrNull();
        if (user == null) {
            return Reply.success();
        }
        String token = call.param("device_token");
        JSONArray tokens = user.optJSONArray("device_tokens");
        JSONArray kept = new JSONArray();
        for (int i = 0; tokens != null && i < tokens.length(); i++) {
            if (!tokens.optString(i).equals(token)) {
                kept.put(tokens.optString(i));
            }
        }
        if (add && token != null) {
            kept.put(token);
        }
        user.put("device_tokens", kept);
        return Reply.success();
    }

    /**
     * The complete-profile form and the settings form (username only when changed, is_public,
     * push_notifications_enabled, remove_avatar/remove_background): the values are stored once the
     * username is known to be free; the reply holds the success and the profile.
     */
    private Object editProfile(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject body = call.body;
        String username = body.optString("username", null);
        if (username != null && !username.equalsIgnoreCase(user.optString("username"))) {
            if (store.userByName(username) != null) {
                throw Reply.fail(409, 7, "The username " + username + " is already taken.");
            }
        }
        for (java.util.Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("actions") && !key.equals("hub_id") && !key.equals("password") && !key.startsWith("remove_")) {
                user.put(key.equals("birthday") ? "birth_date" : key, body.get(key));
            }
        }
        if (body.optBoolean("remove_avatar")) {
            user.remove("profile_image");
        }
        if (body.optBoolean("remove_background")) {
            user.remove("background_image");
        }
        return new JSONObject().put("success", new JSONObject().put("code", 1)).put("profile", store.profile(user));
    }

    private Object join(Call call, boolean join) throws Exception {
        JSONObject user = call.user();
        String hubId = call.param("hub_id");
        if (store.hub(hubId) == null) {
            throw Reply.fail(404, 404, "No such hub.");
        }
        List<String> ids = store.hubIds(user);
        ids.remove(hubId);
        if (join) {
            ids.add(hubId);
        }
        store.setHubIds(user, ids);
        JSONObject hub = store.hub(hubId);
        store.activity(user, join ? "subscribe_hub" : "unsubscribe_hub", (join ? "You joined <b>" : "You left <b>")
                + hub.optString("name") + "</b>", "hub_id", hubId, "image", hub.optJSONObject("thumbnail"));
        return Reply.success();
    }

    private Object upload(Call call) throws Exception {
        byte[] bytes = call.files.get("file");
        if (bytes == null || bytes.length == 0) {
            throw Reply.fail(400, 9, "No file was sent.");
        }
        int[] size = Store.size(bytes);
        boolean picture = size[0] > 0;
        String guid = store.newId("m");
        String url = store.saveFile(bytes, picture ? "png" : "mp4");
        JSONObject result = new JSONObject().put("guid", guid).put("url", url).put("width", size[0]).put("height", size[1]);
        if (!picture) {
            result.put("thumb_url", store.server.base() + "/files/color/404040.png").put("duration", 0).put("item_type", "video");
            return result;
        }
        String type = call.param("upload_type");
        String key = "avatar".equals(type) ? "profile_image" : "wallpaper".equals(type) ? "background_image" : null;
        if (key != null) {
            JSONObject user = call.userOrNull();
            JSONObject image = new JSONObject().put("guid", guid).put("url", url);
            if (user != null) {
                user.put(key, image);
            } else if (key.equals("profile_image")) {
                pendingAvatars.put(call.remote, image);
            }
        }
        return result;
    }

    private Object file(String name) throws Exception {
        byte[] bytes = store.file(name);
        if (bytes == null) {
            return Reply.status(404, "no such file");
        }
        return Reply.of(bytes).type(name.endsWith(".png") ? "image/png" : "video/mp4");
    }
}
