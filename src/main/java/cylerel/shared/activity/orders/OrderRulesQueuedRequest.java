/*
 * Request state value marking an order rules request waiting to run.
 */
package cylerel.shared.activity.orders;

public final class OrderRulesQueuedRequest implements IOrderRulesRequestState {
}
