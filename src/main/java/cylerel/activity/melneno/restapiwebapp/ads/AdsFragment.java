package cylerel.activity.melneno.restapiwebapp.ads;

import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Page of the ads web app (ADS_MANAGER), shown as a row of the navigation drawer.
 */
public class AdsFragment extends RestWebAppFragment<AdsSubscription> {

    @Override
    public AdsSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder webAppInitData) {
        return new AdsSubscription(key, webAppInitData);
    }

    @Override
    public String loggerName() {
        return "AdsFragment";
    }
}
