package cylerel.activity.performancedetails;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The performance details web app inside the order ticket: it is told the order's signed
 * quantity (negative to sell), so it shows how the position would do.
 */
public class PerformanceDetailsWebappFragmentSubscription extends PerformanceDetailsWebAppSubscription {

    public PerformanceDetailsWebappFragmentSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    /** Sends the order's signed quantity to the web app. */
    public void quantityChange(int quantity) {
        try {
            sendToWebApp(new JSONObject().put("action", "quantity").put("data", new JSONObject().put("quantity", quantity)).toString());
        } catch (JSONException e) {
            logger().err(".quantityChange", e);
        }
    }
}
