/*
 * Each socket listener callback only logs, except for a few return values. The ping and failure
 * callbacks return true, the closed callback also closes the source, and outgoing requests pass
 * through unchanged.
 */
package app.projectsync;

import ch.ergon.android.util.Logger2;

/**
 * Logs the life cycle of a server-sent-events connection and always allows retries.
 */
public class SseEventListener implements app.socket.WebSocket.Listener {
    private static final Logger2.LogTag logger = new Logger2.LogTag(SseEventListener.class);

    @Override
    public void onOpen(app.socket.WebSocket source, okhttp3.Response response) {
        logger.debug("Connected to SSE Source with OkSse");
    }

    @Override
    public void onClosed(app.socket.WebSocket source) {
        logger.debug("onClosed call");
        source.close();
    }


    @Override
    public boolean onPing(app.socket.WebSocket source, long timeout) {
        logger.debug("onRetryTime call timeout: " + timeout);
        return true;
    }

    @Override
    public boolean onFailure(app.socket.WebSocket source, Throwable t, okhttp3.Response response) {
        logger.debug("onRetryError call");
        return true;


    }

    @Override
    public okhttp3.Request onRequest(app.socket.WebSocket source, okhttp3.Request request) {
        logger.debug("onPreRetry call");
        return request;
    }

    @Override
    public void onHandshake(app.socket.WebSocket source, String id, String event, String message) {

    }

    @Override
    public void onMessage(app.socket.WebSocket source, String text) {

    }
}
