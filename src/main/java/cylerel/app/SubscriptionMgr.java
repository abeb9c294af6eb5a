package cylerel.app;

import contract.SecType;

import control.Record;

import cylerel.activity.portfolio.BasePortfolioContainerSubscription;
import cylerel.shared.activity.alerts.IAlertsSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.ChildSubscription;
import cylerel.shared.activity.base.ParentSubscription;
import cylerel.shared.activity.combo.IOptionChainSubscription;
import cylerel.shared.activity.quotes.IQuotesSubscription;
import cylerel.shared.activity.scanners.IScannerQuoteSubscription;
import cylerel.shared.activity.scanners.IScannersListSubscription;
import cylerel.shared.activity.selectcontract.IQueryContractSubscription;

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
        for (BaseSubscription subscription : subscriptions()) {
            subscription.unsubscribe();
        }
    }

    private static synchronized List<BaseSubscription> subscriptions() {
        return new ArrayList<>(s_subscriptions.values());
    }

    /**
     * The first registered subscription of the type, or null.
     */
    private static <S> S find(Class<S> type) {
        for (BaseSubscription subscription : subscriptions()) {
            if (type.isInstance(subscription)) {
                return type.cast(subscription);
            }
        }
        return null;
    }

    public static IOptionChainSubscription optionChainSubscription() {
        return find(IOptionChainSubscription.class);
    }

    public static IQuotesSubscription quotesSubscription() {
        return find(IQuotesSubscription.class);
    }

    public static IAlertsSubscription alertsSubscription() {
        return find(IAlertsSubscription.class);
    }

    public static IScannersListSubscription scannersListSubscription() {
        return find(IScannersListSubscription.class);
    }

    public static IScannerQuoteSubscription scannerQuoteSubscription() {
        return find(IScannerQuoteSubscription.class);
    }

    public static BasePortfolioContainerSubscription portfolioSubscription() {
        return find(BasePortfolioContainerSubscription.class);
    }

    /**
     * The key under which the contract search with this request id registers its subscription.
     */
    public static BaseSubscription.SubscriptionKey queryContractKey(int reqId) {
        return new BaseSubscription.SubscriptionKey("QUERY_CONTRACT_" + reqId);
    }

    public static IQueryContractSubscription queryContractSubscription(int reqId) {
        final BaseSubscription subscription = getSubscriptionByKey(queryContractKey(reqId));
        return subscription instanceof IQueryContractSubscription ? (IQueryContractSubscription) subscription : null;
    }

    /**
     * Subscribes again every subscribed child (chart) of a Forex contract, e.g. after the FX
     * price display changed.
     */
    public static void resubscribeAllFxCharts() {
        for (BaseSubscription subscription : subscriptions()) {
            if (subscription instanceof ParentSubscription) {
                final ChildSubscription child = ((ParentSubscription) subscription).childSubscription();
                if (child != null && child.subscribed() && child.params() instanceof Record
                        && SecType.isCash(((Record) child.params()).secTypeObj())) {
                    child.resubscribe();
                }
            }
        }
    }
}
