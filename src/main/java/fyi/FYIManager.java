package fyi;

import com.connection.util.BaseUtils;
import com.ibpush.service.PushDispatcher;

import command.FYICommand;
import command.JSONBaseCommand;

import connect.FYIMessage;

import control.Control;

import feature.fyi.lib.FYIFacade;
import feature.fyi.lib.ILogHandler;
import feature.fyi.lib.communication.IFYICallbackResponse;
import feature.fyi.lib.communication.IFYIHtmlResponseCallback;
import feature.fyi.lib.communication.IFYIMessageHandler;
import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.FYIPropertyBounds;
import feature.fyi.lib.configuration.FYIPropertyType;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;
import feature.fyi.lib.configuration.IFYIConfigurationResponseProcessor;
import feature.fyi.lib.json.IJSONProcessor;
import feature.fyi.lib.json.JSONMessage;
import feature.fyi.lib.model.DisclaimerMessage;
import feature.fyi.lib.model.DisclaimerMessageList;
import feature.fyi.lib.model.FYIEngine;
import feature.fyi.lib.model.FYINotification;
import feature.fyi.lib.model.FYIType;
import feature.fyi.lib.model.IFYIDisclaimerResponseProcessor;
import feature.fyi.lib.model.IFYINotificationListener;
import feature.fyi.lib.model.IJSONMessage;
import feature.fyi.lib.model.SubscriptionMessageRequest;

import fyi.intro.IFYIBaseIntroManager;

import cylerel.shared.util.MobileTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import utils.BaseDeviceInfo;
import utils.NamedLogger;
import utils.S;

public class FYIManager {
    public static final NamedLogger LOG = new NamedLogger("FYI: ");
    public final int m_maxRecordsCountFirstRequest;
    public final int m_maxRecordsCountMoreRequest;

    static {
        FYIFacade.instance(new FYIFacade(new ILogHandler() {
            @Override
            public void log(String s) {
                LOG.log(s);
            }

            @Override
            public void log(Exception e) {
                LOG.err("", e);
            }

            public boolean debug() {
                return LOG.extLogEnabled();
            }

            @Override
            public void debug(String s) {
                if( debug() ) {
                    LOG.debug(s);
                }
            }

            @Override
            public void warning(String s) {
                LOG.warning(s);
            }

            @Override
            public void err(String s) {
                LOG.err(s);
            }
        }));
    }

    public final List<FYINotification> m_notifications = new ArrayList<>();
    public final Object m_lock = new Object();
    public final List<IFYIManagerListener> m_listeners = new CopyOnWriteArrayList<>();
    public final IFYINotificationListener m_notificationListener = new IFYINotificationListener() {
        @Override
        public void updateUnreadCount(CountUpdateType countUpdateType, NotficationTypeUpdate notficationTypeUpdate, int id, int totalUnread) {
            synchronized (m_lock) {
                m_unreadMessages = totalUnread;
            }
            notifyUnreadCount(totalUnread);
        }

        @Override
        public void notificationUpdated(NotficationTypeUpdate updateType, FYINotification notification) {
            // refresh the notification together with the current user configuration
            executeFYIEngineSafely(fyiEngine ->
                    fyiEngine.getOrRequestUserConfiguration(new IFYIActiveConfigurationResponse() {
                        @Override
                        public void onOK(int reqId) { /* NA */ }

                        @Override
                        public void error(String errorMessage) {
                            S.err(errorMessage);
                        }

                        @Override
                        public void process(int reqId, List<FYIConfiguration> configurations) {
                            updateNotification(notification, configurations);
                        }
                    }));
        }

        /**
         * Notifications already known by id are treated as updates, the rest are stored as new ones.
         */
        @Override
        public void notificationsReceived(NotficationTypeUpdate updateType, List<FYINotification> sPush) {
            final List<FYINotification> updates = new LinkedList<>();

            final List<FYINotification> sPushNotifications = new LinkedList<>(sPush);
            synchronized(m_lock) {
                for(FYINotification sPushNotif: sPushNotifications) {
                    for (FYINotification receivedNotif: m_notifications) {
                        if (receivedNotif.id().equals(sPushNotif.id())) {
                            updates.add(sPushNotif);
                        }
                    }
                }
                sPushNotifications.removeAll(updates);
                // newest first: older ones (MORE) go last, new ones first, so the last is the oldest held
                m_notifications.addAll(NotficationTypeUpdate.MORE.equals(updateType) ? m_notifications.size() : 0, sPushNotifications);
            }
            if (NotficationTypeUpdate.MORE.equals(updateType)) {
                // we are assuming that if server sends whatever we requested then there are more
                final int received = sPushNotifications.size();
                m_hasMoreFyi = received == m_maxRecordsCountFirstRequest || received == m_maxRecordsCountMoreRequest;
            }

            for (FYINotification sPushNotification : sPushNotifications) {
                LOG.log("Recived notification:" + sPushNotification, true);
            }
            for (FYINotification updatedNotification : updates) {
                LOG.log("Updated notification:" + updatedNotification, true);
            }

            notifyReceived(sPushNotifications);

            for (FYINotification updatedNotification : updates) {
                notificationUpdated(updateType, updatedNotification);
            }
        }
    };

    public IJSONProcessor m_jsonProcessor;
    public FYIEngine m_fyiEngine;
    public volatile boolean m_hasMoreFyi;
    public int m_unreadMessages;
    public IFYIBaseIntroManager m_fyiIntroManager;
    public boolean m_reconnecting;

    public FYIManager (int maxRecordsCountFirstRequest, int maxRecordsCountMoreRequest) {
        m_maxRecordsCountFirstRequest = maxRecordsCountFirstRequest;
        m_maxRecordsCountMoreRequest = maxRecordsCountMoreRequest;
    }

    /**
     * Creates the FYI engine on first call and subscribes, otherwise restarts the existing subscription.
     * Stored notifications are kept.
     */
    public void onPaidLogin(final String registrationId) {
        final boolean resubscription;
        synchronized (m_lock) {
            m_unreadMessages = 0;
            m_hasMoreFyi = true;
            if (m_fyiEngine == null) {
                initFyiEngine();

                resubscription = false;
            } else {
                resubscription = true;
            }
        }

        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.addNotificationListener(m_notificationListener);

            if (resubscription) {
                fyiEngine.restartSubscription(m_reconnecting);
            } else {
                subscribe(registrationId);
            }
        });
    }

    private FYICommand m_pushCommand;

    private void initFyiEngine() {
        final String connType = BaseDeviceInfo.instance().getDeviceName();
        m_fyiEngine = new FYIEngine(new IFYIMessageHandler() {
            @Override
            public void error(String s, Object jsonBaseCommand) {
                error(s, (JSONBaseCommand)jsonBaseCommand);
            }

            @Override
            public void sendMessage(JSONMessage jsonMessage) {
                Control.instance().sendMessage(new FYIMessage(jsonMessage), new FYICommand(m_jsonProcessor, FYIManager.this));
            }

            @Override
            public void addJSONHandler(IJSONProcessor iJSONProcessor) {
                m_jsonProcessor = iJSONProcessor;
                // the server's pushes (new notices) come without a request of ours
                Control.instance().setCommand(m_pushCommand = new FYICommand(iJSONProcessor, FYIManager.this));
            }

            public void error(String s, JSONBaseCommand jsonBaseCommand) {
               LOG.err(s);
            }

            @Override
            public boolean useExecutorForCallback() {
                return false;
            }
        }, connType, null);

        LOG.log("FYI engine init done", true);
    }


    public void noMoreNotifications() {
        m_hasMoreFyi = false;
        for (IFYIManagerListener listener : m_listeners) {
            listener.noMoreNotifications();
        }
    }


    /**
     * Requests notifications while fewer than the first request count are held: the smaller of the two
     * request counts when some are held and one more request would reach the first request count,
     * otherwise the first request count.
     */
    public void getInitialNotificationsIfNeeded() {
        final int notificationsCount = m_notifications.size();
        if (notificationsCount < m_maxRecordsCountFirstRequest) {
            final int howMuchToRequest;
            if (notificationsCount != 0 && (notificationsCount + m_maxRecordsCountMoreRequest) >= m_maxRecordsCountFirstRequest) {
                howMuchToRequest = m_maxRecordsCountMoreRequest < m_maxRecordsCountFirstRequest
                        ? m_maxRecordsCountMoreRequest : m_maxRecordsCountFirstRequest;
            } else {
                howMuchToRequest = m_maxRecordsCountFirstRequest;
            }

            requestNotifications(howMuchToRequest);
        }
    }

    public void getMoreNotifications() {
        requestNotifications(m_maxRecordsCountMoreRequest);
    }

    private void requestNotifications(final int howMuchToRequest) {
        executeFYIEngineSafely(fyiEngine -> fyiEngine.getMoreNotifications(
                new SubscriptionMessageRequest.SubscribeOptions(howMuchToRequest, getLastNotificationId()),
                new FYICallbackResponseAdapter(LOG)));
    }

    private String getLastNotificationId() {
        final int prevIdxof = m_notifications.size() - 1;
        final FYINotification lastNotification = prevIdxof > -1 ? m_notifications.get(prevIdxof) : null;
        return lastNotification != null ? lastNotification.id() : null;
    }

    /**
     * @param registrationId may be null or "-1", in which case "-1" is used; otherwise the push prefix is added
     *                       with PushDispatcher when missing
     */
    public void subscribe(final String registrationId, final IFYICallbackResponse subscription) {
        executeFYIEngineSafely(fyiEngine -> {
            SubscriptionMessageRequest.SubscribeOptions subscribeOptions =
                    new SubscriptionMessageRequest.SubscribeOptions(0);

            final String finalizedRegistrationId = finalizeRegistrationId(registrationId);

            subscribeOptions.deviceId(finalizedRegistrationId);
            subscribeOptions.uniqueDeviceId(finalizedRegistrationId); // deviceId and uniqueDeviceId both get the same id

            subscribeOptions.toolIds().addAll(MobileTool.getSupportedTools());

            subscribeOptions.reconnecting(m_reconnecting);
            fyiEngine.startSubscription(subscribeOptions, subscription);
        });
    }

    private void executeFYIEngineSafely(Consumer<FYIEngine> fyiEngineConsumer) {
        final FYIEngine fyiEngine = m_fyiEngine;
        if (fyiEngine == null) {
            S.err("FYIEngine is null, execution failed.");
        } else {
            fyiEngineConsumer.accept(fyiEngine);
        }
    }

    public void subscribe(String pushRegId) {
        subscribe(pushRegId, new FYICallbackResponseAdapter(LOG));
    }

    /**
     * Before a new subscription has been made we need to stop the old one.
     */
    public void resubscribe(final String registrationId, final boolean pushEnabled, final IFYICallbackResponse subscription) {
        executeFYIEngineSafely(fyiEngine -> fyiEngine.stopSubscription(registrationId, new IFYICallbackResponse() {
            @Override
            public void onOK(int reqId) {
                subscribe( pushEnabled ? registrationId : "-1", subscription);
            }

            @Override
            public void error(String errorMessage) {
                S.err(errorMessage);
                subscription.error(errorMessage);
            }
        }));
    }

    /**
     * Passes a copy of the meta configurations to the given processor.
     */
    public void getOrRequestAllConfiguration(final IFYIConfigurationResponseProcessor fyiConfigurationResponseProcessor) {
        executeFYIEngineSafely(fyiEngine -> fyiEngine.getOrRequestMetaConfiguration(new FYIConfigurationResponseProcessorAdapter(LOG) {
                    @Override
                    public void process(int reqId, List<FYIConfiguration> fyiConfigurations) {
                        final List<FYIConfiguration> result = copyConfigList(fyiConfigurations);

                        fyiConfigurationResponseProcessor.process(reqId, result);
                    }

                    @Override
                    public void error(String errorMessage) {
                        fyiConfigurationResponseProcessor.error(errorMessage);
                    }
                }
        ));
    }

    public static List<FYIConfiguration> copyConfigList(List<FYIConfiguration> fyiConfigurations) {
        final List<FYIConfiguration> result = new ArrayList<FYIConfiguration>(fyiConfigurations.size());
        for (FYIConfiguration config : fyiConfigurations) {
            result.add(config.clone());
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static void cleanConfigurationList(List<FYIConfiguration> activeList, List<FYIConfiguration> allList) {
        final Iterator<FYIConfiguration> iterator = activeList.iterator();
        while(iterator.hasNext()) {
            final FYIConfiguration config = iterator.next();
            final FYIPropertyType type = config.type();
            final FYIConfiguration validConfig = getConfigByTypeCode(allList, type.code());

            if (validConfig == null) {
                S.err("There is discrepancy between user and meta configs with type: " + type);
                iterator.remove();
            }
        }
    }

    public static FYIConfiguration getConfigByTypeCode(List<FYIConfiguration> configurations, String typeCode) {
        for (FYIConfiguration config : configurations) {
            if (config.type().code().equals(typeCode)) {
                return config;
            }
        }

        return null;
    }

    public static String getDisclaimerMessageTextByType(DisclaimerMessageList disclaimer, FYIType type) {
        for (DisclaimerMessage m: disclaimer.list() ) {
            if (m.fyiType().equals(type)) {
                return m.text();
            }
        }
        S.err("Disclaimer message by requested type was not found");
        return "";
    }

    public void getOrRequestActiveFYIConfigurations(final IFYIActiveConfigurationResponse listener) {
        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.getOrRequestUserConfiguration(listener);
        });
    }

    public void destroy() {
        FYIEngine engine = null;
        synchronized (m_lock) {
            m_notifications.clear();
            m_unreadMessages = 0;

            engine = m_fyiEngine;
            m_fyiEngine = null;
        }

        if (engine != null) {
            Control.instance().unsetCommand(m_pushCommand);
            engine.destroy();

            LOG.log("FYI engine destroy", true);
        }
    }

    public void toggleFyiSubscription(final FYINotification notification) {
        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.getOrRequestUserConfiguration(new IFYIActiveConfigurationResponse() {
                @Override
                public void onOK(int reqId) {}

                @Override
                public void error(String errorMessage) {
                    S.err(errorMessage);
                }

                @Override
                public void process(int reqId, List<FYIConfiguration> pushConfig) {
                    processConfigurationResponse(notification, pushConfig);
                }
            });
        });
    }

    private void processConfigurationResponse(final FYINotification notification,
            final List<FYIConfiguration> pushConfig) {
        executeFYIEngineSafely(fyiEngine -> {
            for (FYIConfiguration fyiConfig : pushConfig) {
                if (BaseUtils.equals(fyiConfig.type(), notification.type())) {
                    final boolean enabledNow = !fyiConfig.enabled();
                    fyiEngine.addOrUpdateActiveConfiguration(SubscriptionMessageRequest.SetConfigurationList.enabled(
                            enabledNow, notification.type()), new IFYICallbackResponse() {
                        @Override
                        public void onOK(int reqId) {
                            fyiConfig.enabled(enabledNow);
                            updateNotification(notification, pushConfig);
                        }

                        @Override
                        public void error(String errorMessage) {
                            LOG.err(errorMessage);
                        }
                    });
                    break;
                }
            }
        });
    }

    private void updateNotification(final FYINotification notification, final List<FYIConfiguration> fyiConfigurations) {
        boolean update;
        synchronized (m_lock) {
            update = false;
            for (int counter = 0; counter < m_notifications.size(); counter++) {
                final FYINotification curr = m_notifications.get(counter);
                if (BaseUtils.equals(curr.id(), notification.id())) {
                    curr.update(notification);
                    update = true;
                    break;
                }
            }
        }
        if (update) {
            notifyUpdated(notification, fyiConfigurations);
        }
    }

    public void updateConfig(final List<FYIConfiguration> settings, final IFYICallbackResponse fyiConfigurationResponseProcessor) {
        executeFYIEngineSafely(fyiEngine -> {
            final SubscriptionMessageRequest.SetConfigurationList setConfigurationList =
                    new SubscriptionMessageRequest.SetConfigurationList();
            setConfigurationList.createJSONObject(IJSONMessage.EncodeTypeValue.JSON_ENCODING);
            for (FYIConfiguration config : settings) {
                boolean boundedSettingsFound = false;
                final Map<FYIPropertyType, FYIPropertyBounds> map = config.propertyBounds();
                for (FYIPropertyType propType : map.keySet()) {
                    final FYIPropertyBounds propertyBounds = map.get(propType);
                    if (propertyBounds != null) {
                        setConfigurationList.add(
                                new SubscriptionMessageRequest.SetConfiguration(config.type(), config.disclaimerRead(),
                                        propType, propertyBounds, config.enabled()));
                        boundedSettingsFound = true;
                    }
                }

                if (!boundedSettingsFound) {
                    final SubscriptionMessageRequest.SetConfiguration conf =
                            new SubscriptionMessageRequest.SetConfiguration(config.type());
                    conf.enabled(config.enabled());
                    setConfigurationList.add(conf);
                }
            }
            fyiEngine.addOrUpdateActiveConfiguration(setConfigurationList, fyiConfigurationResponseProcessor);

            notifyActiveConfigUpdated(settings);
        });
    }

    public void addFyiListener(IFYIManagerListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);

            updateListener(listener);
        }
    }

    private void updateListener(IFYIManagerListener listener) {
        listener.updateUnreadCount(m_unreadMessages + m_fyiIntroManager.unReadIntrosCount());

        final List<FYINotification> notifications;
        synchronized (m_lock) {
            // copy taken under the lock
            notifications = new ArrayList<FYINotification>(m_notifications);
            notifications.addAll(m_fyiIntroManager.introsToInject(m_notifications));
        }

        listener.notificationReceived(notifications);
    }

    public void removeFyiListener(IFYIManagerListener mainTwsUi) {
        m_listeners.remove(mainTwsUi);
    }

    public void getOrRequestDisclaimer(FYIType type, IFYIDisclaimerResponseProcessor fyiDisclaimerResponseProcessor) {
        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.getOrRequestDisclaimers(List.of(type), fyiDisclaimerResponseProcessor);
        });
    }

    public void markDisclaimerRead(FYIType type, IFYICallbackResponse fyiCallbackResponse) {
        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.markDisclaimerRead(List.of(type), fyiCallbackResponse);
        });
    }

    public void markNotificationRead(final String notificationId) {
        if (m_fyiIntroManager.markNotificationRead(notificationId)) {
            notifyUnreadCount(m_unreadMessages);
            return;
        }

        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.sendMarkReadMessage(notificationId, true, new IFYICallbackResponse() {
                @Override
                public void onOK(int reqId) {
                    /* NA */
                }

                @Override
                public void error(String errorMessage) {
                    S.err(errorMessage);
                }
            });
        });
    }

    public void requestExtendedHTML(final String request, final IFYIHtmlResponseCallback htmlResponseCallback) {
        executeFYIEngineSafely(fyiEngine -> {
            fyiEngine.sendHtmlRequest(request, htmlResponseCallback);
        });
    }

    private void notifyReceived(List<FYINotification> sPushNotifications) {
        for (IFYIManagerListener listener : m_listeners) {
            listener.notificationReceived(sPushNotifications);
        }
    }

    private void notifyUpdated(FYINotification notification, List<FYIConfiguration> settings) {
        for (IFYIManagerListener listener : m_listeners) {
            listener.notificationUpdated(notification, settings);
        }
    }

    private void notifyUnreadCount(int totalUnread) {
        for (IFYIManagerListener listener : m_listeners) {
            listener.updateUnreadCount(m_fyiIntroManager.unReadIntrosCount() + totalUnread);
        }
    }

    private void notifyActiveConfigUpdated(List<FYIConfiguration> settings) {
        for (IFYIManagerListener listener : m_listeners) {
            listener.activeConfigUpdated(settings);
        }
    }

    private String finalizeRegistrationId(String pushRegId) {
        final String finalizedRegistrationId;
        if (BaseUtils.isNull(pushRegId) || "-1".equals(pushRegId)) {
            finalizedRegistrationId = "-1";
        } else if (PushDispatcher.hasIbPushPrefix(pushRegId)) {
            finalizedRegistrationId = pushRegId;
        } else {
            finalizedRegistrationId = PushDispatcher.constructRegistrationId(pushRegId);
        }
        return finalizedRegistrationId;
    }

    public void simulateNotificationUpdate() {
        final FYINotification notification = m_notifications.get(0);

        m_notificationListener.notificationUpdated(IFYINotificationListener.NotficationTypeUpdate.SUBSCRIPTION, notification);

        m_hasMoreFyi = !m_hasMoreFyi;
    }

    public void updateSetting(final String settingCode, final boolean newValue, final Consumer successCallback) {
        getOrRequestAllConfiguration(new FYIConfigurationResponseProcessorAdapter(LOG) {
            @Override
            public void process(int req, List<FYIConfiguration> configurations) {
                final FYIConfiguration setting = getConfigByTypeCode(configurations, settingCode);
                if (setting == null) {
                    LOG.err(String.format(".updateSetting. Config setting %s was not found.", settingCode));
                } else if (newValue != setting.enabled()) {
                    setting.enabled(newValue);
                    updateConfig(configurations, new FYIConfigurationResponseProcessorAdapter(LOG) {
                        @Override
                        public void onOK(int reqId) {
                            super.onOK(reqId);

                            if (successCallback != null) {
                                successCallback.accept(setting);
                            }
                        }

                        @Override
                        public void process(int reqId, List<FYIConfiguration> fyiConfigurations) {
                            /* NA */
                        }
                    });
                } else {
                    LOG.log(String.format(".updateSetting. Config setting %s was not modified", settingCode));
                    if (successCallback != null) {
                        successCallback.accept(setting);
                    }
                }
            }
        });
    }

    public IFYIBaseIntroManager fyiIntroManager() {
        return m_fyiIntroManager;
    }

    public void fyiIntroManager(IFYIBaseIntroManager fyiIntroManager) {
        m_fyiIntroManager = fyiIntroManager;
    }

    public boolean hasMoreFyi() {
        return m_hasMoreFyi;
    }

    public void reconnecting(boolean b) {
        m_reconnecting = b;
    }
}
