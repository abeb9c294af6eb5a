package cylerel.activity.orders.orderconditions

/**
 * One condition of an order: its type (a key of the available conditions in the order rules) and
 * how it joins the condition before it ("and", "or", or null for the first).
 */
data class OrderCondition(
    val conditionType: String? = null,
    val logicalOperator: String? = null,
    val param: OrderConditionParam = OrderConditionParam(),
)

/**
 * The values of one condition, those of its type set: the contract (conidEx, or the symbol, kind
 * and exchange of a traded contract), the compared value (price and how it is triggered, percent
 * change, volume, daily P&L, time, margin cushion, fee rate, shortable shares) and the comparison
 * (">=" or "<=").
 */
data class OrderConditionParam(
    val conidEx: String? = null,
    val tradeSymbol: String? = null,
    val tradeSecType: String? = null,
    val tradeExchange: String? = null,
    val price: Double? = null,
    val triggerMethodId: String? = null,
    val changePercent: Double? = null,
    val volume: Long? = null,
    val dailyPnl: Double? = null,
    val utcEpochMillis: Long? = null,
    val marginCushionPercent: Double? = null,
    val feeRatePercent: Double? = null,
    val shortableShares: Long? = null,
    val valueOp: String? = null,
)
