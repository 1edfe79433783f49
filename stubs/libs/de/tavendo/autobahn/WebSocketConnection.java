// Stand-in for Autobahn|Android's de.tavendo.autobahn.WebSocketConnection: a client WebSocket
// connection handed on to Java-WebSocket (org.java_websocket.client.WebSocketClient), with the
// observer called on the main thread and reconnects after the options' reconnect interval.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WebSocketConnection implements WebSocket {

    private static final int CONNECT_TIMEOUT = 6000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private URI uri;
    private WebSocketConnectionObserver observer;
    private WebSocketOptions options;
    private Map<String, String> headers;
    private volatile Client client;
    private volatile boolean disconnected;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (!disconnected && !isConnected()) {
                open(false);
            }
        }
    };

    public WebSocketConnection() {
    }

    /**
     * Returns once the opening handshake has finished or failed (or the connect timeout passed);
     * onOpen or onClose(CANNOT_CONNECT, reason) follows on the main thread. The headers go with
     * the handshake request.
     */
    public void connect(URI uri, WebSocketConnectionObserver observer, WebSocketOptions options,
            List<BasicNameValuePair> headers) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        if (uri == null || !("ws".equals(uri.getScheme()) || "wss".equals(uri.getScheme()))) {
            throw new WebSocketException("unsupported WebSocket URI: " + uri);
        }
        this.uri = uri;
        this.observer = observer;
        this.options = new WebSocketOptions(options);
        this.headers = new LinkedHashMap<String, String>();
        if (headers != null) {
            for (BasicNameValuePair header : headers) {
                this.headers.put(header.getName(), header.getValue());
            }
        }
        disconnected = false;
        mainHandler.removeCallbacks(reconnect);
        open(true);
    }

    private void open(boolean wait) {
        Client c = new Client(observer, options);
        client = c;
        if (!wait) {
            c.connect();
            return;
        }
        // Blocks the calling thread, even the main thread, for up to CONNECT_TIMEOUT ms, unlike
        // Autobahn's connect, which returns at once and connects on a background thread.
        try {
            c.connectBlocking(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isConnected() {
        Client c = client;
        return c != null && c.isOpen();
    }

    /**
     * True while a lost or failed connection is to be made again: connect() was called with a
     * reconnect interval above 0 and disconnect() has not been called since.
     */
    public boolean shouldReconnect() {
        return options != null && !disconnected && options.reconnectInterval > 0;
    }

    /** Closes the connection and stops reconnecting; onClose(NORMAL, ...) follows. */
    public void disconnect() {
        disconnected = true;
        mainHandler.removeCallbacks(reconnect);
        Client c = client;
        if (c != null) {
            c.close();
        }
    }

    /** Sends the UTF-8 bytes as one text frame. */
    public void sendRawTextMessage(byte[] payload) {
        // Decoding first turns bytes that are not valid UTF-8 into U+FFFD, so the frame can differ
        // from the payload, unlike Autobahn, which sends the bytes unchanged.
        client.send(new String(payload, UTF8));
    }

    public void sendPing(byte[] payload) {
        PingFrame ping = new PingFrame();
        ping.setPayload(ByteBuffer.wrap(payload));
        client.sendFrame(ping);
    }

    private class Client extends WebSocketClient {

        private final WebSocketConnectionObserver observer;
        private final WebSocketOptions options;
        private volatile boolean opened;

        Client(WebSocketConnectionObserver observer, WebSocketOptions options) {
            super(WebSocketConnection.this.uri, new Draft_6455(), WebSocketConnection.this.headers, CONNECT_TIMEOUT);
            this.observer = observer;
            this.options = options;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (options.receiveTextMessagesRaw) {
                        observer.onRawTextMessage(message.getBytes(UTF8));
                    } else {
                        observer.onTextMessage(message);
                    }
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final WebSocketConnectionObserver.WebSocketCloseNotification notification = disconnected
                    ? WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL
                    : opened ? WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST
                            : WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onClose(notification, reason);
                }
            });
            if (client == this && shouldReconnect()) {
                mainHandler.postDelayed(reconnect, options.reconnectInterval);
            }
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows every error and reports it.
        }
    }
}
