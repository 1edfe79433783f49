package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Part of the stand-in server: the manage API's admin posting: publishing posts
 * into the hub's feed (Store.posts) with new_post to the hub's members, deleting them, the audience filters and
 * their count, and the social accounts linked for auto-sharing with the page that links them.
 * Uploads are AuthApi's api/upload. The data file's "social_networks" holds, per user id, the
 * Facebook and Twitter accounts that the link page's "Allow" links (they then carry a social_guid).
 */
public class AdminApi {

    private final Store store;
    private final Timer timer = new Timer("standin-scheduled-posts", true);

    AdminApi(final StandInServer server) {
        this.store = server.store;
        new PlacesApi(server);
        server.route("POST", "api/posts", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return publish(call);
            }
        });
        server.route("PUT", "api/posts", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return delete(call);
            }
        });
        server.route("GET", "api/post_filters", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                return store.data.getJSONObject("post_filters");
            }
        });
        server.route("GET", "api/cities", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                String q = String.valueOf(call.param("q")).toLowerCase(Locale.US);
                JSONArray cities = new JSONArray();
                JSONArray all = store.data.getJSONArray("cities");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject city = all.getJSONObject(i);
                    String named = city.optString("city_name") + ", " + city.optString("subdivision_name") + ", " + city.optString("country_name");
                    if (named.toLowerCase(Locale.US).startsWith(q)) {
                        cities.put(all.getJSONObject(i));
                    }
                }
                return new JSONObject().put("cities", cities);
            }
        });
        server.route("POST", "api/targeted_users", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                return new JSONObject().put("total", audience(call.param("hub_id"), call.body.optJSONObject("publish_options")).size());
            }
        });
        server.route("GET", "api/social_network/linked_accounts", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONArray result = new JSONArray();
                JSONObject mine = outsideAccounts(call.param("user_id"));
                for (Iterator<String> names = mine.keys(); names.hasNext(); ) {
                    String sn = names.next();
                    JSONObject outside = mine.getJSONObject(sn);
                    if (outside.has("social_guid")) {
                        JSONObject account = new JSONObject().put("social_guid", outside.getString("social_guid")).put("sn", sn)
                                .put("profile", new JSONObject().put("account_name", outside.optString("account_name"))
                                        .put("image_url", outside.optString("image_url")));
                        if (outside.has("pages")) {
                            account.put("data", new JSONObject().put("pages", outside.getJSONArray("pages")));
                        }
                        result.put(account);
                    }
                }
                return result;
            }
        });
        server.route("DELETE", "api/social_network/unlink_account", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject mine = outsideAccounts(call.user().optString("id"));
                for (Iterator<String> names = mine.keys(); names.hasNext(); ) {
                    JSONObject outside = mine.getJSONObject(names.next());
                    if (outside.optString("social_guid").equals(call.param("social_guid"))) {
                        outside.remove("social_guid");
                    }
                }
                return Reply.success();
            }
        });
        server.route("GET", "api/social_network/register/success", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return Reply.of("<html><body>Your account is linked.</body></html>").type("text/html; charset=utf-8");
            }
        });
        server.route("GET", "api/social_network/register/{user}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = owner(call);
                String sn = call.param("sn");
                JSONObject outside = outsideAccount(user, sn);
                String allow = server.base() + "/api/v1.13/social_network/register/" + user.optString("id") + "/allow?sn=" + sn;
                return Reply.of("<html><body><h1>Link " + sn + "</h1><p>Allow the app to post as "
                        + (outside == null ? "?" : outside.optString("account_name")) + " on " + sn + "?</p>"
                        + "<a href=\"" + allow + "\">Allow</a></body></html>").type("text/html; charset=utf-8");
            }
        });
        server.route("GET", "api/social_network/register/{user}/allow", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = owner(call);
                String sn = call.param("sn");
                JSONObject outside = outsideAccount(user, sn);
                if (outside == null) {
                    throw Reply.fail(404, 404, "No " + sn + " account could be reached.");
                }
                outside.put("social_guid", store.newId("s"));
                return new Redirect(server.base() + "/api/v1.13/social_network/register/success?sn=" + sn);
            }
        });
    }

    /** The signed-in account, which must be the one the page is for. */
    private JSONObject owner(Call call) {
        JSONObject user = call.user();
        if (!user.optString("id").equals(call.param("user"))) {
            throw Reply.fail(403, 403, "This page is for another account.");
        }
        return user;
    }

    /**
     * The user's Facebook and Twitter accounts in the data file's "social_networks"; one that is
     * linked carries the social_guid the link gave it.
     */
    private JSONObject outsideAccounts(String userId) {
        JSONObject all = store.data.optJSONObject("social_networks");
        JSONObject mine = all == null ? null : all.optJSONObject(String.valueOf(userId));
        return mine == null ? new JSONObject() : mine;
    }

    private JSONObject outsideAccount(JSONObject user, String sn) {
        return sn == null ? null : outsideAccounts(user.optString("id")).optJSONObject(sn);
    }

    static boolean listed(JSONObject user, String key, String hubId) {
        JSONArray hubs = user.optJSONArray(key);
        for (int i = 0; hubs != null && i < hubs.length(); i++) {
            if (hubs.optJSONObject(i) != null && hubs.optJSONObject(i).optString("guid").equals(hubId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * PUT posts {"delete": [post ids]}: a manager of the hub (its celebrity is one) removes its posts
     * from the feed; nothing is removed when one of them is missing or not theirs.
     */
    private Object delete(Call call) throws Exception {
        JSONObject user = call.user();
        JSONArray ids = call.body.optJSONArray("delete");
        synchronized (store) {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject post = store.posts.get(ids.optString(i));
                if (post == null || "deleted".equals(post.optString("post_status"))) {
                    throw Reply.fail(404, 404, "This post is no longer here.");
                }
                if (!listed(user, "manager_hubs", post.optString("hub_id"))) {
                    throw Reply.fail(403, 11, "You may not delete posts in this hub.");
                }
            }
            for (int i = 0; ids != null && i < ids.length(); i++) {
                store.posts.get(ids.optString(i)).put("post_status", "deleted");
            }
        }
        return Reply.success();
    }

    /**
     * POST posts: a manager of the hub publishes now, schedules or saves a draft; a superfan's post
     * always waits for approval. A pinned post while another is pinned answers error 10 unless
     * is_pinned_confirm, which unpins the others.
     */
    private Object publish(Call call) throws Exception {
        JSONObject user = call.user();
        String hubId = call.param("hub_id");
        String type = String.valueOf(call.param("publish_type"));
        if (store.hub(hubId) == null) {
            throw Reply.fail(404, 404, "No such hub.");
        }
        if (!listed(user, "manager_hubs", hubId)) {
            if (!listed(user, "superfan_hubs", hubId)) {
                throw Reply.fail(403, 11, "You may not post in this hub.");
            }
            type = type.startsWith("schedule") ? "schedule_approval" : "approval";
        }
        JSONArray sent = call.body.optJSONArray("posts");
        boolean pins = false;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            pins |= sent.getJSONObject(i).optBoolean("is_pinned");
        }
        synchronized (store) {
            List<JSONObject> pinned = new ArrayList<JSONObject>();
            for (JSONObject post : store.posts.values()) {
                if (hubId.equals(post.optString("hub_id")) && post.optBoolean("is_pinned") && !"deleted".equals(post.optString("post_status"))
                        && (post.optString("pin_expire").isEmpty() || Store.parseDate(post.optString("pin_expire").replace(' ', 'T').replaceFirst("\\..*", "")) > System.currentTimeMillis())) {
                    pinned.add(post);
                }
            }
            if (pins && !pinned.isEmpty() && !type.equals("draft") && !type.endsWith("approval")) {
                if (!call.body.optBoolean("is_pinned_confirm")) {
                    throw Reply.fail(400, 10, "Another post is pinned in this hub. Pin this one instead?");
                }
                for (JSONObject post : pinned) {
                    post.put("is_pinned", false);
                }
            }
        }
        JSONArray ids = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject post = new JSONObject(sent.getJSONObject(i).toString());
            String id = store.newId("p");
            long publish = Store.parseDate(post.optString("publish_date"));
            if (publish == 0 || type.equals("now") || type.equals("approval") || type.equals("draft")) {
                publish = System.currentTimeMillis();
            }
            post.put("post_id", id).put("hub_id", hubId).put("author", author(user)).put("publish_date", Store.date(publish))
                    .put("is_draft", type.equals("draft")).put("is_approved", !type.endsWith("approval"))
                    .put("is_published", type.equals("now")).put("like_count", 0).put("comment_count", 0).put("rate", 0)
                    .put("comments", new JSONArray()).put("content_views", 0).put("is_notify_push_msg", post.optBoolean("notify_users"))
                    .put("is_free", post.optInt("coins") <= 0);
            if (call.body.has("publish_options")) {
                post.put("publish_options", call.body.getJSONObject("publish_options"));
            }
            synchronized (store) {
                store.posts.put(id, post);
            }
            ids.put(id);
            if (!post.optBoolean("is_draft") && post.optBoolean("is_approved")) {
                announceAt(post, publish);
            }
        }
        return new JSONObject().put("result", ids);
    }

    /** An account as the author of a feed post (Author shape). */
    static JSONObject author(JSONObject user) throws Exception {
        return new JSONObject().put("guid", user.optString("id")).put("user_id", user.optString("id"))
                .put("username", user.optString("username")).put("first_name", user.optString("first_name"))
                .put("last_name", user.optString("last_name")).put("name", (user.optString("first_name") + " " + user.optString("last_name")).trim())
                .put("profile_image", user.optJSONObject("profile_image")).put("role", user.optJSONArray("roles"));
    }

    /** Sends new_post to the hub's members on /chat/all when the post's time comes. */
    private void announceAt(final JSONObject post, long when) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    announce(post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(task, Math.max(0, when - System.currentTimeMillis()));
    }

    private void announce(JSONObject post) throws Exception {
        String hubId = post.optString("hub_id");
        if (store.posts.get(post.optString("post_id")) != post || "deleted".equals(post.optString("post_status"))) {
            return;
        }
        post.put("is_published", true);
        JSONObject params = new JSONObject().put("type", "new_post").put("hub", store.hub(hubId)).put("hub_id", hubId)
                .put("post_id", post.optString("post_id")).put("date", Store.now())
                .put("text", post.optString("notify_message", store.hub(hubId).optString("name") + " has a new post."));
        List<JSONObject> members = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject user : store.users.values()) {
                if (store.hubIds(user).contains(hubId)) {
                    members.add(user);
                }
            }
        }
        for (JSONObject user : members) {
            store.server.sockets.toUser(user.optString("id"), new JSONObject().put("action", "notification")
                    .put("action_id", "notification_new_post").put("guid", store.newId("n")).put("params", params));
        }
    }

    /**
     * The hub's members that the audience filters pick: checkbox values against the account key of
     * the filter's id (e.g. gender), a range against the age from birth_date (an account without
     * one is not left out), a radio value against
     * the key, and autocomplete suggestions against the account's location (city_name).
     */
    private List<JSONObject> audience(String hubId, JSONObject options) {
        List<JSONObject> picked = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject user : store.users.values()) {
                if (store.hubIds(user).contains(hubId) && matches(user, options == null ? new JSONObject() : options)) {
                    picked.add(user);
                }
            }
        }
        return picked;
    }

    private static boolean matches(JSONObject user, JSONObject options) {
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object option = options.opt(key);
            if (option instanceof JSONObject && ((JSONObject) option).has("min")) {
                int age = age(user.optString("birth_date"));
                if (age >= 0 && (age < ((JSONObject) option).optInt("min") || age > ((JSONObject) option).optInt("max"))) {
                    return false;
                }
            } else if (option instanceof JSONObject) {
                JSONObject values = (JSONObject) option;
                boolean any = false;
                for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                    any |= values.optBoolean(names.next());
                }
                if (any && !values.optBoolean(user.optString(key))) {
                    return false;
                }
            } else if (option instanceof JSONArray) {
                JSONArray places = (JSONArray) option;
                boolean found = places.length() == 0;
                for (int i = 0; i < places.length(); i++) {
                    found |= places.optJSONObject(i) != null && places.optJSONObject(i).optString("city_name").equalsIgnoreCase(user.optString("location"));
                }
                if (!found) {
                    return false;
                }
            } else if (option instanceof String && !option.equals("all") && !option.equals(user.optString(key))) {
                return false;
            }
        }
        return true;
    }

    /** Whole years since a yyyy-MM-dd birth date, or -1 when there is none. */
    private static int age(String birthDate) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthDate));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
        } catch (Exception e) {
            return -1;
        }
    }

    /** A 302 answer to another address (the link page's end on its "success" address). */
    private static final class Redirect extends Reply {
        private final String location;

        Redirect(String location) {
            this.location = location;
            this.status = 302;
        }

        @Override
        void send(OutputStream out) throws IOException {
            out.write(("HTTP/1.1 302 Found\r\nLocation: " + location + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
