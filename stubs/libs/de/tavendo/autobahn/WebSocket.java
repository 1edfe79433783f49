// Stand-in for Autobahn|Android's de.tavendo.autobahn.WebSocket (the connection observer and its
// close notification codes); the connection itself is WebSocketConnection, backed by Java-WebSocket.
package de.tavendo.autobahn;

public interface WebSocket {

    /**
     * Receives the events of one connection, always on the main thread.
     */
    interface WebSocketConnectionObserver {

        /**
         * Why a connection closed: NORMAL after disconnect(), CANNOT_CONNECT when no connection was
         * made, CONNECTION_LOST when an open connection ended without disconnect().
         */
        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        /** A text frame, when the options do not ask for raw text. */
        void onTextMessage(String payload);

        /** A text frame as UTF-8 bytes, when the options ask for raw text. */
        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
