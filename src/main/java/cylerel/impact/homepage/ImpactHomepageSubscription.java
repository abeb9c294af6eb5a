/*
 * Homepage subscription whose survival level makes it unsubscribe when the connection drops; the
 * homepage fragments create it.
 */
package cylerel.impact.homepage;

import cylerel.activity.homepage.HomepageSubscription;
import cylerel.shared.activity.base.BaseSubscription;

public class ImpactHomepageSubscription extends HomepageSubscription {
    public ImpactHomepageSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }
    @Override
    public BaseSubscription.SurvivalLevel survivalLevel() {
        return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }
}
