package cylerel.shared.activity.selectcontract;

/**
 * The contract search subscription, found through ISubscriptionMgr by its request id.
 */
public interface IQueryContractSubscription {
}
