package ws;

import control.Control;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The WebSocket of the STOMP services, over OkHttp. Its address is a setting: the system property
 * cylerel.ws.url, else wss://(trading server host)/ws. The session's id goes with the opening
 * request as its token (x-session-token), so that the server knows the session.
 */
public class WebSocketTransport implements WebSocketConnection.ITransport {
    private static final OkHttpClient s_client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private volatile WebSocket m_webSocket;

    /** The address of the services' WebSocket. */
    public static String url() {
        String url = System.getProperty("cylerel.ws.url");
        return url != null ? url : "wss://" + System.getProperty("cylerel.server.host") + "/ws";
    }

    @Override
    public void open(WebSocketConnection connection, boolean breakToken) {
        String token = Control.instance().ccpSessionId();
        Request request = new Request.Builder()
                .url(url())
                .header("x-session-token", breakToken || token == null ? "broken" : token)
                .build();
        m_webSocket = s_client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connection.onSocketConnected();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                connection.onFrame(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A socket closed before (dropConnection) no longer speaks for the connection.
                if (webSocket == m_webSocket) {
                    connection.onSocketDisconnected(WebSocketConnection.State.DISCONNECTED);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connection.logger().err(".onFailure " + t);
                if (webSocket == m_webSocket) {
                    connection.onSocketDisconnected(WebSocketConnection.State.ERROR);
                }
            }
        });
    }

    @Override
    public void send(String frame) {
        WebSocket webSocket = m_webSocket;
        if (webSocket != null) {
            webSocket.send(frame);
        }
    }

    @Override
    public void close() {
        WebSocket webSocket = m_webSocket;
        m_webSocket = null;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }
}
