package cylerel.activity.orders.orderconditions

/**
 * One condition of an order: its type (a key of the available conditions in the order rules) and
 * how it joins the condition before it ("and", "or", or null for the first).
 */
data class OrderCondition(
    val conditionType: String?,
    val logicalOperator: String?,
)
