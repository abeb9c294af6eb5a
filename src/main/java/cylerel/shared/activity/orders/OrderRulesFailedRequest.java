/*
 * Request state value marking an order rules request that failed.
 */
package cylerel.shared.activity.orders;

public final class OrderRulesFailedRequest implements IOrderRulesRequestState {
}
