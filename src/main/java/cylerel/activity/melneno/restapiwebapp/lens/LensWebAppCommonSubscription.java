/*
 * Base subscription for lens web apps that intercepts two web-app actions before delegating to
 * RestWebAppSubscription. "ia-url-open" starts IAPortfolioActivity with a new data holder whose
 * base URL comes from the message. It returns null and never reaches the superclass.
 * "manage_ia_model" opens investing for the model code and then continues into the superclass. For
 * either action, missing data, URL, model or activity logs an error and returns null, which stops
 * any further processing.
 */
package cylerel.activity.melneno.restapiwebapp.lens;

import android.app.Activity;
import android.content.Intent;

import com.connection.util.BaseUtils;

import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.impact.explore.iaportfolio.IAPortfolioActivity;
import cylerel.impact.portfolio.ia.IAPortfolioUtils;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LensWebAppCommonSubscription extends RestWebAppSubscription {
    public LensWebAppCommonSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        super(key, webAppInitData);
    }

    @Override public String preProcessCustomSentData(JSONObject msg, String action) throws JSONException {
        // An SSO validation failure is checked first and ends processing before any action is
        // looked at.
        if (handleSsoValidationFailed(action)) return null;

        if ("ia-url-open".equals(action)) {
            final JSONObject data = msg.optJSONObject("data");
            if (data == null) {
                logger().err(".preProcessCustomSentData can't process action ia-url-open. No data found in JSON");
                return null;
            }
            final String url = data.optString("url");
            if (BaseUtils.isNull(url)) {
                logger().err(".preProcessCustomSentData can't process action ia-url-open. URL was not found");
                return null;
            }

            Activity act = activity();
            if (act == null) {
                logger().err(".preProcessCustomSentData can't process action ia-url-open. Activity was not found");
                return null;
            }
            Intent intent = new Intent(act, IAPortfolioActivity.class);
            // The new holder carries only the base URL from the message, not this subscription's
            // init data.
            RestWebAppDataHolder dh = new RestWebAppDataHolder().baseUrl(url);
            intent.putExtra("cylerel.activity.webapp.url.data", dh);
            act.startActivity(intent);
            return null;
        } else if ("manage_ia_model".equals(action)) {
            final JSONObject data = msg.optJSONObject("data");
            if (data == null) {
                logger().err(".preProcessCustomSentData can't process action manage_ia_model. No data found in JSON");
                return null;
            }
            final String modelCode = data.optString("model");
            if (BaseUtils.isNull(modelCode)) {
                logger().err(".preProcessCustomSentData can't process action manage_ia_model. Model id was not found");
                return null;
            }

            // There is no return after opening the model, so the message still goes on to the
            // superclass handling.
            IAPortfolioUtils.openInvest(modelCode);
        }

        return super.preProcessCustomSentData(msg, action);
    }
}
