/*
 * Manages subscriptions keyed by BaseSubscription.SubscriptionKey: it sets them, looks them up by
 * key, removes them by key or by instance, and can unsubscribe all. It also returns typed
 * subscriptions for alerts, quotes, scanners, option chains and contract queries. It can report
 * whether a portfolio subscription is present and resubscribe all FX charts.
 */
package cylerel.shared.interfaces;

import cylerel.shared.activity.alerts.IAlertsSubscription;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.combo.IOptionChainSubscription;
import cylerel.shared.activity.quotes.IQuotesSubscription;
import cylerel.shared.activity.scanners.IScannerQuoteSubscription;
import cylerel.shared.activity.scanners.IScannersListSubscription;
import cylerel.shared.activity.selectcontract.IQueryContractSubscription;

public interface ISubscriptionMgr {
    /**
     * Removal is overloaded: one form takes a key, and the other takes the subscription object
     * itself.
     */
    void removeSubscription(BaseSubscription.SubscriptionKey key);

    boolean portfolioSubscriptionPresent();

    BaseSubscription.SubscriptionKey aboutSubscriptionKey();

    void setSubscription(BaseSubscription subscr);

    void removeSubscription(BaseSubscription subscription);

    BaseSubscription getSubscriptionByKey(BaseSubscription.SubscriptionKey subscrKey);

    void unsubscribeAll();

    IAlertsSubscription alertsSubscription();

    /**
     * Unlike the other typed getters, this one takes a request id.
     */
    IQueryContractSubscription queryContractSubscription(int reqId);

    void resubscribeAllFxCharts();

    IQuotesSubscription quotesSubscription();

    IScannersListSubscription scannersListSubscription();

    IScannerQuoteSubscription scannerQuoteSubscription();

    IOptionChainSubscription optionChainSubscription();
}
