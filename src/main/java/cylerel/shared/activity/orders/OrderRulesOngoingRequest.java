/*
 * Request state value marking an order rules request in progress.
 */
package cylerel.shared.activity.orders;

public final class OrderRulesOngoingRequest implements IOrderRulesRequestState {
}
