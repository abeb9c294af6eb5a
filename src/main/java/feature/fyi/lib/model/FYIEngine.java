/*
 * Each request goes through send, which writes the type and a fresh request id into the payload,
 * parks a reply handler in m_pending and hands the message to the app's handler. processJSON,
 * registered in the constructor, parses each incoming text and sends it down one of two paths: a
 * message with a request id goes to its parked handler (onError when it carries "error"), and a
 * message without one goes to processPush, which fans out to the listeners. The meta and user
 * lookups keep one request in flight and queue every caller as a waiter until the reply comes,
 * while disclaimers are kept per type. All of this shared state sits under m_lock. runCallback
 * decides whether callbacks run inline or on the executor. After destroy, nothing is sent and
 * every incoming message is dropped.
 */
package feature.fyi.lib.model;

import feature.fyi.lib.FYIFacade;
import feature.fyi.lib.communication.FYIFields;
import feature.fyi.lib.communication.IFYICallbackResponse;
import feature.fyi.lib.communication.IFYIHtmlResponseCallback;
import feature.fyi.lib.communication.IFYIMessageHandler;
import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;
import feature.fyi.lib.configuration.IFYIConfigurationResponseProcessor;
import feature.fyi.lib.json.JSONMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client side of the FYI service. It sends JSON requests through the app's message handler,
 * matches the replies to the requests by request id, and tells its listeners about notices and
 * the unread count that the server pushes. The meta and user configurations and the
 * disclaimers are kept once received; a configuration change drops the kept user
 * configuration, so the next call asks the server again.
 */
public class FYIEngine {
    private final IFYIMessageHandler m_handler;
    private final String m_connType;
    private final Executor m_executor;
    /**
     * Ids start at 1 because incrementAndGet begins from 0, so 0 stays free to mean "no request":
     * processJSON treats a missing or zero reqId as a push, and answers served from kept data pass
     * 0.
     */
    private final AtomicInteger m_lastReqId = new AtomicInteger();
    /**
     * Concurrent because send adds from the caller's thread while processJSON removes from the
     * reply thread. Each entry is removed once, when its reply arrives, and entries for unanswered
     * requests stay until destroy.
     */
    private final Map<Integer, IReplyHandler> m_pending = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets the processNotifications loops iterate while other threads add listeners.
     */
    private final List<IFYINotificationListener> m_listeners = new CopyOnWriteArrayList<>();

    /**
     * Guards the six fields below; the remaining fields are either final and thread-safe, or
     * volatile.
     */
    private final Object m_lock = new Object();
    /**
     * Null means not received yet, or dropped, so the next lookup sends a request.
     */
    private List<FYIConfiguration> m_metaConfig;
    private List<FYIConfiguration> m_userConfig;
    /**
     * Non-empty only while a META_CONFIG request is out; its callers wait here for the reply.
     */
    private final List<IFYIConfigurationResponseProcessor> m_metaWaiters = new ArrayList<>();
    private final List<IFYIActiveConfigurationResponse> m_userWaiters = new ArrayList<>();
    private final Map<FYIType, DisclaimerMessage> m_disclaimers = new HashMap<>();
    private SubscriptionMessageRequest.SubscribeOptions m_subscribeOptions;
    /**
     * Volatile so that a destroy on one thread is seen at once by send and processJSON on others.
     */
    private volatile boolean m_destroyed;

    /**
     * @param connType the device name, sent with the subscription
     * @param executor runs the callbacks when the handler asks for it; may be null
     */
    public FYIEngine(IFYIMessageHandler handler, String connType, Executor executor) {
        m_handler = handler;
        m_connType = connType;
        m_executor = executor;
        // Registered before any request can be sent, so even the first reply has a processor to
        // reach.
        handler.addJSONHandler(this::processJSON);
    }

    public void addNotificationListener(IFYINotificationListener listener) {
        // The contains check keeps a listener added twice from being told everything twice.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    /**
     * Subscribes with these options. The reply gives the unread count and the first notices asked
     * for.
     */
    public void startSubscription(final SubscriptionMessageRequest.SubscribeOptions options, final IFYICallbackResponse callback) {
        synchronized (m_lock) {
            // The options are kept before the request goes out, so restartSubscription can reuse
            // them even when this subscribe fails.
            m_subscribeOptions = options;
        }
        final JSONObject payload = options.createJSONObject(IJSONMessage.EncodeTypeValue.JSON_ENCODING);
        put(payload, FYIFields.CONN_TYPE, m_connType);
        send(FYIFields.SUBSCRIBE, payload, new CallbackReplyHandler(callback) {
            @Override
            public void onReply(int reqId, JSONObject reply) throws JSONException {
                // Listeners hear about the notices and the TOTAL unread count before the caller's
                // onOK, which super.onReply delivers.
                processNotifications(IFYINotificationListener.NotficationTypeUpdate.SUBSCRIPTION, reqId, reply,
                        IFYINotificationListener.CountUpdateType.TOTAL);
                super.onReply(reqId, reply);
            }
        });
    }

    /**
     * Subscribes again with the options of the last subscription, e.g. after a new login.
     */
    public void restartSubscription(boolean reconnecting) {
        final SubscriptionMessageRequest.SubscribeOptions options;
        synchronized (m_lock) {
            options = m_subscribeOptions;
        }
        if (options == null) {
            FYIFacade.warning("FYIEngine.restartSubscription: there was no subscription");
            return;
        }
        // This changes the very object held in m_subscribeOptions, and startSubscription stores it
        // again, so the flag carries into every later restart.
        options.reconnecting(reconnecting);
        // A restart has no caller waiting, so its outcome is only logged.
        startSubscription(options, new IFYICallbackResponse() {
            @Override
            public void onOK(int reqId) {
                FYIFacade.log("FYI subscription restarted");
            }

            @Override
            public void error(String errorMessage) {
                FYIFacade.err("FYI subscription restart failed: " + errorMessage);
            }
        });
    }

    public void stopSubscription(String deviceId, IFYICallbackResponse callback) {
        final JSONObject payload = new JSONObject();
        put(payload, FYIFields.DEVICE_ID, deviceId);
        // Only success or error matters here. The kept subscribe options stay in place, so
        // restartSubscription can still subscribe again afterwards.
        send(FYIFields.UNSUBSCRIBE, payload, new CallbackReplyHandler(callback));
    }

    /**
     * Asks for older notices; they reach the listeners as a MORE update.
     */
    public void getMoreNotifications(SubscriptionMessageRequest.SubscribeOptions options, IFYICallbackResponse callback) {
        // Unlike startSubscription, these options are not kept.
        send(FYIFields.MORE, options.createJSONObject(IJSONMessage.EncodeTypeValue.JSON_ENCODING), new CallbackReplyHandler(callback) {
            @Override
            public void onReply(int reqId, JSONObject reply) throws JSONException {
                processNotifications(IFYINotificationListener.NotficationTypeUpdate.MORE, reqId, reply,
                        IFYINotificationListener.CountUpdateType.TOTAL);
                super.onReply(reqId, reply);
            }
        });
    }

    /**
     * Every FYI type with its allowed bounds. The processor gets the kept list itself.
     */
    public void getOrRequestMetaConfiguration(IFYIConfigurationResponseProcessor processor) {
        final List<FYIConfiguration> kept;
        final boolean request;
        synchronized (m_lock) {
            kept = m_metaConfig;
            // Only the first caller that finds nothing kept and nobody waiting sends a request.
            // Example: with three calls before the reply, the first adds itself and sends, the
            // next two only add themselves, and the one reply serves all three.
            request = kept == null && m_metaWaiters.isEmpty();
            if (kept == null) {
                m_metaWaiters.add(processor);
            }
        }
        if (kept != null) {
            // No request was made, so the processor gets reqId 0.
            runCallback(() -> processor.process(0, kept));
        } else if (request) {
            send(FYIFields.META_CONFIG, new JSONObject(), new IReplyHandler() {
                @Override
                public void onReply(int reqId, JSONObject reply) throws JSONException {
                    // If parsing throws, processJSON turns the exception into onError below, and
                    // m_metaConfig stays null.
                    final List<FYIConfiguration> list = parseConfigs(reply);
                    final List<IFYIConfigurationResponseProcessor> waiters;
                    synchronized (m_lock) {
                        // The waiters are copied and cleared under the lock and called after it is
                        // released, so no waiter code runs while m_lock is held. A call made
                        // during these callbacks already finds the kept list.
                        m_metaConfig = list;
                        waiters = new ArrayList<>(m_metaWaiters);
                        m_metaWaiters.clear();
                    }
                    for (IFYIConfigurationResponseProcessor waiter : waiters) {
                        // Every waiter receives the same list instance, along with this reply's
                        // reqId.
                        waiter.process(reqId, list);
                    }
                }

                @Override
                public void onError(String error) {
                    final List<IFYIConfigurationResponseProcessor> waiters;
                    synchronized (m_lock) {
                        waiters = new ArrayList<>(m_metaWaiters);
                        m_metaWaiters.clear();
                    }
                    for (IFYIConfigurationResponseProcessor waiter : waiters) {
                        waiter.error(error);
                    }
                }
            });
        }
    }

    /**
     * The user's settings of the FYI types. The processor gets the kept list itself, so a change
     * made to its items stays in the kept list.
     */
    public void getOrRequestUserConfiguration(IFYIActiveConfigurationResponse processor) {
        final List<FYIConfiguration> kept;
        final boolean request;
        synchronized (m_lock) {
            kept = m_userConfig;
            // Works like the meta lookup: one request in flight, with every other caller queued
            // behind it.
            request = kept == null && m_userWaiters.isEmpty();
            if (kept == null) {
                m_userWaiters.add(processor);
            }
        }
        if (kept != null) {
            runCallback(() -> processor.process(0, kept));
        } else if (request) {
            send(FYIFields.USER_CONFIG, new JSONObject(), new IReplyHandler() {
                @Override
                public void onReply(int reqId, JSONObject reply) throws JSONException {
                    // A reply without "configs" yields an empty list. It is still kept, so later
                    // calls do not ask again.
                    final List<FYIConfiguration> list = parseConfigs(reply);
                    final List<IFYIActiveConfigurationResponse> waiters;
                    synchronized (m_lock) {
                        m_userConfig = list;
                        waiters = new ArrayList<>(m_userWaiters);
                        m_userWaiters.clear();
                    }
                    for (IFYIActiveConfigurationResponse waiter : waiters) {
                        waiter.process(reqId, list);
                    }
                }

                @Override
                public void onError(String error) {
                    final List<IFYIActiveConfigurationResponse> waiters;
                    synchronized (m_lock) {
                        waiters = new ArrayList<>(m_userWaiters);
                        m_userWaiters.clear();
                    }
                    for (IFYIActiveConfigurationResponse waiter : waiters) {
                        // The user configuration stays null after an error, so the next call asks
                        // the server again.
                        waiter.error(error);
                    }
                }
            });
        }
    }

    /**
     * Sends the changes. Once the server took them, the kept user configuration is dropped.
     */
    public void addOrUpdateActiveConfiguration(SubscriptionMessageRequest.SetConfigurationList configurations, IFYICallbackResponse callback) {
        send(FYIFields.SET_CONFIG, configurations.createJSONObject(configurations.encodeType()), new CallbackReplyHandler(callback) {
            @Override
            public void onReply(int reqId, JSONObject reply) throws JSONException {
                synchronized (m_lock) {
                    // A non-empty waiter list means m_userConfig is already null and a USER_CONFIG
                    // request is out, whose reply will set it.
                    if (m_userWaiters.isEmpty()) {
                        m_userConfig = null;
                    }
                }
                // onOK comes after the drop, so a callback that asks for the user configuration
                // sends a fresh request.
                super.onReply(reqId, reply);
            }
        });
    }

    public void getOrRequestDisclaimers(final List<FYIType> types, final IFYIDisclaimerResponseProcessor processor) {
        final List<DisclaimerMessage> kept = new ArrayList<>();
        synchronized (m_lock) {
            for (FYIType type : types) {
                final DisclaimerMessage message = m_disclaimers.get(type);
                if (message != null) {
                    kept.add(message);
                }
            }
        }
        // All or nothing: the kept disclaimers are used only when every asked type has one.
        // Example: for [A, B] with only A kept, 1 ≠ 2, so both codes are requested. An empty list
        // gives 0 = 0 and an empty answer, with nothing sent.
        if (kept.size() == types.size()) {
            runCallback(() -> processor.process(0, new DisclaimerMessageList(kept)));
            return;
        }
        final JSONObject payload = new JSONObject();
        put(payload, FYIFields.TYPES, typeCodes(types));
        send(FYIFields.DISCLAIMERS, payload, new IReplyHandler() {
            @Override
            public void onReply(int reqId, JSONObject reply) throws JSONException {
                final List<DisclaimerMessage> list = new ArrayList<>();
                // A reply without "disclaimers" gives an empty list rather than an error.
                final JSONArray array = reply.optJSONArray(FYIFields.DISCLAIMERS);
                for (int i = 0; array != null && i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);
                    list.add(new DisclaimerMessage(FYIType.fromJSON(item.getJSONObject(FYIFields.TYPE)), item.optString(FYIFields.TEXT)));
                }
                synchronized (m_lock) {
                    for (DisclaimerMessage message : list) {
                        // Kept before the processor runs, and dropped only by destroy.
                        m_disclaimers.put(message.fyiType(), message);
                    }
                }
                // The processor gets the types the server returned, which need not match the asked
                // list.
                processor.process(reqId, new DisclaimerMessageList(list));
            }

            @Override
            public void onError(String error) {
                processor.error(error);
            }
        });
    }

    /**
     * Once the server took it, the kept user settings of these types show the disclaimer as read.
     */
    public void markDisclaimerRead(final List<FYIType> types, IFYICallbackResponse callback) {
        final JSONObject payload = new JSONObject();
        put(payload, FYIFields.TYPES, typeCodes(types));
        send(FYIFields.DISCLAIMER_READ, payload, new CallbackReplyHandler(callback) {
            @Override
            public void onReply(int reqId, JSONObject reply) throws JSONException {
                synchronized (m_lock) {
                    // Only the kept user list is changed. Its items are the ones earlier
                    // processors received, so they see the flag change too. Without a kept list,
                    // nothing is updated here.
                    if (m_userConfig != null) {
                        for (FYIConfiguration config : m_userConfig) {
                            if (types.contains(config.type())) {
                                config.disclaimerRead(true);
                            }
                        }
                    }
                }
                super.onReply(reqId, reply);
            }
        });
    }

    /**
     * The reply carries the new unread count and the notice as it is now.
     */
    public void sendMarkReadMessage(String notificationId, boolean read, IFYICallbackResponse callback) {
        final JSONObject payload = new JSONObject();
        put(payload, FYIFields.ID, notificationId);
        put(payload, FYIFields.READ, read);
        send(FYIFields.MARK_READ, payload, new CallbackReplyHandler(callback) {
            @Override
            public void onReply(int reqId, JSONObject reply) throws JSONException {
                // The reply is handled like a push: updated notices and unreadCount reach the
                // listeners as a READ update carrying this reqId.
                processNotifications(IFYINotificationListener.NotficationTypeUpdate.SUBSCRIPTION, reqId, reply,
                        IFYINotificationListener.CountUpdateType.READ);
                super.onReply(reqId, reply);
            }
        });
    }

    public void sendHtmlRequest(String request, final IFYIHtmlResponseCallback callback) {
        final JSONObject payload = new JSONObject();
        put(payload, FYIFields.REQUEST, request);
        send(FYIFields.HTML, payload, new IReplyHandler() {
            @Override
            public void onReply(int reqId, JSONObject reply) {
                // A reply without "html" reaches the callback as optString's default, not as an
                // error.
                callback.onHtml(reply.optString(FYIFields.HTML));
            }

            @Override
            public void onError(String error) {
                callback.error(error);
            }
        });
    }

    /**
     * Forgets listeners, pending requests and everything kept; later replies are dropped.
     */
    public void destroy() {
        // The flag is set first, so sends and replies stop before the collections are emptied.
        // Pending handlers and queued waiters are dropped without being called, so their callers
        // never get onOK or an error.
        m_destroyed = true;
        m_listeners.clear();
        m_pending.clear();
        synchronized (m_lock) {
            m_metaConfig = null;
            m_userConfig = null;
            m_metaWaiters.clear();
            m_userWaiters.clear();
            m_disclaimers.clear();
            m_subscribeOptions = null;
        }
    }

    /**
     * A reply to one of the requests, or a message the server pushed.
     */
    void processJSON(String text) {
        if (m_destroyed) {
            return;
        }
        final JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // No handler can be matched to unparsable text, so whatever request it answered stays
            // pending.
            m_handler.error("FYI: can't parse " + text + ": " + e, null);
            return;
        }
        final int reqId = json.optInt(FYIFields.REQ_ID, 0);
        if (reqId != 0) {
            // Removed before the callback runs, so a second reply with the same id is reported as
            // unknown.
            final IReplyHandler handler = m_pending.remove(reqId);
            if (handler == null) {
                FYIFacade.warning("FYI: reply to an unknown request " + reqId);
                return;
            }
            runCallback(() -> {
                // The presence of "error" decides the path, even when the reply also carries data.
                if (json.has(FYIFields.ERROR)) {
                    handler.onError(json.optString(FYIFields.ERROR));
                } else {
                    try {
                        handler.onReply(reqId, json);
                    } catch (JSONException e) {
                        FYIFacade.err(e);
                        // A JSONException becomes onError, so the caller or the waiters still hear
                        // an outcome.
                        handler.onError("FYI: invalid reply: " + e.getMessage());
                    }
                }
            });
        } else {
            runCallback(() -> {
                try {
                    processPush(json);
                } catch (JSONException e) {
                    m_handler.error("FYI: invalid message " + text + ": " + e, null);
                }
            });
        }
    }

    private void processPush(JSONObject json) throws JSONException {
        final String type = json.optString(FYIFields.TYPE);
        if (FYIFields.NOTIFICATION.equals(type)) {
            // Pushed notices come with reqId 0, and any unread count they carry counts as NEW.
            processNotifications(IFYINotificationListener.NotficationTypeUpdate.SUBSCRIPTION, 0, json,
                    IFYINotificationListener.CountUpdateType.NEW);
        } else if (FYIFields.UNREAD.equals(type)) {
            // A pushed count is reported as a READ change with id 0.
            notifyUnreadCount(IFYINotificationListener.CountUpdateType.READ,
                    IFYINotificationListener.NotficationTypeUpdate.SUBSCRIPTION, 0, json.getInt(FYIFields.UNREAD_COUNT));
        } else {
            FYIFacade.warning("FYI: unexpected message " + json);
        }
    }

    /**
     * Tells the listeners about the "notifications" (new ones), the "updated" ones and the
     * "unreadCount" of a message, each when present.
     */
    private void processNotifications(IFYINotificationListener.NotficationTypeUpdate updateType, int reqId, JSONObject json,
                                      IFYINotificationListener.CountUpdateType countUpdateType) throws JSONException {
        // Each array is parsed whole before any listener is told, so a bad item in it reaches no
        // listener. Example: when "updated" fails to parse, the listeners have already seen
        // "notifications", the count is skipped, and the exception reaches processJSON.
        final JSONArray array = json.optJSONArray(FYIFields.NOTIFICATIONS);
        if (array != null) {
            final List<FYINotification> notifications = parseNotifications(array);
            for (IFYINotificationListener listener : m_listeners) {
                listener.notificationsReceived(updateType, notifications);
            }
        }
        final JSONArray updated = json.optJSONArray(FYIFields.UPDATED);
        if (updated != null) {
            // Unlike new notices, which go out as one list, each updated notice goes to the
            // listeners in its own call.
            for (FYINotification notification : parseNotifications(updated)) {
                for (IFYINotificationListener listener : m_listeners) {
                    listener.notificationUpdated(updateType, notification);
                }
            }
        }
        if (json.has(FYIFields.UNREAD_COUNT)) {
            // The kind of count comes from the caller: TOTAL for subscribe and more, READ for
            // mark-read, NEW for pushes.
            notifyUnreadCount(countUpdateType, updateType, reqId, json.getInt(FYIFields.UNREAD_COUNT));
        }
    }

    private void notifyUnreadCount(IFYINotificationListener.CountUpdateType countUpdateType,
                                   IFYINotificationListener.NotficationTypeUpdate updateType, int id, int totalUnread) {
        for (IFYINotificationListener listener : m_listeners) {
            listener.updateUnreadCount(countUpdateType, updateType, id, totalUnread);
        }
    }

    private static List<FYINotification> parseNotifications(JSONArray array) throws JSONException {
        final List<FYINotification> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(FYINotification.fromJSON(array.getJSONObject(i)));
        }
        return list;
    }

    private static List<FYIConfiguration> parseConfigs(JSONObject reply) throws JSONException {
        final List<FYIConfiguration> list = new ArrayList<>();
        final JSONArray array = reply.optJSONArray(FYIFields.CONFIGS);
        // A reply without "configs" gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(FYIConfiguration.fromJSON(array.getJSONObject(i)));
        }
        return list;
    }

    private static JSONArray typeCodes(List<FYIType> types) {
        final JSONArray codes = new JSONArray();
        for (FYIType type : types) {
            codes.put(type.code());
        }
        return codes;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // A failed put is only logged, and the payload goes out without that key.
            json.put(key, value);
        } catch (JSONException e) {
            FYIFacade.err(e);
        }
    }

    private void send(String type, JSONObject payload, IReplyHandler replyHandler) {
        if (m_destroyed) {
            FYIFacade.warning("FYI: engine destroyed, " + type + " not sent");
            return;
        }
        final int reqId = m_lastReqId.incrementAndGet();
        // The type and reqId are written into the caller's payload object itself.
        put(payload, FYIFields.TYPE, type);
        put(payload, FYIFields.REQ_ID, reqId);
        // The handler is registered before sendMessage, so a reply that arrives during or right
        // after sending finds it.
        m_pending.put(reqId, replyHandler);
        FYIFacade.debug("FYI send " + payload);
        m_handler.sendMessage(new JSONMessage(reqId, type, payload));
    }

    private void runCallback(Runnable callback) {
        // The executor is used only when one was given and the handler asks for it. Otherwise the
        // callback runs on the current thread: the reply thread, or the caller's thread for kept
        // data.
        if (m_executor != null && m_handler.useExecutorForCallback()) {
            m_executor.execute(callback);
        } else {
            callback.run();
        }
    }

    /**
     * What to do with the reply to one request.
     */
    private interface IReplyHandler {
        /**
         * processJSON catches a JSONException thrown here and calls onError instead.
         */
        void onReply(int reqId, JSONObject reply) throws JSONException;

        void onError(String error);
    }

    /**
     * Passes the outcome on to an IFYICallbackResponse.
     */
    private static class CallbackReplyHandler implements IReplyHandler {
        private final IFYICallbackResponse m_callback;

        CallbackReplyHandler(IFYICallbackResponse callback) {
            m_callback = callback;
        }

        @Override
        public void onReply(int reqId, JSONObject reply) throws JSONException {
            // With no callback, success is silent while an error still gets logged, as below.
            if (m_callback != null) {
                m_callback.onOK(reqId);
            }
        }

        @Override
        public void onError(String error) {
            if (m_callback != null) {
                m_callback.error(error);
            } else {
                FYIFacade.err(error);
            }
        }
    }
}
