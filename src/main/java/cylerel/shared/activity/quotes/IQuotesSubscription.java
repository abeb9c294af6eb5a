package cylerel.shared.activity.quotes;

/**
 * The quotes (watchlist) subscription as the shared code sees it through ISubscriptionMgr; the
 * app's QuotesSubscription implements it.
 */
public interface IQuotesSubscription {
}
