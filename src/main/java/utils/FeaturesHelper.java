package utils;

import com.connection.util.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.Config;

/**
 * Reads the A/B features last received from the features service, saved as the raw response
 * {"context":{"features":{name: value}}}.
 */
public class FeaturesHelper {
    public static final String TRANSFERS_REVIEW_DIRECT_DEBITS = "TRANSFERS_REVIEW_DIRECT_DEBITS";
    public static final String TRADE_PUSH_NOTIFICATION_ADV = "TRADE_PUSH_NOTIFICATION_ADV";
    public static final String FAQ_BROWSER_WB = "FAQ_BROWSER_WB";
    public static final String OPT_ANALYSIS = "OPT_ANALYSIS";
    public static final String OPEN_ORDER_ENTRY = "OPEN_ORDER_ENTRY";
    public static final String DISCOVER_TOOL = "DISCOVER_TOOL";
    public static final String FORECAST_TRADER = "FORECAST_TRADER";

    private static final FeaturesHelper s_instance = new FeaturesHelper();

    private final NamedLogger m_log = new NamedLogger("FeaturesHelper");

    public static FeaturesHelper instance() {
        return s_instance;
    }

    /**
     * Called once the features are at hand.
     */
    public interface IFeatureCallback {
        void onReceiveData();
    }

    /**
     * Gets the features from the A/B features service when they are due (RestFeaturesHelper), then
     * calls the callback.
     */
    public void requestFeaturesIfNeeded(IFeatureCallback callback) {
        cylerel.shared.app.RestFeaturesHelper.INSTANCE.requestFeaturesIfNeeded(callback);
    }

    /**
     * Name to value, from the saved response; empty when there is none or it doesn't parse.
     */
    public Map<String, String> features() {
        Map<String, String> ret = new HashMap<>();
        String saved = Config.INSTANCE.abFeatures();
        if (BaseUtils.isNull(saved)) {
            return ret;
        }
        try {
            JSONObject features = new JSONObject(saved).getJSONObject("context").getJSONObject("features");
            for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ret.put(key, features.getString(key));
            }
        } catch (Exception e) {
            m_log.err("can't parse saved A/B features", e);
        }
        return ret;
    }

    /**
     * A feature is on when its value is "true".
     */
    public boolean isOn(String name) {
        return Boolean.parseBoolean(features().get(name));
    }

    public boolean allowTransfersReviewDirectDebits() {
        return isOn(TRANSFERS_REVIEW_DIRECT_DEBITS);
    }

    public boolean allowShowTradePushNotificationAdv() {
        return isOn(TRADE_PUSH_NOTIFICATION_ADV);
    }

    public boolean showFaqBrowserWB() {
        return isOn(FAQ_BROWSER_WB);
    }

    public boolean allowOptAnalysis() {
        return isOn(OPT_ANALYSIS);
    }

    public boolean allowOpenOrderEntry() {
        return isOn(OPEN_ORDER_ENTRY);
    }

    public boolean discoverToolAllowed() {
        return isOn(DISCOVER_TOOL);
    }

    /**
     * The forecast trader state number, or null when the feature is absent or not a number.
     */
    public Integer forecastTraderState() {
        String value = features().get(FORECAST_TRADER);
        try {
            return value != null ? Integer.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The names of the features that are on, separated by commas, as web apps are told them. */
    public String writeAllowedAbFeatures() {
        List<String> on = new ArrayList<>();
        for (Map.Entry<String, String> feature : features().entrySet()) {
            if (Boolean.parseBoolean(feature.getValue())) {
                on.add(feature.getKey());
            }
        }
        return String.join(",", on);
    }

    /** Texts that depend on the A/B features. */
    public static final class ABStrings {
        private ABStrings() {
        }

        /**
         * The name of the event contracts tool: ForecastTrader while the forecast trader feature
         * has a state above 0, Event Trader otherwise.
         */
        public static String forecastTraderLabel() {
            Integer state = instance().forecastTraderState();
            return L.getString(state != null && state > 0 ? R.string.FORECAST_TRADER : R.string.EVENT_TRADER);
        }
    }

    /** The SSO link of a feature (such as "FRACTIONS_AD") that the A/B features name, or null. */
    public String ssoForFeature(String feature) {
        return features().get(feature);
    }
}
