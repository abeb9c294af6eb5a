package cylerel.activity.quotes;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.quotes.IQuotesSubscription;

/**
 * Subscription of the watchlists (quotes) page. The pages' market data comes with the watchlist
 * work; for now the subscription requests nothing.
 */
public class QuotesSubscription extends BaseSubscription implements IQuotesSubscription {

    public QuotesSubscription(SubscriptionKey key) {
        super(key);
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    protected void onUnsubscribe() {
    }

    /**
     * The stored watchlists changed (e.g. after a sync): the pages are loaded and subscribed
     * again.
     */
    public void reLoadPages() {
        resubscribe();
    }
}
