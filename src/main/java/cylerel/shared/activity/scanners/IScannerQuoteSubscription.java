package cylerel.shared.activity.scanners;

/**
 * The subscription behind one scanner's result quotes, as the shared code sees it through
 * ISubscriptionMgr.
 */
public interface IScannerQuoteSubscription {
}
