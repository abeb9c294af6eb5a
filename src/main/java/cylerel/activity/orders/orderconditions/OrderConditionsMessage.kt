package cylerel.activity.orders.orderconditions

/**
 * The conditions of an order as JSON carries them: whether they submit or cancel the order, whether
 * they are also checked outside regular trading hours, and the conditions themselves, in order.
 */
data class OrderConditionsMessage(val orderConditions: OrderConditions) {

    data class OrderConditions(
        val isCancelOrder: Boolean,
        val allowOutsideTradingHours: Boolean,
        val conditionList: List<OrderCondition>,
    )
}
