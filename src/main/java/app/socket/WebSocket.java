package app.socket;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A connection whose events are reported to a {@link Listener}.
 */
public interface WebSocket {

    // Closes the connection.
    void close();

    // --- Listener Interface ---
    interface Listener {
        /**
         * Every callback receives the socket it concerns, so one listener can serve several
         * sockets.
         */
        void onOpen(WebSocket ws, Response response);
        void onMessage(WebSocket ws, String text);
        void onClosed(WebSocket ws);
        /**
         * Returns a boolean, as onFailure does.
         */
        boolean onPing(WebSocket ws, long time);
        boolean onFailure(WebSocket ws, Throwable t, Response response);
        void onHandshake(WebSocket ws, String method, String url, String version);
        Request onRequest(WebSocket ws, Request request);
    }
}
