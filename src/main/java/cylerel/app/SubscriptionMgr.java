package cylerel.app;

import cylerel.shared.activity.base.BaseSubscription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of the live subscriptions by key, so a recreated screen finds its
 * subscription again.
 */
public final class SubscriptionMgr {

    public static final BaseSubscription.SubscriptionKey ABOUT = new BaseSubscription.SubscriptionKey("ABOUT");
    public static final BaseSubscription.SubscriptionKey TRADE_DETAILS = new BaseSubscription.SubscriptionKey("TRADE_DETAILS");

    private static final Map<BaseSubscription.SubscriptionKey, BaseSubscription> s_subscriptions = new LinkedHashMap<>();

    private SubscriptionMgr() {
    }

    /**
     * Registers the subscription under its key, replacing any other one with that key.
     */
    public static synchronized void setSubscription(BaseSubscription subscription) {
        s_subscriptions.put(subscription.key(), subscription);
    }

    public static synchronized BaseSubscription getSubscriptionByKey(BaseSubscription.SubscriptionKey key) {
        return s_subscriptions.get(key);
    }

    public static synchronized void removeSubscription(BaseSubscription.SubscriptionKey key) {
        s_subscriptions.remove(key);
    }

    /**
     * Removes the subscription only if it is still the one registered under its key.
     */
    public static synchronized void removeSubscription(BaseSubscription subscription) {
        if (s_subscriptions.get(subscription.key()) == subscription) {
            s_subscriptions.remove(subscription.key());
        }
    }

    /**
     * Unsubscribes every registered subscription; they stay registered, so a screen that binds
     * again subscribes again.
     */
    public static void unsubscribeAll() {
        final List<BaseSubscription> subscriptions;
        synchronized (SubscriptionMgr.class) {
            subscriptions = new ArrayList<>(s_subscriptions.values());
        }
        for (BaseSubscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}
