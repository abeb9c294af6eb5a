package cylerel.shared.activity.scanners;

/**
 * The scanners list subscription as the shared code sees it through ISubscriptionMgr.
 */
public interface IScannersListSubscription {
}
