package app.projectsync;

import ch.ergon.android.util.Logger2;

/**
 * Logs the life cycle of a server-sent-events connection and always allows retries.
 */
public class SseEventListener implements f3.c_2.a_2 {
    private static final Logger2.LogTag logger = new Logger2.LogTag(SseEventListener.class);

    @Override
    public void a(f3.c_2 source, okhttp3.i_2 response) {
        logger.debug("Connected to SSE Source with OkSse");
    }

    @Override
    public void b(f3.c_2 source) {
        logger.debug("onClosed call");
        // The source is closed here after logging.
        source.close();
    }


    @Override
    public boolean c(f3.c_2 source, long timeout) {
        logger.debug("onRetryTime call timeout: " + timeout);
        return true;
    }

    @Override
    public boolean d(f3.c_2 source, Throwable t, okhttp3.i_2 response) {
        logger.debug("onRetryError call");
        return true;


    }

    @Override
    public okhttp3.g_2 g(f3.c_2 source, okhttp3.g_2 request) {
        logger.debug("onPreRetry call");
        // A retry reuses the same request unmodified.
        return request;
    }

    @Override
    public void e(f3.c_2 source, String id, String event, String message) {

    }

    @Override
    public void f(f3.c_2 source, String text) {

    }
}
