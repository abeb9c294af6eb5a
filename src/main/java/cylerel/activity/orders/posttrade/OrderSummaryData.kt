/*
 * Each constant reads its row value in two ways: from an OrderStatusRecord together with optional
 * order rules, or from an OrderRecord of the OCA group. None of the shown constants reads the
 * rules argument. Two companion helpers turn a side character or a boolean into localized text and
 * give null for anything else, so those rows drop out. The label is resolved through L from the
 * constant's string resource.
 */
package cylerel.activity.orders.posttrade

import cylerel.activity.orders.OrderListUtils
import cylerel.app.R
import cylerel.shared.i18n.L
import orders.OrderRulesResponse
import orders.OrderStatusRecord
import orders.orderlist.OrderRecord
import utils.NumberUtils

/**
 * The rows of the post-trade order summary: a label and the order's value, read from its status
 * record or from an order of its OCA group. A null value leaves the row out.
 */
enum class OrderSummaryData(private val labelRes: Int) {
    /**
     * Only 'B' and 'S' map to text. Any other side, or a missing one, gives null, so the Side row
     * is left out.
     */
    SIDE(R.string.SIDE) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            sideText(record.side())

        override fun getValueFromOrderRecord(record: OrderRecord) = sideText(record.side)
    },
    QUANTITY(R.string.QUANTITY) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?): String? {
            // Without a size there is no row. For an in-cash order, the size is also passed as the
            // cash quantity; otherwise the cash quantity is null.
            val size = record.size() ?: return null
            val cashQuantity = if (record.isInCash) size.toDouble() else null
            return OrderListUtils.getOrderSizeOrCashQuantity(cashQuantity, NumberUtils.toDisplayStringAvoidExponential(size.toDouble()),
                record.currency(), null)
        }

        override fun getValueFromOrderRecord(record: OrderRecord): String? {
            // The row is left out only when both the size and the cash quantity are missing. If
            // either one is present, the other is passed as null.
            if (record.size == null && record.cashQuantity == null) return null
            return OrderListUtils.getOrderSizeOrCashQuantity(record.cashQuantity,
                record.size?.let { NumberUtils.toDisplayStringAvoidExponential(it) }, record.currency, null)
        }
    },
    ORDER_TYPE(R.string.ORDER_TYPE) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            record.orderType()

        override fun getValueFromOrderRecord(record: OrderRecord) = record.orderType
    },
    LIMIT_PRICE(R.string.LIMIT_PRICE) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            record.limitPrice()

        // The status record gives limitPrice() as it stands, while the order record gives its
        // formatted limit price.
        override fun getValueFromOrderRecord(record: OrderRecord) = record.formattedLimitPrice
    },
    STOP_PRICE(R.string.STOP_PRICE) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            record.stopPrice()

        override fun getValueFromOrderRecord(record: OrderRecord) = record.stopPrice
    },
    TIME_IN_FORCE(R.string.TIME_IN_FORCE) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            record.tif()

        override fun getValueFromOrderRecord(record: OrderRecord) = record.tif
    },
    OUTSIDE_RTH(R.string.OUTSIDE_RTH) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            yesNoText(record.isOutsideRth())

        // A null outside-RTH flag gives null, so the row is left out.
        override fun getValueFromOrderRecord(record: OrderRecord) = yesNoText(record.isOutsideRTH)
    },
    ACCOUNT(R.string.ACCOUNT) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            record.account()

        override fun getValueFromOrderRecord(record: OrderRecord) = record.account
    },
    FILLED(R.string.FILLED) {
        override fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?) =
            record.sizeAndFills()

        override fun getValueFromOrderRecord(record: OrderRecord) = record.sizeAndFills
    };

    /**
     * The label is looked up through L on every read and is not cached.
     */
    val label: String
        get() = L.getString(labelRes)

    /**
     * The value from the order's status. The rules are those of the order's contract and side.
     */
    abstract fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse?): String?

    abstract fun getValueFromOrderRecord(record: OrderRecord): String?

    companion object {
        // A null side falls through to else and gives null.
        private fun sideText(side: Char?): String? = when (side) {
            'B' -> L.getString(R.string.BUY)
            'S' -> L.getString(R.string.SELL)
            else -> null
        }

        // true gives the YES text, false gives the NO text, and null stays null.
        private fun yesNoText(value: Boolean?): String? = value?.let { L.getString(if (it) R.string.YES else R.string.NO) }
    }
}
