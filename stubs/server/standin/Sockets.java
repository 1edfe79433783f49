package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in server: the chat WebSockets on Java-WebSocket. A connection is known by the
 * session cookie of its handshake and belongs to the channel of its path ("all", a chat room id,
 * "post{id}", "topic{id}"); a handshake without a known session is refused.
 */
public class Sockets extends WebSocketServer {

    /** Told of each text frame a client sends. */
    public interface Listener {
        void onMessage(String channel, JSONObject user, JSONObject frame) throws Exception;
    }

    private static final class Peer {
        final String channel;
        final String userId;

        Peer(String channel, String userId) {
            this.channel = channel;
            this.userId = userId;
        }
    }

    private final StandInServer server;
    private final Map<WebSocket, Peer> peers = new ConcurrentHashMap<WebSocket, Peer>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final CountDownLatch started = new CountDownLatch(1);

    Sockets(StandInServer server) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.server = server;
        setReuseAddr(true);
    }

    public void listen(Listener listener) {
        listeners.add(listener);
    }

    void clearListeners() {
        listeners.clear();
    }

    /** Sends a frame to every connection on a channel ("all" reaches every account). */
    public void toChannel(String channel, JSONObject frame) {
        for (Map.Entry<WebSocket, Peer> entry : peers.entrySet()) {
            if (entry.getValue().channel.equals(channel) && entry.getKey().isOpen()) {
                entry.getKey().send(frame.toString());
            }
        }
    }

    /** Sends a frame to one account's connections on a channel. */
    public void toChannel(String channel, String userId, JSONObject frame) {
        for (Map.Entry<WebSocket, Peer> entry : peers.entrySet()) {
            if (entry.getValue().channel.equals(channel) && entry.getValue().userId.equals(userId) && entry.getKey().isOpen()) {
                entry.getKey().send(frame.toString());
            }
        }
    }

    /** Sends a frame to one account's connections on the general channel /chat/all. */
    public void toUser(String userId, JSONObject frame) {
        for (Map.Entry<WebSocket, Peer> entry : peers.entrySet()) {
            Peer peer = entry.getValue();
            if (peer.channel.equals("all") && peer.userId.equals(userId) && entry.getKey().isOpen()) {
                entry.getKey().send(frame.toString());
            }
        }
    }

    /** Accounts with an open connection on a channel. */
    public List<String> usersOn(String channel) {
        List<String> users = new ArrayList<String>();
        for (Peer peer : peers.values()) {
            if (peer.channel.equals(channel) && !users.contains(peer.userId)) {
                users.add(peer.userId);
            }
        }
        return users;
    }

    /** Closes every connection of an account (a ban or a logout). */
    public void closeUser(String userId) {
        for (Map.Entry<WebSocket, Peer> entry : peers.entrySet()) {
            if (entry.getValue().userId.equals(userId)) {
                entry.getKey().close();
            }
        }
    }

    void shutdown() {
        try {
            stop(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        server.touch();
        JSONObject user = server.store.userBySession(Store.sessionOf(handshake.getFieldValue("Cookie")));
        String path = handshake.getResourceDescriptor();
        if (user == null || !path.startsWith("/chat/")) {
            conn.close(1008, "not signed in");
            return;
        }
        peers.put(conn, new Peer(path.substring("/chat/".length()), user.optString("id")));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        peers.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        server.touch();
        Peer peer = peers.get(conn);
        if (peer == null) {
            return;
        }
        try {
            JSONObject frame = new JSONObject(message);
            JSONObject user = server.store.user(peer.userId);
            for (Listener listener : listeners) {
                listener.onMessage(peer.channel, user, frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) {
            peers.remove(conn);
        }
    }

    /** Starts listening and waits until the port is bound. */
    void begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
