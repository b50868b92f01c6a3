package app.socket;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * A server-sent-events connection (text/event-stream) on OkHttp. Events, comments, retry times,
 * failures and the end of the stream are reported to the {@link WebSocket.Listener}:
 * <ul>
 * <li>onOpen when the server answered with a 2xx status;</li>
 * <li>onHandshake(id, event, data) for each complete event (a blank line ends it);</li>
 * <li>onMessage for each comment line (":text");</li>
 * <li>onPing for a "retry:" field; if it returns true, the value becomes the reconnect delay;</li>
 * <li>onFailure for a failed connection or a non-2xx status; if it returns true, onRequest gives
 * the request to reconnect with (null stops) and the connection is made again after the delay;</li>
 * <li>onClosed when the server ends the stream.</li>
 * </ul>
 */
public class RealWebSocket implements WebSocket {

    private static final long DEFAULT_RETRY_MILLIS = 3000;

    private final WebSocket.Listener listener;
    private Request request;
    private OkHttpClient client;
    private Call call;
    private volatile boolean closed;
    private long retryMillis = DEFAULT_RETRY_MILLIS;

    private String lastEventId;
    private String eventName;
    private StringBuilder data = new StringBuilder();

    public RealWebSocket(Request request, WebSocket.Listener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Starts the connection on the client's dispatcher. The stream has no read timeout, since
     * events may be far apart.
     */
    public void connect(OkHttpClient client) {
        this.client = client.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        open();
    }

    private synchronized void open() {
        if (closed) {
            return;
        }
        Request sseRequest = request.newBuilder()
                .header("Accept", "text/event-stream")
                .header("Cache-Control", "no-cache")
                .build();
        call = client.newCall(sseRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                failed(e, null);
            }

            @Override
            public void onResponse(Call okCall, Response response) {
                read(response);
            }
        });
    }

    private void read(Response response) {
        try {
            if (!response.isSuccessful()) {
                failed(new IOException("Unexpected status " + response.code()), response);
                return;
            }
            listener.onOpen(this, response);
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            String line;
            while (!closed && (line = source.readUtf8Line()) != null) {
                processLine(line);
            }
            if (!closed) {
                listener.onClosed(this);
            }
        } catch (IOException e) {
            failed(e, response);
        } finally {
            response.close();
        }
    }

    private void processLine(String line) {
        if (line.isEmpty()) {
            dispatchEvent();
            return;
        }
        if (line.startsWith(":")) {
            listener.onMessage(this, line.substring(1).trim());
            return;
        }
        int colon = line.indexOf(':');
        String field = colon < 0 ? line : line.substring(0, colon);
        String value = colon < 0 ? "" : line.substring(colon + 1);
        if (value.startsWith(" ")) {
            value = value.substring(1);
        }
        switch (field) {
            case "data":
                data.append(value).append('\n');
                break;
            case "event":
                eventName = value;
                break;
            case "id":
                lastEventId = value;
                break;
            case "retry":
                try {
                    long millis = Long.parseLong(value.trim());
                    if (listener.onPing(this, millis)) {
                        retryMillis = millis;
                    }
                } catch (NumberFormatException ignored) {
                    // a malformed retry field is ignored
                }
                break;
            default:
                break;
        }
    }

    private void dispatchEvent() {
        if (data.length() == 0) {
            eventName = null;
            return;
        }
        // The trailing newline of the last data line is not part of the event data.
        String eventData = data.substring(0, data.length() - 1);
        String event = eventName == null ? "message" : eventName;
        data = new StringBuilder();
        eventName = null;
        listener.onHandshake(this, lastEventId, event, eventData);
    }

    private void failed(Throwable t, Response response) {
        if (closed) {
            return;
        }
        if (!listener.onFailure(this, t, response)) {
            return;
        }
        Request next = listener.onRequest(this, request);
        if (next == null || closed) {
            return;
        }
        request = next;
        data = new StringBuilder();
        eventName = null;
        try {
            Thread.sleep(retryMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        open();
    }

    /**
     * Cancels the connection. Calling it again does nothing; the listener is not told.
     */
    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (call != null) {
            call.cancel();
        }
    }
}
