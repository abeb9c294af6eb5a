package cylerel.shared.activity.combo;

/**
 * The option chain subscription as the shared code sees it through ISubscriptionMgr; the app's
 * subscription implements it.
 */
public interface IOptionChainSubscription {
}
