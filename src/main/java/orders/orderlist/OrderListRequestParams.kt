/*
 * Holds the parameters of one order-list request and turns them into a message through
 * OrdersMessage.createRequest, passing every field in declared order plus a server id supplied at
 * send time. The companion builds preset requests. One is an unsubscribe that reuses the
 * subscription's orderInfoOrderAction with UDataFlagMask.UNSUBSCRIBE. Two are OCA-group requests
 * that differ only in their info flags and market-data fields. When no account id is given, those
 * two fall back to the current account.
 */
package orders.orderlist

import contract.ConidEx
import control.Control
import messages.BaseMessage
import mktdata.MktDataField
import mktdata.UDataFlagMask
import orders.LiveOrderStatusFilterFlagType
import orders.OrdersMessage
import orders.OrdersStatusFilter

data class OrderListRequestParams(
            val accountId: String,
            val conIdEx: ConidEx?,
            val parentOrderId: Long?,
            private val orderStatusFilter: OrdersStatusFilter?,
            val symbol: String?,
            private val orderInfoFlags: Long,
            private val unlimitedMarketDataFlags: UDataFlagMask,
            val orderInfoOrderAction: String,
            private val liveOrderStatusFilterFlagType: LiveOrderStatusFilterFlagType?,
            val includeOcaGroupItems: Boolean?,
            private val orderListResultLimit: Int?,
            private val ocaGroupId: String?,
            private val includeOcaGroupAttachedOrders: Boolean?) {
    /**
     * The server id is not a field, so the same params can be sent under any manager's id, or
     * none.
     */
    fun toOrdersMessage(nullableServerId:String?): BaseMessage = OrdersMessage.createRequest(
            accountId,
            conIdEx,
            parentOrderId,
            orderStatusFilter,
            symbol,
            orderInfoFlags,
            unlimitedMarketDataFlags,
            orderInfoOrderAction,
            nullableServerId,
            liveOrderStatusFilterFlagType,
            includeOcaGroupItems,
            orderListResultLimit,
            ocaGroupId,
            includeOcaGroupAttachedOrders)

    companion object {
        /**
         * Creates a request for unsubscribing previous call for subscribing.
         * Should be passed [OrderListRequestParams.orderInfoOrderAction] of previous call for [UDataFlagMask.UNSUBSCRIBE]
         */
        fun createUnsubscribeRequest(orderInfoOrderAction: String): OrderListRequestParams {
            // Only orderInfoOrderAction comes from the caller; the account id, info flags of -1,
            // filter NONE and the null optional fields are fixed.
            return OrderListRequestParams(
                "",
                null,
                null,
                OrdersStatusFilter.NONE,
                null,
                -1,
                UDataFlagMask.UNSUBSCRIBE,
                orderInfoOrderAction,
                null,
                null,
                null,
                null,
                null)
        }

        // Asks for orders of every status in one OCA group, with attached orders excluded; the
        // flag constant and action string are passed on unchanged.
        fun createForOrderEntryOcaSection(ocaGroupId: String, accountId: String?): OrderListRequestParams =
            OrderListRequestParams(
                accountId ?: defaultAccountId(),
                null,
                null,
                OrdersStatusFilter.ALL,
                null,
                562949953422657L,
                UDataFlagMask.createFromBits(MktDataField.MKT_DATA_FIELDS_FOR_ORDER_ENTRY_OCA_ORDER_LIST),
                "c\u001eo",
                null,
                null,
                null,
                ocaGroupId,
                false)
        // Builds the same shape as createForOrderEntryOcaSection with different info flags and
        // market-data fields; @JvmStatic lets Java call it on the class.
        @JvmStatic
        fun createForPostOrderScreen(ocaGroupId: String, accountId: String?): OrderListRequestParams =
            OrderListRequestParams(
                accountId ?: defaultAccountId(),
                null,
                null,
                OrdersStatusFilter.ALL,
                null,
                4609716136073759000L,
                UDataFlagMask.createFromBits(MktDataField.MKT_DATA_FIELDS_FOR_POST_ORDER_SCREEN),
                "c\u001eo",
                null,
                null,
                null,
                ocaGroupId,
                false)

        // Yields an empty string when Control has no account or the account gives no id.
        fun defaultAccountId() = Control.instance().account()?.accountOrAllocId() ?: ""
    }
}
