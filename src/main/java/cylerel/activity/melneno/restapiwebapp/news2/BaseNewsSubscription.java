package cylerel.activity.melneno.restapiwebapp.news2;

import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Subscription of a news web app page; the flavour's subclass gives the URL logic.
 */
public abstract class BaseNewsSubscription extends RestWebAppSubscription {

    public BaseNewsSubscription(BaseSubscription.SubscriptionKey key, RestWebAppDataHolder initData) {
        super(key, initData);
    }
}
