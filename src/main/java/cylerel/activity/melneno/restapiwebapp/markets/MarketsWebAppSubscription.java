package cylerel.activity.melneno.restapiwebapp.markets;

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic;
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

import melneno.RestWebAppType;

/**
 * Loads the markets web app (MARKETS of the web-app descriptors) for MarketsWebAppFragment.
 */
public class MarketsWebAppSubscription extends RestWebAppSubscription {

    public MarketsWebAppSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic newLogicInstance() {
        return new CombinatorLinkRequesterURLLogic(this, RestWebAppType.MARKETS, webAppInitData());
    }

    /**
     * The header title the web app set for its configure menu, or null.
     */
    public String getNativeHeaderTitle() {
        return nativeHeaderTitle();
    }

    @Override
    public String loggerName() {
        return "MarketsWebAppSubscription";
    }
}
