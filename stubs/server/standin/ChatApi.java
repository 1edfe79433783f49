package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: chat rooms, the room sockets /chat/{roomId}
 * and the friends list the chat screens pick from (getMyFriends). Rooms are seeded from
 * the data file's "chat_rooms" ({room_id, name, hub_id?, owner, members:[user ids], messages:[params]});
 * a room keeps its members and its messages, oldest first. Friends are the account's "friend_ids".
 * The operator command "chats [username]" prints the rooms (of that account), members and last message.
 */
public class ChatApi {

    private static final int PAGE = 10;
    private final Store store;
    private final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();

    ChatApi(StandInServer server) {
        this.store = server.store;
        try {
            JSONArray seed = store.data.optJSONArray("chat_rooms");
            for (int i = 0; seed != null && i < seed.length(); i++) {
                JSONObject room = new JSONObject(seed.getJSONObject(i).toString());
                JSONArray messages = room.optJSONArray("messages");
                room.put("messages", new JSONArray());
                rooms.put(room.getString("room_id"), room);
                for (int k = 0; messages != null && k < messages.length(); k++) {
                    keep(room, messages.getJSONObject(k));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad chat_rooms in the data file", e);
        }
        server.route("GET", "front/chats", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONArray result = new JSONArray();
                synchronized (rooms) {
                    for (JSONObject room : rooms.values()) {
                        if (isMember(room, user) && (call.param("hub_id") == null || call.param("hub_id").equals(room.optString("hub_id")))) {
                            result.put(chat(room, user));
                        }
                    }
                }
                return new JSONObject().put("result", result);
            }
        });
        server.route("POST", "front/chats", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONArray ids = call.body.optJSONArray("participant");
                JSONArray members = new JSONArray().put(user.optString("id"));
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    if (!isFriend(user, ids.optString(i))) {
                        throw Reply.fail(400, 11, "You can chat only with your friends.");
                    }
                    members.put(ids.optString(i));
                }
                if (members.length() < 2) {
                    throw Reply.fail(400, 12, "Choose someone to chat with.");
                }
                JSONObject room = new JSONObject().put("room_id", store.newId("room")).put("name", "")
                        .put("owner", user.optString("id")).put("members", members).put("messages", new JSONArray());
                synchronized (rooms) {
                    rooms.put(room.getString("room_id"), room);
                }
                return new JSONObject().put("chat", chat(room, user));
            }
        });
        server.route("PUT", "front/chats", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONArray ids = call.body.optJSONArray("delete");
                JSONArray deleted = new JSONArray();
                synchronized (rooms) {
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject room = rooms.get(ids.optString(i));
                        if (room != null && isMember(room, user)) {
                            JSONArray members = new JSONArray();
                            for (int k = 0; k < room.getJSONArray("members").length(); k++) {
                                if (!room.getJSONArray("members").optString(k).equals(user.optString("id"))) {
                                    members.put(room.getJSONArray("members").optString(k));
                                }
                            }
                            room.put("members", members);
                            deleted.put(ids.optString(i));
                        }
                    }
                }
                return new JSONObject().put("chat_id", deleted);
            }
        });
        server.route("GET", "front/chat_history/{room}", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject room;
                synchronized (rooms) {
                    room = rooms.get(call.param("room"));
                }
                if (room == null || !isMember(room, user)) {
                    throw Reply.fail(404, 404, "No such chat.");
                }
                return new JSONObject().put("messages", history(room, call.param("msg_id"), call.intParam("limit", 0),
                        !"before".equals(call.param("direction"))));
            }
        });
        server.route("POST", "front/getMyFriends", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject me = call.user();
                JSONObject user = call.param("user_id") == null ? me : store.user(call.param("user_id"));
                JSONArray ids = user == null ? null : user.optJSONArray("friend_ids");
                int offset = call.intParam("offset", 0);
                int limit = call.intParam("limit", 20);
                JSONArray result = new JSONArray();
                for (int i = offset; ids != null && i < ids.length() && result.length() < limit; i++) {
                    JSONObject friend = store.user(ids.optString(i));
                    if (friend != null) {
                        result.put(store.profile(friend).put("relationship", 3));
                    }
                }
                return new JSONObject().put("result", result);
            }
        });
        server.operator("chats", new StandInServer.Operator() {
            public String run(String[] args) throws Exception {
                JSONObject user = args.length > 0 ? store.userByName(args[0]) : null;
                StringBuilder out = new StringBuilder();
                synchronized (rooms) {
                    for (JSONObject room : rooms.values()) {
                        if (user == null || isMember(room, user)) {
                            JSONArray messages = room.getJSONArray("messages");
                            out.append(out.length() > 0 ? "; " : "").append(room.getString("room_id")).append(" members ")
                                    .append(room.getJSONArray("members").join(",").replace("\"", "")).append(", ")
                                    .append(messages.length()).append(" messages");
                            if (messages.length() > 0) {
                                out.append(", last: ").append(messages.getJSONObject(messages.length() - 1).getJSONObject("params").toString());
                            }
                        }
                    }
                }
                return out.length() == 0 ? "no chats" : out.toString();
            }
        });
        server.sockets.listen(new Sockets.Listener() {
            public void onMessage(String channel, JSONObject user, JSONObject frame) throws Exception {
                JSONObject room;
                synchronized (rooms) {
                    room = rooms.get(channel);
                }
                if (room == null || !"add_msg".equals(frame.optString("action")) || !isMember(room, user)) {
                    return;
                }
                JSONObject params = frame.optJSONObject("params");
                String text = params == null ? "" : params.optString("text").trim();
                JSONObject data = params == null ? null : params.optJSONObject("data");
                if (text.isEmpty() && (data == null || data.optJSONArray("images") == null)) {
                    return;
                }
                JSONObject message = new JSONObject().put("text", text).put("is_private", params.optBoolean("is_private"))
                        .put("user", new JSONObject().put("guid", user.optString("id")).put("first_name", user.optString("first_name"))
                                .put("last_name", user.optString("last_name")));
                if (data != null) {
                    message.put("data", data);
                }
                JSONObject kept = keep(room, message);
                store.server.sockets.toChannel(channel, kept);
            }
        });
    }

    /** Stores a message in a room: it gets an id (also its local_id, the app's paging cursor), the room and a date. */
    private JSONObject keep(JSONObject room, JSONObject params) throws Exception {
        String guid = store.newId("msg");
        params.put("room", room.getString("room_id")).put("local_id", guid);
        if (!params.has("date")) {
            params.put("date", Store.now());
        }
        if (room.has("hub_id")) {
            params.put("hub_id", room.getString("hub_id"));
        }
        JSONObject message = new JSONObject().put("guid", guid).put("action", "add_msg").put("params", params);
        synchronized (rooms) {
            room.getJSONArray("messages").put(message);
        }
        return message;
    }

    /**
     * A page of messages, oldest first: the newest ones without an id, else those right after (or
     * before) the message with that id; limit 0 (what the app sends) means a page of PAGE.
     */
    private JSONArray history(JSONObject room, String msgId, int limit, boolean after) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        synchronized (rooms) {
            JSONArray messages = room.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                all.add(messages.getJSONObject(i));
            }
        }
        int at = -1;
        for (int i = 0; msgId != null && i < all.size(); i++) {
            if (all.get(i).optString("guid").equals(msgId)) {
                at = i;
            }
        }
        int size = limit > 0 ? limit : PAGE;
        boolean newest = msgId == null || at < 0 || !after;
        List<JSONObject> picked = msgId == null || at < 0 ? all : after ? all.subList(at + 1, all.size()) : all.subList(0, at);
        if (picked.size() > size) {
            picked = newest ? picked.subList(picked.size() - size, picked.size()) : picked.subList(0, size);
        }
        return new JSONArray(picked);
    }

    private static boolean isMember(JSONObject room, JSONObject user) {
        JSONArray members = room.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optString(i).equals(user.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFriend(JSONObject user, String id) {
        JSONArray friends = user.optJSONArray("friend_ids");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            if (friends.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** A room as the app's Chat, seen by one member: the other members are its participants. */
    private JSONObject chat(JSONObject room, JSONObject user) throws Exception {
        JSONArray participants = new JSONArray();
        JSONArray members = room.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = store.user(members.optString(i));
            if (member != null && !member.optString("id").equals(user.optString("id"))) {
                JSONObject participant = new JSONObject().put("id", member.optString("id"))
                        .put("first_name", member.optString("first_name")).put("last_name", member.optString("last_name"));
                if (member.has("profile_image")) {
                    participant.put("profile_image", member.getJSONObject("profile_image"));
                }
                participants.put(participant);
            }
        }
        JSONObject chat = new JSONObject().put("room_id", room.getString("room_id")).put("name", room.optString("name"))
                .put("welcome_message", room.optString("welcome_message")).put("users_count", members.length())
                .put("owner", new JSONObject().put("guid", room.optString("owner"))).put("participants", participants)
                .put("count_new_msg", 0);
        if (room.has("hub_id")) {
            chat.put("hub_id", room.getString("hub_id"));
        }
        JSONArray messages = room.getJSONArray("messages");
        if (messages.length() > 0) {
            JSONObject last = messages.getJSONObject(messages.length() - 1);
            chat.put("last_msg_guid", last.optString("guid")).put("last_msg", last.getJSONObject("params"));
        }
        return chat;
    }
}
