/*
 * Runs one named service over the shared websocket that Control owns, with its own state, a queue
 * of requests waiting for the service to connect, and a map from request id to the command
 * handling its replies. sendMessage registers a command, then sends at once or queues the request
 * and starts connecting. A CONNECTED frame flushes the queue. MESSAGE and ERROR frames are routed
 * by their subscription header to a command, which is removed once it reports completion. When an
 * ERROR frame says the service disconnected and commands remain, a reconnection thread retries
 * after a delay that grows by one second up to thirty seconds. cleanup drops all of this state.
 */
package ws.services;

import com.connection.util.BaseUtils;
import com.connection.util.ILog;

import control.Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import utils.MultiTargetLogger;
import utils.WrapperLogger;

import ws.StompMessage;
import ws.StompRequest;
import ws.WebSocketConnection;

public class BaseWebSocketService {
    public final MultiTargetLogger m_logger;
    public final String m_targetName;

    /**
     * m_reconnectCounter only numbers reconnection thread names. m_requestCounter numbers request
     * ids. cleanup resets both to 0.
     */
    public final AtomicInteger m_reconnectCounter = new AtomicInteger();
    public final AtomicInteger m_requestCounter = new AtomicInteger();
    /**
     * A copy-on-write list lets setServiceState iterate while listeners are added or removed on
     * other threads.
     */
    public final List<IWebSocketStatusListener> m_listeners = new CopyOnWriteArrayList<>();


    /**
     * Requests waiting for the service to connect, guarded by m_pendingRequestsLock and sent in
     * insertion order by onServiceConnected.
     */
    public final List<StompRequest> m_pendingRequests = new ArrayList<>();
    public final Object m_pendingRequestsLock = new Object();

    /**
     * Keyed by request id, which replies carry in their subscription header, and guarded by
     * m_commandsLock.
     */
    public final Map<String, ICommand> m_commands = new HashMap<>();
    public final Object m_commandsLock = new Object();
    public ServiceReconnectionThread m_reconnectThread;
    public WebSocketConnection.State m_state = WebSocketConnection.State.DISCONNECTED;


    /**
     * Reconnect delay in milliseconds. It is 0 after a successful connect and grows by 1000 per
     * reconnect attempt, capped at 30000.
     */
    public long m_reconnectTimeout = 0;


    public BaseWebSocketService(String targetName) {
        // The hashCode suffix tells apart log lines from two services with the same target name.
        m_logger = new MultiTargetLogger("WS-Service[" + targetName + "]@" + hashCode());
        if (Control.logAll()) {
            m_logger.log("created name=" + targetName);
        }
        m_targetName = targetName;
    }

    public String requestPrefix() {
        return "ws-" + targetName();
    }

    /**
     * For a target "x" this yields "ws-x-0", then "ws-x-1". getAndIncrement keeps ids distinct
     * across threads.
     */
    public String nextRequestId() {
        return requestPrefix() + "-" + m_requestCounter.getAndIncrement();
    }

    public void onMessage(StompMessage response) {
        String messageTypeStr = response.getAction();
        m_logger.log(".onMessage action=" + messageTypeStr + " message=" + response);
        ResponseMessageType responseType = ResponseMessageType.getByName(messageTypeStr);
        if (responseType == null) {
            m_logger.err(".onMessage Unknown message type=" + messageTypeStr);
            return;
        }

        switch (responseType) {
            case CONNECTED:
                onServiceConnected();
                break;
            case MESSAGE:
                onMessageInt(response);
                break;
            // The command sees the error first. The service is treated as disconnected only when
            // the x-disconnected header is "true", which may start reconnecting.
            case ERROR:
                onMessageInt(response);
                if (BaseUtils.equals(response.getHeader("x-disconnected"), "true")) {
                    onServiceDisconnected();
                }
                break;
            default:
                // ignored
        }
    }

    /**
     * Lookup and removal are separate lock sections, and the command runs outside the lock. A
     * command is removed only when it returns true, so a false return, as in paged snapshots,
     * keeps it registered for later frames.
     */
    public final void onMessageInt(StompMessage response) {
        String requestId = response.getHeader("subscription");
        // A frame without a usable subscription header cannot be routed and is dropped after
        // logging.
        if (BaseUtils.isNull(requestId)) {
            m_logger.err(".onMessage message without id! Message: " + response);
        } else {
            ICommand command;
            synchronized (m_commandsLock) {
                command = m_commands.get(requestId);
            }
            if (Control.logAll()) {
                m_logger.log(".onMessage  id=" + requestId + " command=" + command);
            }
            if (command != null) {
                if (command.onMessage(requestId, response)) {
                    synchronized (m_commandsLock) {
                        m_commands.remove(requestId);
                        if (Control.logAll()) {
                            m_logger.log(".onMessage  command with id=" + requestId + " removed; remained " + m_commands.size() + " commands");
                        }
                    }
                }
            } else {
                List<String> ids;
                synchronized (m_commandsLock) {
                    ids = new ArrayList<>(m_commands.keySet());
                }
                // The ids are copied under the lock only to list the registered commands in the
                // error log.
                m_logger.err(".onMessage message with not expected id=" + requestId + ": ignored. waiting for ids: " + ids);
            }
        }
    }

    /**
     * put replaces any command already registered under the same id.
     */
    public void addCommand(String requestId, ICommand command) {
        if (Control.logAll()) {
            m_logger.log(".addCommand requestId=" + requestId + " command=" + command);
        }
        synchronized (m_commandsLock) {
            m_commands.put(requestId, command);
        }
    }

    public void removeCommand(String requestId) {
        if (Control.logAll()) {
            m_logger.log(".removeCommand requestId=" + requestId);
        }
        synchronized (m_commandsLock) {
            m_commands.remove(requestId);
        }
    }


    /**
     * The state becomes CONNECTED before the queue lock is taken, and sendMessage re-checks the
     * state under that lock. A request either joins the queue before this flush or is sent
     * directly, so none is left queued.
     */
    public final void onServiceConnected() {
        m_logger.log(".onServiceConnected");
        m_reconnectTimeout = 0;
        setServiceState(WebSocketConnection.State.CONNECTED);

        synchronized (m_pendingRequestsLock) {
            for (StompRequest request : m_pendingRequests) {
                Control.instance().getWsConnection().sendMessage(request);
            }
            m_pendingRequests.clear();
        }
    }

    /**
     * Reconnects only while commands remain, Control is connected and the socket is CONNECTED.
     * Otherwise the service stays DISCONNECTED until a later sendMessage or onSocketConnected.
     */
    public final void onServiceDisconnected() {
        m_logger.log(".onServiceDisconnected");
        setServiceState(WebSocketConnection.State.DISCONNECTED);

        if (hasClients()) {
            Control control = Control.instance();
            if (control.isConnected()) {
                WebSocketConnection.State state = control.getWsConnection().state();
                if (state == WebSocketConnection.State.CONNECTED) {
                    startReconnectingToService();
                } else {
                    m_logger.log(".onServiceDisconnected skipped reconnecting since webSocket state is not CONNECTED (" + state + ")");
                }
            } else {
                m_logger.log(".onServiceDisconnected skipped reconnecting since Control is not connected");
            }
        } else {
            m_logger.log(".onServiceDisconnected skipped reconnecting since no active commands");
        }
    }

    public boolean hasClients() {
        return !m_commands.isEmpty();
    }

    /**
     * The delay grows 0 → 1000 → 2000 and so on, stopping at 30000 until onServiceConnected resets
     * it. Any earlier retry thread is stopped first, so only one retry waits. The lock is the
     * class object, shared by every service instance.
     */
    public final void startReconnectingToService() {
        long reconnectTimeout = m_reconnectTimeout + 1000;
        if (reconnectTimeout > 30000) {
            reconnectTimeout = 30000;
        }
        m_logger.log(".onServiceDisconnected reconnectTimeout: " + m_reconnectTimeout + " -> " + reconnectTimeout);
        m_reconnectTimeout = reconnectTimeout;

        synchronized (ServiceReconnectionThread.class) {
            if (m_reconnectThread != null) {
                m_reconnectThread.stopThread();
            }
            m_reconnectThread = new ServiceReconnectionThread();
            m_reconnectThread.start();
        }
    }

    /**
     * After the socket comes back, the service reconnects only if commands are still waiting for
     * replies.
     */
    public void onSocketConnected() {
        m_logger.log(".onSocketConnected");
        m_logger.log(".onSocketConnected commands num " + m_commands.size());
        if (!m_commands.isEmpty()) {
            m_logger.log(".onSocketConnected We have commands: startConnectingToService...");
            startConnectingToService();
        }
    }

    /**
     * Socket loss only marks the state. Reconnecting is left to onSocketConnected.
     */
    public void onSocketDisconnected() {
        m_logger.log(".onSocketDisconnected");
        setServiceState(WebSocketConnection.State.DISCONNECTED);
    }

    /**
     * Listeners are called on the caller's thread, and they are called even when the state is
     * unchanged.
     */
    public final void setServiceState(WebSocketConnection.State state) {
        m_logger.log(".setState: currentState=" + m_state + " -> state=" + state);
        m_state = state;
        m_listeners.forEach(listener -> listener.onServiceStatusChanged(this, state));
    }

    /**
     * The command is registered before anything is sent, so a reply that arrives immediately can
     * be routed. What happens next depends on the current service state.
     */
    public void sendMessage(StompRequest.MessageRequest request, ICommand command) {
        m_logger.log(".sendMessage message=" + request);
        addCommand(request.requestId(), command);

        switch (m_state) {
            case CONNECTED:
                m_logger.log(".sendMessage  CONNECTED: sendMessage to webSocketConnection");
                Control.instance().getWsConnection().sendMessage(request);
                break;
            case CONNECTING:
                m_logger.log(".sendMessage  CONNECTING: add message to pendingRequests");
                synchronized (m_pendingRequestsLock) {
                    // The service may have connected and flushed the queue since the state was read.
                    if (m_state == WebSocketConnection.State.CONNECTED) {
                        Control.instance().getWsConnection().sendMessage(request);
                    } else {
                        m_pendingRequests.add(request);
                    }
                }
                break;
            // The request is queued and sent later, when the CONNECTED frame triggers the flush.
            case DISCONNECTED:
            case ERROR:
                m_logger.log(".sendMessage " + m_state + ": add message to pendingRequests and startConnecting...");
                synchronized (m_pendingRequestsLock) {
                    m_pendingRequests.add(request);
                }
                startConnectingToService();
                break;
            default:
                break;
        }
    }

    /**
     * The state is set to CONNECTING before anything else so that concurrent sendMessage calls
     * queue their requests. If the socket is up, a STOMP connect frame for this target is sent.
     * Otherwise the socket is asked to connect, and onSocketConnected calls back here later.
     */
    public synchronized void startConnectingToService() {
        m_logger.log(".startConnectingToService");
        setServiceState(WebSocketConnection.State.CONNECTING);
        WebSocketConnection webSocketConnection = Control.instance().getWsConnection();
        WebSocketConnection.State state = webSocketConnection.state();
        if (state == WebSocketConnection.State.CONNECTED) {
            if (Control.logAll()) {
                m_logger.log(".startConnectingToService CONNECTED: send connectRequest...");
            }
            webSocketConnection.sendMessage(new StompRequest.ConnectionRequest(targetName()));
        } else {
            if (Control.logAll()) {
                m_logger.log(".startConnectingToService state=" + state + "; startConnecting...");
            }
            webSocketConnection.startConnecting();
        }
    }


    public void addServiceStatusListener(IWebSocketStatusListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeServiceStatusListener(IWebSocketStatusListener listener) {
        m_listeners.remove(listener);
    }


    /**
     * onMessage returns true when the command is finished and should be removed from the service's
     * map.
     */
    public interface ICommand {

        boolean onMessage(String requestId, StompMessage message);

        boolean processMessage(String requestId, String messageBody, String telemetryPayloadSize);

        void processError(String requestId, String error);
    }


    public static abstract class AbstractCommand implements ICommand {

        public final WrapperLogger m_logger;

        public AbstractCommand( ILog logWrapper, String name) {
            m_logger = new WrapperLogger(logWrapper, name + "@" + hashCode());
        }

        /**
         * Every path except MESSAGE returns true, so only processMessage's result can keep a
         * command registered. The content-length header is passed on as the payload size text for
         * telemetry.
         */
        public boolean onMessage(String requestId, StompMessage response) {
            String messageTypeStr = response.getAction();
            logger().log(".onMessage action=" + messageTypeStr);
            ResponseMessageType responseType = ResponseMessageType.getByName(messageTypeStr);
            if (responseType == null) {
                logger().err(".onMessage Unknown message type=" + messageTypeStr);
                return true;
            }

            switch (responseType) {
                case MESSAGE:
                    String payload = response.getBody();
                    if (Control.logAll()) {
                        logger().log(".onMessage Body=" + payload);
                    }
                    return processMessage(requestId, payload,response.getHeader("content-length"));
                case ERROR:
                    String errorMessage = response.getHeader("message");
                    logger().err(".onMessage errorMessage=" + errorMessage);
                    processError(requestId, errorMessage);
                    return true;

                case CONNECTED:
                default:
                    // ignored
            }
            return true;
        }

        public ILog logger() {
            return m_logger;
        }
    }


    public WebSocketConnection.State state() {
        return m_state;
    }


    public String targetName() {
        return m_targetName;
    }


    public MultiTargetLogger logger() {
        return m_logger;
    }

    /**
     * The DISCONNECTED state is announced to listeners first. Queued requests and commands are
     * then dropped without calling their error callbacks, any retry thread is stopped, and the
     * counters restart so request ids begin again at 0.
     */
    public void cleanup() {
        m_logger.log(".cleanup");
        setServiceState(WebSocketConnection.State.DISCONNECTED);

        synchronized (m_pendingRequestsLock) {
            m_pendingRequests.clear();
        }
        synchronized (m_commandsLock) {
            m_commands.clear();
        }
        if (m_reconnectThread != null) {
            synchronized (ServiceReconnectionThread.class) {
                if (m_reconnectThread != null) {
                    m_reconnectThread.stopThread();
                    m_reconnectThread = null;
                }
            }
        }

        m_requestCounter.set(0);
        m_reconnectCounter.set(0);
    }

    /**
     * A one-shot retry: the thread sleeps for the current delay, then calls
     * startConnectingToService unless it was stopped. stopThread interrupts a sleeping thread, and
     * the flag covers a stop that arrives after the sleep has already returned.
     */
    public class ServiceReconnectionThread extends Thread {
        public boolean m_active = true;

        public ServiceReconnectionThread() {
            super("ServiceReconnectionThread-" + m_targetName + "-" + m_reconnectCounter.getAndIncrement());
        }

        public void run() {
            try {
                m_logger.log(" " + getName() + " run()  sleep " + m_reconnectTimeout + "ms...");
                sleep(m_reconnectTimeout);
                if (m_active) {
                    startConnectingToService();
                }
            } catch (InterruptedException e) {
                m_logger.log(" " + getName() + " interrupted");
            }
        }

        public void stopThread() {
            m_active = false;
            interrupt();
        }
    }

    /**
     * The names match STOMP frame commands as read from the action.
     */
    public enum ResponseMessageType {
        CONNECTED("CONNECTED"),
        MESSAGE("MESSAGE"),
        ERROR("ERROR");

        private final String m_name;

        private ResponseMessageType(String name) {
            m_name = name;
        }

        /**
         * Linear search. It returns null for an unknown or null name, and callers log and drop
         * such frames.
         */
        public static ResponseMessageType getByName(String name) {
            for (ResponseMessageType type : values()) {
                if (type.m_name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public interface IWebSocketStatusListener {
        void onServiceStatusChanged(BaseWebSocketService service, WebSocketConnection.State state);
    }
}
