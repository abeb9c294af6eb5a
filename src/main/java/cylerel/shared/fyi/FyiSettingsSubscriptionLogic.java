/*
 * Loads the FYI alert settings in two chained requests, builds an editable model from them and
 * later sends the user's edits back. subscribe() starts the loading hourglass and asks the FYI
 * manager for all configurations. m_allConfigProcessor stores that list and asks for the active
 * configurations. m_activeConfigProcessor reconciles the two lists and passes them to
 * processActiveFyiConfigurations(), which builds or reinitialises FYIConfigurationData on the UI
 * thread and hands it to the fragment if it implements IFyiSettingsProvider. saveFyiConfig() sends
 * changed alert settings and resubscribes push notifications, each under m_saveState, while GCM
 * availability changes are forwarded to the fragment only while it is subscribed.
 */
package cylerel.shared.fyi;

import com.connection.util.BaseUtils;

import feature.fyi.lib.communication.IFYICallbackResponse;
import feature.fyi.lib.configuration.FYIConfiguration;
import feature.fyi.lib.configuration.FYIPropertyBounds;
import feature.fyi.lib.configuration.FYIPropertyType;
import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;
import feature.fyi.lib.configuration.IFYIConfigurationResponseProcessor;
import feature.fyi.lib.model.FYIType;

import fyi.FYIManager;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.app.AWorker;
import cylerel.shared.app.BaseClient;
import cylerel.shared.gcm.GcmAvailability;
import cylerel.shared.gcm.GcmAvailabilityListener;
import cylerel.shared.gcm.GcmRegistrationService;
import cylerel.shared.persistent.Config;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.FeaturesHelper;
import utils.S;
import utils.StringUtils;

public class FyiSettingsSubscriptionLogic {

    /**
     * Built on the first successful load and afterwards reinitialised in place, so a provider can
     * keep the same instance across reloads.
     */
    public FYIConfigurationData m_data;
    /**
     * Must be set before the active list is processed, because m_activeConfigProcessor reconciles
     * against it and FYIConfigurationData.init() iterates it.
     */
    public List m_allConfigList;
    /**
     * Stays null until the first active list is applied on the UI thread; once set, later active
     * results skip rebuilding and only clear the loading hourglass.
     */
    public List m_activeConfigList;

    /**
     * Both hourglasses are inner instances of the owning subscription, which clears them through
     * clearStateSync(); one tracks loading and the other tracks saving.
     */
    public final StatefullSubscription m_baseStateFullSubscription;
    public final StatefullSubscription.CloseActivityHourglass m_subscriptionState;
    public final StatefullSubscription.CloseActivityHourglass m_saveState;

    /**
     * The hourglasses are created here but nothing starts until subscribe() or saveFyiConfig() is
     * called.
     */
    public FyiSettingsSubscriptionLogic(StatefullSubscription baseStateFullSubscription) {
        m_baseStateFullSubscription = baseStateFullSubscription;
        m_subscriptionState = m_baseStateFullSubscription.new CloseActivityHourglass();
        m_saveState = m_baseStateFullSubscription.new CloseActivityHourglass();
    }

    public void subscribe() {
        S.log("FyiSettingsSubscriptionLogic.subscribe()");
        // The hourglass started here is cleared once the active configuration is processed, when
        // a configuration request fails, or by unsubscribe().
        m_subscriptionState.startAction();
        GcmRegistrationService.addGcmAvailabilityListenerIfNeeded(m_gcmAvailabilityListener);
        final FYIManager fyiManager = BaseClient.instance().fyiManager();
        // With no FYI manager no request is made and no processor ever runs, so the hourglass
        // stays started until unsubscribe() clears it.
        if (fyiManager != null) {
            fyiManager.getOrRequestAllConfiguration(m_allConfigProcessor);
        }
    }

    /**
     * Clears the save hourglass as well, so a save that is still in progress no longer holds the
     * state once the subscription ends.
     */
    public void unsubscribe() {
        S.log("FyiSettingsSubscriptionLogic.unsubscribe()");
        GcmRegistrationService.removeGcmAvailabilityListener(m_gcmAvailabilityListener);
        clearStateSync(m_subscriptionState);
        clearStateSync(m_saveState);
    }

    /**
     * Second step of loading: it runs only after m_allConfigProcessor has stored the full list and
     * requested the active configurations.
     */
    public final IFYIActiveConfigurationResponse m_activeConfigProcessor = new IFYIActiveConfigurationResponse() {
        @Override
        public void process(final int reqId, final List activeConfig) {
            S.log("FyiSettingsSubscriptionLogic.gotActiveConfiguration()");

            // reconcile the full and the active configuration lists against each other
            FYIManager.cleanConfigurationList(m_allConfigList, activeConfig);
            // The same helper is called with the arguments swapped, so each list is checked
            // against the other; the full list is handled first and then the active list is
            // checked against that result.
            FYIManager.cleanConfigurationList(activeConfig, m_allConfigList);

            processActiveFyiConfigurations(activeConfig);
        }

        @Override
        public void error(String errorText) {
            S.err(errorText);
            // A failed active request ends the load here, because processActiveFyiConfigurations()
            // is never reached to clear the hourglass.
            clearStateSync(m_subscriptionState);
        }

        @Override
        public void onOK(int requestId) {
            // only error processing is needed
        }
    };

    /**
     * First step of loading; its success is the only path that requests the active configurations.
     */
    public final IFYIConfigurationResponseProcessor m_allConfigProcessor = new IFYIConfigurationResponseProcessor() {

        @Override
        public void process(final int reqId, final List fyiConfigurations) {
            S.log("FyiSettingsSubscriptionLogic.gotAllConfiguration()");
            // Stored before the active request is issued, because the active processor reads this
            // field as soon as it runs.
            m_allConfigList = fyiConfigurations;

            final FYIManager fyiManager = BaseClient.instance().fyiManager();
            if (fyiManager != null) {
                fyiManager.getOrRequestActiveFYIConfigurations(m_activeConfigProcessor);
            }
        }

        @Override
        public void error(String errorText) {
            S.err(errorText);
            // On failure no active request is made, so the loading hourglass has to be cleared
            // here.
            clearStateSync(m_subscriptionState);
        }

        @Override
        public void onOK(int requestId) {
            // only error processing is needed
        }
    };

    /**
     * Does the first application on the UI thread; the finally block clears the hourglass even
     * when no provider is attached, the subscription has ended or building the model throws.
     */
    public void processActiveFyiConfigurations(final List allActiveConfig) {
        if (m_activeConfigList == null) {
            tryToRunInUI(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_activeConfigList = allActiveConfig;

                        final IFyiSettingsProvider p = provider();
                        // The fragment or subscription may have changed between scheduling and
                        // running, so both are checked inside the runnable rather than before
                        // posting it.
                        if (p != null && m_baseStateFullSubscription.subscribed()) {
                            if (m_data == null) {
                                m_data = new FYIConfigurationData(m_allConfigList, m_activeConfigList);
                            } else {
                                m_data.init(m_allConfigList, m_activeConfigList);
                            }

                            p.onFyiSettings(m_data);
                        }
                    } catch (Exception e) {
                        S.err(e);
                    } finally {
                        clearStateSync(m_subscriptionState);
                    }
                }
            });
        } else {
            // An active list that arrives after one has already been applied changes nothing and
            // only ends the hourglass.
            clearStateSync(m_subscriptionState);
        }
    }

    /**
     * When there is no FYI manager nothing is sent and resultProcessor is never invoked.
     */
    public static void sendConfigToServer(final List configList,
                                          final IFYICallbackResponse resultProcessor) {
        final FYIManager fyiManager = BaseClient.instance().fyiManager();
        if (fyiManager != null) {
            fyiManager.updateConfig(configList, resultProcessor);
        }
    }

    /**
     * Checks for a provider and the subscription on the calling thread and captures that provider,
     * so the runnable calls the fragment that was current when the update arrived.
     */
    public final GcmAvailabilityListener m_gcmAvailabilityListener = new GcmAvailabilityListener() {
        @Override
        public void onGcmAvailabilityUpdate(final GcmAvailability gcmAvailability) {
            final IFyiSettingsProvider p = provider();
            if (p != null && m_baseStateFullSubscription.subscribed()) {
                tryToRunInUI(new Runnable() {
                    @Override
                    public void run() {
                        p.gcmAvailabilityUpdated(gcmAvailability);
                    }
                });
            }
        }
    };

    public void tryToRunInUI(Runnable runnable) {
        m_baseStateFullSubscription.tryToRunInUI(runnable);
    }
    public void clearStateSync(StatefullSubscription.AbstractState action) {
        m_baseStateFullSubscription.clearStateSync(action);
    }

    /**
     * Returns null when the current fragment is not an IFyiSettingsProvider, including when there
     * is no fragment, because instanceof is false for null.
     */
    public IFyiSettingsProvider provider() {
        IBaseFragment f = m_baseStateFullSubscription.fragment();
        return f instanceof IFyiSettingsProvider ? (IFyiSettingsProvider)f : null;
    }

    /**
     * Does nothing before the first load, since there is no model to read.
     */
    public void saveFyiConfig() {
        S.log("FYIConfigurationData.saveFyiConfig()");
        if (m_data == null) {
            return;
        }

        // Runs before the change check, so simply leaving the settings page marks the trade-push
        // advert as shown whenever the feature allows it and the config list contains a "TP" type;
        // after that, showNewBadge() returns false for that section.
        if (!Config.INSTANCE.tradePushAdvOnSettingsShown() && FeaturesHelper.instance().allowShowTradePushNotificationAdv()) {
            m_data.fyiAllConfigs()
                    .stream()
                    .filter(configuration -> "TP".equals(((FYIConfiguration) configuration).type().code()))
                    .findFirst()
                    .ifPresent(configuration -> {
                        Config.INSTANCE.tradePushAdvOnSettingsShown(true);
            });
        }

        // If neither flag is set, no hourglass is started and nothing is sent.
        if (!m_data.isChanged() && !m_data.isPushNotificationsStatusChanged()) {
            return;
        }

        // 1) save changed data according to all the alerts on this page
        if (m_data.isChanged()) {
            S.log(" data was changed by user. start save...");
            // Started before the task is queued and cleared by either server callback, so success
            // and error both end the save.
            m_saveState.startAction();
            AWorker.instance().addTask(() -> {
                S.log("FYIConfigurationData.saveFyiConfig().run()");
                // The list is built on the worker thread from the current model; it holds every
                // section, not only the edited ones.
                final List activeList = m_data.buildActiveList();
                sendConfigToServer(activeList, new IFYICallbackResponse() {
                    @Override
                    public void onOK(int reqId) {
                        onCallbackResponse();
                    }

                    @Override
                    public void error(String err) {
                        S.err(err);
                        onCallbackResponse();
                    }

                    private void onCallbackResponse() {
                        clearStateSync(m_saveState);
                    }

                });
            });
        }

        // 2) save push notifications status through the FYI manager
        if (m_data.isPushNotificationsStatusChanged()) {
            S.log(" push notifications status was changed by user. start save...");
            // If storage is null, the error is logged and no save hourglass is started for this
            // path.
            final IUserPersistentStorage storage = UserPersistentStorage.instance();
            if (storage != null) {
                m_saveState.startAction();
                // Only a boolean flag is kept in the model, so the new push setting and
                // registration id must already be in persistent storage; they are read back here
                // and passed to resubscribe.
                final boolean pushNotificationsEnabled = storage.pushNotificationsEnabled();
                final String registrationId = storage.getGcmRegistrationId();
                final FYIManager fyiManager = BaseClient.instance().fyiManager();
                if(fyiManager != null) {
                    fyiManager.resubscribe(registrationId, pushNotificationsEnabled, new IFYICallbackResponse() {

                        @Override
                        public void onOK(int reqId) {
                            clearStateSync(m_saveState);
                        }

                        @Override
                        public void error(String err) {
                            S.err(err);
                            clearStateSync(m_saveState);
                        }
                    });
                }
            } else {
                S.err("Push notifications settings were not changed. UserPersistentStorage.instance()=null");
            }
        }
    }

    public FYIConfigurationData getData() {
        return m_data;
    }

    /**
     * Editable model of every FYI type, keyed by type code; callers report edits through changed()
     * and pushNotificationsStatusChanged(), and saveFyiConfig() reads those flags.
     */
    public static class FYIConfigurationData {

        public final Map<String, FYISectionData> m_sectionDataMap = new HashMap<>();
        public boolean m_pushNotificationsStatusChanged;
        public boolean m_changed;
        public List m_allConfigs;

        public FYIConfigurationData(List allConfigs, List activeConfigs) {
            init(allConfigs, activeConfigs);
        }

        /**
         * Resets both flags and replaces the full list, but the section map is never cleared: only
         * type codes not already present get a new section, so edited sections survive a reload
         * and the first entry wins when a code appears more than once.
         */
        public void init(List allConfigs, List activeConfigs) {
            S.log("FYIConfigurationData.init()");
            m_changed = false;
            m_pushNotificationsStatusChanged = false;
            m_allConfigs = allConfigs;
            Iterator iterator = allConfigs.iterator();
            while (iterator.hasNext()) {
                FYIConfiguration next = (FYIConfiguration) iterator.next();
                final String typeCode = next.type().code();

                if (!m_sectionDataMap.containsKey(typeCode)) {
                    // FYISectionData reads from this result without a null check, so every type
                    // code in allConfigs needs a matching active configuration.
                    FYIConfiguration active = FYIManager.getConfigByTypeCode(activeConfigs, typeCode);
                    FYISectionData data = new FYISectionData(next, active);
                    m_sectionDataMap.put(typeCode, data);
                }
            }
        }

        public List<FYIConfiguration> fyiAllConfigs () {
            return m_allConfigs;
        }

        public FYISectionData get(String key) {
            return m_sectionDataMap.get(key);
        }

        /**
         * Produces one configuration per section in HashMap iteration order, so the order of the
         * list is not defined.
         */
        public List buildActiveList() {
            S.log("FyiSettingsSubscriptionLogic.FYIConfigurationData.buildActiveList()");
            final List l = new ArrayList<>();

            // collect the active configuration of every section
            for (FYISectionData fysd : m_sectionDataMap.values()) {
                l.add(fysd.buildActiveConfiguration());
            }

            return l;
        }

        public void changed() {
            m_changed = true;
        }

        public boolean isChanged() {
            return this.m_changed;
        }

        public void pushNotificationsStatusChanged() {
            m_pushNotificationsStatusChanged = true;
        }

        public boolean isPushNotificationsStatusChanged() {
            return m_pushNotificationsStatusChanged;
        }
    }

    /**
     * Holds one alert type's on/off state, disclaimer flag, SSO action and numeric property
     * ranges; the fixed bounds come from the full configuration and the current values from the
     * active one.
     */
    public static class FYISectionData {

        public final FYIType m_type;
        public final Map<String, FYIPropertyData> m_propertiesDataMap = new HashMap<>();
        public boolean m_isOn;
        public boolean m_canDisable;
        public boolean m_disclaimerRead;

        public String m_ssoAction;

        public FYISectionData(FYIConfiguration config, FYIConfiguration active) {
            // initial data from config
            m_type = config.type();
            m_disclaimerRead = active.disclaimerRead();

            m_ssoAction = active.ssoAction();
            // A section counts as disableable when BaseUtils.isNull reports an SSO action present
            // or the active config allows disabling; otherwise m_isOn is forced to true, so
            // canDisable false with enabled false still gives isOn true.
            m_canDisable = !BaseUtils.isNull(m_ssoAction) || active.canDisable();
            m_isOn = m_canDisable ? active.enabled() : true;


            // Property types and their fixed ranges come from the full configuration; a code that
            // appears twice keeps its first entry.
            for (Map.Entry<?, ?> enty : ((Map<?, ?>) config.propertyBounds()).entrySet()) {
                final FYIPropertyType propertyType = (FYIPropertyType) enty.getKey();
                final FYIPropertyBounds bounds = (FYIPropertyBounds) enty.getValue();
                final String code = propertyType.code();
                if (m_propertiesDataMap.containsKey(code)) {
                    continue;
                }

                // m_propertiesDataMap - contain ranges for properties e.g. min, max, step values
                // we need to parse property bounds that we have
                // string format for bound is "min|max|step"
                final String encode = bounds.encode();
                List split = StringUtils.split(encode, "|");
                // A property whose bounds have fewer than three parts, such as "0|100", is left
                // out of the section entirely, as is one whose numbers fail to parse below.
                if (split.size() < 3) {
                    S.err("invalid format of FYIPropertyBounds.encode(), expected min|max|step: " + encode);
                    continue;
                }
                float min;
                float max;
                float step;
                String minStr = (String) split.get(0);
                String maxStr = (String) split.get(1);
                String stepStr = (String) split.get(2);
                try {
                    min = Float.parseFloat(minStr);
                    max = Float.parseFloat(maxStr);
                    step = Float.parseFloat(stepStr);
                } catch (NumberFormatException ex) {
                    S.err("min|max|step parse error for input: " + encode);
                    continue;
                }

                // calculate count of digits after point
                int fractionDigits = 0;
                int idx = stepStr.indexOf('.');
                if (idx != -1) {
                    // For a step of "0.05", idx is 1 and the length is 4, giving 4 - 1 - 1 = 2
                    // digits; a step of "1" has no point and keeps 0.
                    fractionDigits = stepStr.length() - idx - 1;
                }

                // parse active range values
                float activeMin = 0;
                float activeMax = 0;

                // The active range defaults to 0..0 when the active config has no bounds for this
                // code or fewer than two parts; if only the max fails to parse, a parsed min is
                // kept, so "5|x" gives 5..0.
                FYIPropertyBounds activeBounds = get(active, code);
                if (activeBounds != null) {
                    String activeEncode = activeBounds.encode();
                    List activeSplit = StringUtils.split(activeEncode, "|");
                    if (activeSplit.size() >= 2) {
                        String activeMinStr = (String) activeSplit.get(0);
                        String activeMaxStr = (String) activeSplit.get(1);
                        try {
                            activeMin = Float.parseFloat(activeMinStr);
                            activeMax = Float.parseFloat(activeMaxStr);
                        } catch (NumberFormatException ex) {
                            S.err("min|max parse error for input: " + activeEncode);
                        }
                    }
                }

                m_propertiesDataMap.put(code, new FYIPropertyData(propertyType, min, max, step, fractionDigits, activeMin, activeMax));
            }
        }

        /**
         * Only the "TP" type can show the badge, and only until saveFyiConfig() records that the
         * trade-push advert has been shown.
         */
        public boolean showNewBadge() {
            final String code = m_type.code();
            switch (code) {
                case "TP":
                    return !Config.INSTANCE.tradePushAdvOnSettingsShown() &&
                            FeaturesHelper.instance().allowShowTradePushNotificationAdv();
                default:
                    return false;
            }
        }

        /**
         * Linear search of the active config's bounds by property code; returns null when no entry
         * matches.
         */
        public static FYIPropertyBounds get(FYIConfiguration active, String type) {
            Set<? extends Map.Entry<?, ?>> entries = ((Map<?, ?>) active.propertyBounds()).entrySet();
            for (Map.Entry<?, ?> entry : entries) {
                if (((FYIPropertyType) entry.getKey()).code().equals(type)) {
                    return (FYIPropertyBounds) entry.getValue();
                }
            }

            return null;
        }

        public FYIPropertyData get(String key) {
            return m_propertiesDataMap.get(key);
        }

        /**
         * Only the type, disclaimer flag, on/off state and each property's active range are
         * copied; the SSO action and disable rule are not sent.
         */
        public FYIConfiguration buildActiveConfiguration() {
            S.log(" FyiSettingsSubscriptionLogic.FYISectionData.buildActiveConfiguration(type.code=" + m_type.code() + ") m_isOn=" + m_isOn);
            final FYIConfiguration conf = new FYIConfiguration(m_type, m_disclaimerRead);
            conf.enabled(m_isOn);

            final Map bounds = conf.propertyBounds();
            for (FYIPropertyData d: m_propertiesDataMap.values()) {
                bounds.put(d.type(), d.buildActiveConfiguration());
            }
            return conf;
        }

        public boolean canDisable() {
            return m_canDisable;
        }

        public boolean isOn() {
            return m_isOn;
        }

        /**
         * Does not consult m_canDisable, so callers must respect canDisable() themselves.
         */
        public void setOn(boolean on) {
            m_isOn = on;
        }

        public String ssoAction() {
            return m_ssoAction;
        }
    }

    /**
     * Fixed min, max and step from the full configuration, plus the active range that the user
     * edits and that is sent back.
     */
    public static class FYIPropertyData {
        public final FYIPropertyType m_type;
        public final float m_min;
        public final float m_max;
        public final float m_step;
        public final int m_fractionDigits;

        // editable active range
        public float m_activeMin;
        public float m_activeMax;

        public FYIPropertyData(FYIPropertyType type, float min, float max, float step, int fractionDigits,
                               float activeMin, float activeMax) {
            m_type = type;
            m_min = min;
            m_max = max;
            m_step = step;
            m_fractionDigits = fractionDigits;

            m_activeMin = activeMin;
            m_activeMax = activeMax;
        }


        /**
         * Sends the active range as stored: no clamping to m_min..m_max and no rounding to m_step
         * happens here.
         */
        public FYIPropertyBounds buildActiveConfiguration() {
            S.log("  FyiSettingsSubscriptionLogic.FYIPropertyData.buildActiveConfiguration(type.code=" + m_type.code() + ") min=" + m_activeMin + "; max=" + m_activeMax);
            return new FYIPropertyBounds(m_activeMin, m_activeMax);
        }



        public float activeMax() {
            return m_activeMax;
        }

        public void activeMax(float activeMax) {
            m_activeMax = activeMax;
        }

        public float activeMin() {
            return m_activeMin;
        }

        public void activeMin(float activeMin) {
            m_activeMin = activeMin;
        }

        /**
         * Number of digits after the point in the step string, which is the precision the step
         * implies for displayed values.
         */
        public int fractionDigits() {
            return m_fractionDigits;
        }

        public float max() {
            return m_max;
        }

        public float min() {
            return m_min;
        }

        public float step() {
            return m_step;
        }

        public FYIPropertyType type() {
            return m_type;
        }
    }
}
