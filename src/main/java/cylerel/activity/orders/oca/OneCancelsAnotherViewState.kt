/*
 * A UI snapshot of the orders, whose ordersUpdatedEvent can be cleared in place.
 */
package cylerel.activity.orders.oca

data class OneCancelsAnotherViewState(
        val orders: List<OneCancelsAnotherOrder>,
        val isModified: Boolean,
        var ordersUpdatedEvent: OrdersUpdatedEvent?
)
