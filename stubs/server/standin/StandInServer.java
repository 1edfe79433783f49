package standin;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend, which cannot be had: one process on one loopback port that answers the
 * front API (/front/v1.13/...), the manage API (/api/v1.13/...), the chat WebSockets (/chat/...), the
 * pictures it names (/files/...) and the outside web APIs the app calls. Its state is in memory, seeded
 * from data.json beside this file. HTTP and WebSocket share the port: each connection's first request
 * head is read here; an Upgrade to websocket is handed on to the WebSocket server, anything else is
 * answered here as HTTP/1.1 (header names are sent as written: the app looks for "Set-Cookie").
 * The app is pointed at it by the system property zensanex.server (see OfflineHttpClient.pointed).
 */
public class StandInServer {

    /** The system property that points the app at a server. */
    public static final String PROPERTY = "zensanex.server";

    /** A request's answer; a handler returns a JSONObject, a JSONArray, a String, a byte[] or a Reply. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.handler = handler;
        }
    }

    /** An operator's command (what only the backend's operator does): answers a line to print. */
    public interface Operator {
        String run(String[] args) throws Exception;
    }

    public volatile Store store;
    public final Sockets sockets;
    private final File data;
    private final List<Route> routes = new CopyOnWriteArrayList<Route>();
    private final Map<String, Operator> operators = new ConcurrentHashMap<String, Operator>();
    private final ServerSocket front;
    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastActivity = System.currentTimeMillis();

    public StandInServer(File data) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        front = new ServerSocket(0, 50, loopback);
        this.data = data;
        sockets = new Sockets(this);
        reset();
    }

    /** Forgets all state and seeds it again from the data file (the port stays). */
    public synchronized void reset() throws IOException {
        routes.clear();
        operators.clear();
        sockets.clearListeners();
        store = new Store(this, data);
        Areas.register(this);
    }

    /** Adds an operator's command, e.g. "disable-hub". */
    public void operator(String name, Operator operator) {
        operators.put(name, operator);
    }

    /** Runs an operator's command line, e.g. "ban fan_anna". */
    public String operate(String line) {
        String[] words = line.trim().split("\\s+");
        Operator operator = operators.get(words[0]);
        if (operator == null) {
            return "no operator command " + words[0] + "; known: " + operators.keySet();
        }
        try {
            return operator.run(Arrays.copyOfRange(words, 1, words.length));
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    /** Starts the server on a free loopback port, seeded from the given data file. */
    public static StandInServer start(File data) throws IOException {
        StandInServer server = new StandInServer(data);
        try {
            server.sockets.begin();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "standin-front");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** The data file in the project: stubs/server/data.json. */
    public static File defaultData() {
        return new File("stubs/server/data.json");
    }

    /** Scheme and host of this server, e.g. http://127.0.0.1:41234. */
    public String base() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        sockets.shutdown();
    }

    /** True while no request is being answered and none came within the given time. */
    public boolean isQuiet(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastActivity >= millis;
    }

    void touch() {
        lastActivity = System.currentTimeMillis();
    }

    /** Adds a route; path segments in braces match any one segment, e.g. "front/accounts/follow/{id}". */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private Reply serve(Call call) {
        busy.incrementAndGet();
        touch();
        try {
            Reply reply;
            try {
                Route route = find(call.method, call.path, call);
                if (route == null) {
                    reply = Reply.error(404, 404, "Not found: " + call.method + " " + call.path);
                } else {
                    reply = Reply.of(route.handler.handle(call));
                    JSONObject user = call.userOrNull();
                    if (reply.status < 300 && user != null && call.body.has("actions")) {
                        store.credit(user, call.body.optJSONArray("actions"));
                    }
                }
            } catch (Reply.Failure failure) {
                reply = failure.reply;
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, 500, "Server error: " + e);
            }
            if (Boolean.getBoolean("standin.log")) {
                System.out.println("standin: " + call.method + " " + call.path + " " + call.params + " " + call.body + " -> " + reply.status
                        + (reply.contentType.startsWith("image") ? "" : " " + new String(reply.body, StandardCharsets.UTF_8).replaceAll("(?s)(.{300}).+", "$1...")));
            }
            return reply;
        } finally {
            touch();
            busy.decrementAndGet();
        }
    }

    private Route find(String method, String path, Call call) {
        String[] parts = path.split("/");
        for (Route route : routes) {
            if (!route.method.equals(method) || route.segments.length != parts.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String segment = route.segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    call.pathParams.put(segment.substring(1, segment.length() - 1), Call.decode(parts[i]));
                } else {
                    match = segment.equals(parts[i]);
                }
            }
            if (match) {
                return route;
            }
        }
        return null;
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread pipe = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handOn(client);
                    }
                }, "standin-pipe");
                pipe.setDaemon(true);
                pipe.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads each request's head; a WebSocket upgrade is joined to the WebSocket server, others are answered here. */
    private void handOn(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] head;
            while ((head = readHead(in)) != null) {
                String text = new String(head, StandardCharsets.ISO_8859_1);
                if (text.toLowerCase(Locale.US).contains("upgrade: websocket")) {
                    final Socket backend = new Socket(InetAddress.getLoopbackAddress(), sockets.getPort());
                    backend.getOutputStream().write(head);
                    Thread back = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pump(backend, client);
                        }
                    }, "standin-pipe-back");
                    back.setDaemon(true);
                    back.start();
                    pump(client, backend);
                    return;
                }
                Call call = new Call(this, text, in, client.getInetAddress().getHostAddress());
                serve(call).send(out);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            closeQuietly(client);
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int n = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            n = (b == '\r' || b == '\n') ? n + 1 : 0;
            if (n == 4) {
                return head.toByteArray();
            }
        }
        return null;
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Runs the server alone until stopped: java standin.StandInServer [data.json]. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? new File(args[0]) : defaultData());
        System.out.println("Stand-in server at " + server.base());
        Thread.currentThread().join();
    }
}
