/*
 * Loads the page described by the subscription's own init data, with the base URL logic and all of
 * its add...() parameters off.
 */
package cylerel.activity.melneno.restapiwebapp.am;

import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Subscription of a Gen2WebViewFragment: loads the page its data holder names.
 */
public class Gen2WebViewSubscription extends RestWebAppSubscription {

    public Gen2WebViewSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        // The URL is built from this data alone (base URL, relative URL, conid, extra query);
        // without a base URL the load ends in an error.
        return new RestWebAppUrlLogic(getOrCreateWebAppInitData(), this);
    }

    @Override
    public String loggerName() {
        return "Gen2WebViewSubscription";
    }
}
