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
    /** Hears the socket of the last open(); null once closed. */
    private volatile WebSocketListener m_listener;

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
        // A socket closed before (dropConnection), even one that opens or speaks only after it, no
        // longer speaks for the connection: each callback checks that its listener is the current one.
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (m_listener == this) {
                    m_webSocket = webSocket;
                    connection.onSocketConnected();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (m_listener == this) {
                    connection.onFrame(text);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (m_listener == this) {
                    connection.onSocketDisconnected(WebSocketConnection.State.DISCONNECTED);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                connection.logger().err(".onFailure " + t);
                if (m_listener == this) {
                    connection.onSocketDisconnected(WebSocketConnection.State.ERROR);
                }
            }
        };
        m_listener = listener;
        m_webSocket = s_client.newWebSocket(request, listener);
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
        m_listener = null;
        m_webSocket = null;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }
}
