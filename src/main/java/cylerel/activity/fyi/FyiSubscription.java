/*
 * Subscription of the FYI list tab; it adds only a logger name to the base FYI subscription.
 */
package cylerel.activity.fyi;

import cylerel.shared.activity.base.BaseSubscription;

/**
 * Subscription of the FYI list tab.
 */
public class FyiSubscription extends BaseFyiSubscription {

    public FyiSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public String loggerName() {
        return "FyiSubscription";
    }
}
