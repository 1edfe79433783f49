// Stand-in for Autobahn|Android's de.tavendo.autobahn.WebSocketOptions (raw text delivery and the
// reconnect interval), read by WebSocketConnection.
package de.tavendo.autobahn;

public class WebSocketOptions {

    boolean receiveTextMessagesRaw;
    /** Milliseconds to wait before reconnecting a lost or failed connection; 0 = no reconnect. */
    int reconnectInterval;

    public WebSocketOptions() {
    }

    WebSocketOptions(WebSocketOptions other) {
        receiveTextMessagesRaw = other.receiveTextMessagesRaw;
        reconnectInterval = other.reconnectInterval;
    }

    /** When set, text frames reach onRawTextMessage as UTF-8 bytes instead of onTextMessage. */
    public void setReceiveTextMessagesRaw(boolean enabled) {
        receiveTextMessagesRaw = enabled;
    }

    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }
}
