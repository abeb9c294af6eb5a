/*
 * Loads the ads page from the ADS_MANAGER entry of the server config; the init data given to this
 * subscription does not reach its URL logic.
 */
package cylerel.activity.melneno.restapiwebapp.ads;

import cylerel.activity.melneno.restapiwebapp.LinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Subscription of the ads page: loads the ADS_MANAGER web app.
 */
public class AdsSubscription extends RestWebAppSubscription {

    public AdsSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        // This constructor passes no init data, so base URL, SSO setting and page come only from
        // the descriptor's copy, and no add...() parameters are added; if ADS_MANAGER is not
        // registered, loading reports that the web app is not available.
        return new LinkRequesterURLLogic(this, RestWebAppType.ADS_MANAGER);
    }

    @Override
    public String loggerName() {
        return "AdsSubscription";
    }
}
