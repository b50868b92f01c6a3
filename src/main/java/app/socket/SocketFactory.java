package app.socket;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import okhttp3.Request;

public class SocketFactory {

    private final OkHttpClient client;

    /**
     * Built once here, so every socket from this factory and every caller of getClient share this
     * HTTP/1.1-only client.
     */
    public SocketFactory(OkHttpClient baseClient) {
        // Every call made with this client is restricted to HTTP/1.1.
        client = baseClient.newBuilder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();

    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Creates a socket for the request, connects it with the HTTP/1.1 client and returns it.
     */
    public WebSocket newWebSocket(Request request, WebSocket.Listener listener) {
        // connect is called before return.
        RealWebSocket ws = new RealWebSocket(request, listener);
        ws.connect(client); // Delega la conexión al cliente interno
        return ws;
    }
}
