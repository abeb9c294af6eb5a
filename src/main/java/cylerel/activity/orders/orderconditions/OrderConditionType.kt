package cylerel.activity.orders.orderconditions

/**
 * The kinds of order condition, by the key the order rules' available conditions use: the header
 * a condition's cell shows and the unit its value is given in.
 */
enum class OrderConditionType(private val key: String, private val header: String, private val unit: String = "") {
    LAST_PRICE("price", "Price"),
    CHANGE_PERCENT("percentChange", "Change", "%"),
    VOLUME("volume", "Volume"),
    DAILY_PNL("dailyPnl", "Daily P&L"),
    DATE_TIME("time", "Time"),
    MARGIN_CUSHION("margin", "Margin cushion", "%"),
    FEE_RATE("feeRate", "Fee rate", "%"),
    SHORTABLE_SHARES("shortableShares", "Shortable shares"),
    INSTRUMENTS_TRADED("execution", "Trade"),
    UNKNOWN("", "");

    fun key(): String = key

    /** The header of the condition's cell in the conditions list. */
    fun conditionCellItemHeader(): String = header

    /** The unit written after the condition's value ("%" or nothing). */
    fun inputCellUnitString(): String = unit

    companion object {
        /** The kind with this key; UNKNOWN for null or an unknown key. */
        @JvmStatic
        fun getByKey(key: String?): OrderConditionType = values().firstOrNull { it != UNKNOWN && it.key == key } ?: UNKNOWN
    }
}
