package ws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import utils.MultiTargetLogger;

import ws.services.BaseWebSocketService;

/**
 * The WebSocket to the server that carries the STOMP services (trades and the like), one service
 * per target. The socket itself is the transport the connection code installs; without one the
 * connection stays disconnected. Frames from the server go to the service their x-target header
 * names.
 */
public class WebSocketConnection {
    /** Test switch: the next connection presents a broken SSO token, so that it is refused. */
    public static volatile boolean s_breakToken;

    /** Of the socket, and of each service over it. */
    public enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        ERROR
    }

    /** Opens the socket and carries the frames; it reports back through the on... methods. */
    public interface ITransport {
        /** @param breakToken present a broken SSO token (a test of the refusal) */
        void open(WebSocketConnection connection, boolean breakToken);

        void send(String frame);

        void close();
    }

    private final MultiTargetLogger m_logger = new MultiTargetLogger("WebSocketConnection");
    private final Map<String, BaseWebSocketService> m_services = new ConcurrentHashMap<>();
    private volatile State m_state = State.DISCONNECTED;
    private volatile ITransport m_transport;

    /** Installed by the connection code; null removes it. */
    public void transport(ITransport transport) {
        m_transport = transport;
    }

    public State state() {
        return m_state;
    }

    public MultiTargetLogger logger() {
        return m_logger;
    }

    /** The service of the target, or null when none was added. */
    public BaseWebSocketService service(String targetName) {
        return m_services.get(targetName);
    }

    public void addService(BaseWebSocketService service) {
        m_services.put(service.targetName(), service);
    }

    /** Opens the socket unless it is open or opening; without a transport it stays disconnected. */
    public synchronized void startConnecting() {
        if (m_state == State.CONNECTED || m_state == State.CONNECTING) {
            return;
        }
        ITransport transport = m_transport;
        if (transport == null) {
            m_logger.warning(".startConnecting no transport, staying " + m_state);
            return;
        }
        m_state = State.CONNECTING;
        m_logger.log(".startConnecting");
        transport.open(this, s_breakToken);
    }

    /** Sends the frame when the socket is open; otherwise it is dropped and logged. */
    public void sendMessage(StompRequest request) {
        ITransport transport = m_transport;
        if (m_state != State.CONNECTED || transport == null) {
            m_logger.warning(".sendMessage dropped, socket is " + m_state + ": " + request.getSendString());
            return;
        }
        m_logger.log(".sendMessage " + request.messageType() + " target=" + request.target());
        transport.send(request.getSendString());
    }

    /** Closes the socket, as a network loss would; the services see it disconnect. */
    public void dropConnection() {
        m_logger.log(".dropConnection");
        ITransport transport = m_transport;
        if (transport != null) {
            transport.close();
        }
        onSocketDisconnected(State.DISCONNECTED);
    }

    /** The transport opened the socket. */
    public void onSocketConnected() {
        m_state = State.CONNECTED;
        m_logger.log(".onSocketConnected");
        for (BaseWebSocketService service : services()) {
            service.onSocketConnected();
        }
    }

    /** The socket closed (DISCONNECTED) or failed (ERROR). */
    public void onSocketDisconnected(State state) {
        m_state = state;
        m_logger.log(".onSocketDisconnected " + state);
        for (BaseWebSocketService service : services()) {
            service.onSocketDisconnected();
        }
    }

    /** A frame from the server; it goes to the service of its x-target. */
    public void onFrame(String data) {
        StompMessage message = StompMessage.parse(data, m_logger);
        if (message == null) {
            return;
        }
        String target = message.getHeader("x-target");
        BaseWebSocketService service = target == null ? null : m_services.get(target);
        if (service == null) {
            m_logger.err(".onFrame no service for x-target=" + target + ": " + message);
            return;
        }
        service.onMessage(message);
    }

    private List<BaseWebSocketService> services() {
        return new ArrayList<>(m_services.values());
    }
}
