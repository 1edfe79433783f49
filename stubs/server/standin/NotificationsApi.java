package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server: the notification lists, in-app announcements and
 * flash sales, and the operator's commands that make live events on /chat/all: ban an
 * account, announce, flash-sale, publish and delete a feed post.
 */
public class NotificationsApi {

    private final Store store;
    /** In-app notifications (InAppNotification shape) by notification_id. */
    public final Map<String, JSONObject> inApp = new ConcurrentHashMap<String, JSONObject>();
    /** The last notification each list (account id + whether friend requests) sent. */
    private final Map<String, String> lastSent = new ConcurrentHashMap<String, String>();
    /** The number of the account's newest notification when each list last answered. */
    private final Map<String, Long> answered = new ConcurrentHashMap<String, Long>();

    NotificationsApi(final StandInServer server) {
        this.store = server.store;
        server.route("GET", "front/notifications", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return list(call, false);
            }
        });
        server.route("GET", "front/friendshipRequests", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return list(call, true);
            }
        });
        server.route("PUT", "front/notifications", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                List<String> read = ids(call.body.optJSONArray("read"));
                List<String> deleted = ids(call.body.optJSONArray("deleted"));
                for (JSONObject notification : mine(me)) {
                    if (read.contains(notification.optString("guid"))) {
                        notification.put("is_read", true);
                    }
                    if (deleted.contains(notification.optString("guid"))) {
                        remove(me, notification);
                    }
                }
                return Reply.success();
            }
        });
        server.route("PUT", "front/notifies", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                boolean requests = call.body.optBoolean("is_friend_requests");
                for (JSONObject notification : mine(me)) {
                    if (isRequest(notification) == requests) {
                        remove(me, notification);
                    }
                }
                return Reply.success();
            }
        });
        server.route("DELETE", "front/notifications/unread", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                for (JSONObject notification : mine(call.user())) {
                    notification.put("is_read", true);
                }
                return new JSONObject();
            }
        });
        server.route("GET", "front/notifications/app_notification", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONObject notification = inApp.get(String.valueOf(call.param("notification_id")));
                if (notification == null) {
                    throw Reply.fail(404, 404, "No such notification.");
                }
                return notification;
            }
        });
        server.operator("ban", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                JSONObject user = store.userByName(args.length > 0 ? args[0] : "");
                if (user == null) {
                    return "usage: ban <username> [text]; no such account";
                }
                String text = args.length > 1 ? join(args, 1) : "Your account has been banned for breaking the community rules.";
                user.put("banned", true);
                store.notify(user.optString("id"), new JSONObject().put("type", "ban_user_notification").put("text", text).put("for_me", true));
                store.endSessions(user.optString("id"));
                return "banned " + user.optString("username");
            }
        });
        server.operator("announce", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                return inApp("announcement", args);
            }
        });
        server.operator("flash-sale", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                return inApp("flash_sale", args);
            }
        });
        server.operator("publish", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                JSONObject hub = store.hub(args.length > 1 ? args[0] : null);
                if (hub == null) {
                    return "usage: publish <hub id> <title>";
                }
                String id = store.newId("p");
                // the hub's celebrity is the author, or else a manager of the hub (hub2 has no celebrity)
                JSONObject author = store.userBy("celebrity_hub", hub.optString("id"));
                for (JSONObject user : store.users.values()) {
                    author = author == null && AdminApi.listed(user, "manager_hubs", hub.optString("id")) ? user : author;
                }
                JSONObject post = new JSONObject().put("post_id", id).put("post_type", "text").put("hub_id", hub.optString("id"))
                        .put("author", AdminApi.author(author))
                        .put("post_title", join(args, 1)).put("post_description", "").put("publish_date", Store.now())
                        .put("is_published", true).put("is_approved", true).put("comment_count", 0);
                synchronized (store) {
                    store.posts.put(id, post);
                }
                toHub(hub, new JSONObject().put("type", "new_post").put("post_id", id));
                return "published post " + id + " in " + hub.optString("id");
            }
        });
        server.operator("delete-post", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                JSONObject post = store.posts.get(args.length > 0 ? args[0] : "");
                if (post == null) {
                    return "usage: delete-post <post id>; no such post";
                }
                post.put("post_status", "deleted");
                toHub(store.hub(post.optString("hub_id")), new JSONObject().put("type", "delete_post").put("post_id", args[0]));
                return "deleted post " + args[0];
            }
        });
    }

    /** A live event to every member of a hub: a notification frame that is not kept in the lists. */
    private void toHub(JSONObject hub, JSONObject params) throws Exception {
        params.put("hub", hub).put("hub_id", hub.optString("id")).put("date", Store.now());
        for (JSONObject user : new ArrayList<JSONObject>(store.users.values())) {
            if (store.hubIds(user).contains(hub.optString("id"))) {
                store.server.sockets.toUser(user.optString("id"), new JSONObject().put("action", "notification")
                        .put("action_id", "notification_" + params.optString("type")).put("guid", store.newId("e")).put("params", params));
            }
        }
    }

    /**
     * announce <hub id> <post id> <minutes> <title> | <message>, or
     * flash-sale <hub id> <product id> <minutes> <price> <title> | <message>:
     * kept until it expires (minutes from now) and sent as app_notification to every account.
     */
    private String inApp(String type, String[] args) throws Exception {
        boolean sale = type.equals("flash_sale");
        int words = sale ? 5 : 4;
        JSONObject hub = store.hub(args.length >= words ? args[0] : null);
        if (hub == null) {
            return sale ? "usage: flash-sale <hub id> <product id> <minutes> <price> <title> | <message>"
                    : "usage: announce <hub id> <post id> <minutes> <title> | <message>";
        }
        String[] text = join(args, words - 1).split("\\s*\\|\\s*", 2);
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = store.newId("an");
        JSONObject data = new JSONObject().put("title", text[0]).put("message", text.length > 1 ? text[1] : "")
                .put("hub", new JSONObject().put("hub_id", hub.optString("id")).put("avatar", hub.optJSONObject("thumbnail").optString("url"))
                        .put("color", new JSONObject().put("main", hub.optString("main_hub_color"))))
                .put("author", new JSONObject().put("avatar", hub.optJSONObject("thumbnail").optString("url")));
        if (sale) {
            data.put("product", new JSONObject().put("entity_id", args[1]).put("thumbnail_url", hub.optJSONObject("image").optString("url"))
                    .put("selected_price", new JSONObject().put("type", "price").put("value", args[3])));
        } else {
            JSONObject post = store.posts.get(args[1]);
            data.put("post_id", args[1]).putOpt("post_price", post == null || post.optInt("coins") == 0 ? null : post.optInt("coins"));
        }
        JSONObject notification = new JSONObject().put("notification_id", id).put("date", Store.now()).put("notification_type", type)
                .put("created_by", "operator").put("created", now / 1000).put("publish", format.format(new Date(now)))
                .put("expire", format.format(new Date(now + Long.parseLong(args[2]) * 60000L))).put("data", data);
        inApp.put(id, notification);
        store.server.sockets.toChannel("all", new JSONObject().put("action", "app_notification").put("action_id", "app_notification")
                .put("guid", id).put("params", new JSONObject()));
        return "sent " + type + " " + id;
    }

    /**
     * The account's notification list or friend-request list, newest first, before the given date.
     * Dates are whole seconds, so a page asked for before the date of the last one this list sent,
     * or of one that came over the socket since this list last answered (the device holds both),
     * goes on after that one; a first page (before the device's "now", a moment ago) takes all.
     */
    private Object list(Call call, boolean requests) throws Exception {
        JSONObject me = call.user();
        String key = me.optString("id") + requests;
        long before = call.param("before") == null ? Long.MAX_VALUE : Store.parseDate(call.param("before"));
        before = before >= Store.parseDate(Store.now()) - 2000 ? Long.MAX_VALUE : before;
        int count = call.intParam("count", 20);
        List<JSONObject> all = mine(me);
        int from = all.size() - 1;
        JSONObject last = null;
        Long seen = answered.get(key);
        long newest = 0;
        for (JSONObject notification : all) {
            long number = Long.parseLong(notification.optString("guid").substring(1));
            newest = Math.max(newest, number);
            boolean held = notification.optString("guid").equals(lastSent.get(key))
                    || (seen != null && number > seen && isRequest(notification) == requests);
            last = last == null && held && call.param("before") != null && Store.parseDate(call.param("before"))
                    == Store.parseDate(notification.getJSONObject("params").optString("date")) ? notification : last;
        }
        answered.put(key, newest);
        if (last != null) {
            from = all.indexOf(last) - 1;
            before = Long.MAX_VALUE;
        }
        JSONArray result = new JSONArray();
        for (int i = from; i >= 0 && result.length() < count; i--) {
            JSONObject notification = all.get(i);
            if (isRequest(notification) == requests
                    && Store.parseDate(notification.getJSONObject("params").optString("date")) < before) {
                result.put(notification);
                lastSent.put(key, notification.optString("guid"));
            }
        }
        return new JSONObject().put("result", result);
    }

    private List<JSONObject> mine(JSONObject me) {
        synchronized (store.notifications) {
            List<JSONObject> list = store.notifications.get(me.optString("id"));
            return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
        }
    }

    private void remove(JSONObject me, JSONObject notification) {
        synchronized (store.notifications) {
            store.notifications.get(me.optString("id")).remove(notification);
        }
    }

    private static boolean isRequest(JSONObject notification) {
        return "friendship_request".equals(notification.optJSONObject("params").optString("type"));
    }

    private static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    private static String join(String[] args, int from) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            text.append(i > from ? " " : "").append(args[i]);
        }
        return text.toString();
    }
}
