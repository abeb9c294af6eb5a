/*
 * Keeps a live map of order records, fed by an order-list subscription, and reports every change
 * to a listener. subscribe sends a request built from OrderListRequestParams with a command that
 * wraps processor. Replies are handled in tasks registered on the Control worker, so map changes
 * and listener calls happen there. A first reply rebuilds the whole map, and a later reply with
 * one order updates or removes that order. unsubscribe sends a request whose reply or failure
 * clears the map and reports an empty one; isSubscribed makes repeated subscribe or unsubscribe
 * calls no-ops until the other one runs.
 */
package orders.orderlist

import com.connection.util.BaseUtils
import contract.ConidEx
import control.Control
import messages.BaseMessage
import messages.tags.FixTags
import orders.IOrdersProcessor
import orders.OrdersCommand
import orders.OrdersCommandLight
import orders.OrdersReplyMessage
import utils.NamedLogger

class OrderListManager(serverIdPrefix: String?, private val listener: IOrderListManagerListener) {
    interface IOrderListManagerListener {
        /**
         * orderRecords is the whole current map; orderId and changedTags are non-null only for a
         * single-order update applied to a received snapshot, and changedTags is also null when
         * that update removed or newly added the order.
         */
        fun onOrderDataChanged(orderRecords: Map<Long,OrderRecord>, orderId: Long?, changedTags: List<Int>?)
        fun onOrderRequestFailure(reason: String)
    }

    private val logger = NamedLogger("OrderListManager")
    /**
     * Fixed for the life of the instance; when set it is also passed into every request message
     * and selects OrdersCommandLight in createCommand.
     */
    private val serverId: String? = if (serverIdPrefix == null) null else serverIdPrefix + OrdersCommandLight.nextServerId
    /**
     * Null until the first snapshot reply and again after unsubscribe cleans up; single-order
     * updates that arrive while it is null are skipped.
     */
    private var orderIdToOrderRecordMap: MutableMap<Long,OrderRecord>? = null

    private var lastRequestId: String? = null
    private var currentOrderListRequestParams: OrderListRequestParams? = null
    private var isSubscribed: Boolean = false

    fun createCommand(commandProcessor: IOrdersProcessor?) = if (serverId == null) OrdersCommand(commandProcessor) else OrdersCommandLight(commandProcessor, serverId)

    fun subscribe(orderListRequestParams: OrderListRequestParams) {
        if (isSubscribed) {
            return
        }
        isSubscribed = true
        val control = Control.instance()
        // Removes the command kept under the previous request id, which may still be the pending
        // unsubscribe's, before a new id replaces it.
        control.removeCommand(lastRequestId)
        lastRequestId = control.sendMessage(orderListRequestParams.toOrdersMessage(serverId), createCommand(processor))
        // Kept so unsubscribe can reuse its orderInfoOrderAction.
        currentOrderListRequestParams = orderListRequestParams
    }

    fun unsubscribe() {
        if (!isSubscribed) {
            return
        }
        isSubscribed = false

        val control = Control.instance()
        control.removeCommand(lastRequestId)

        // The !! holds because isSubscribed is true only after subscribe stored the params.
        val unsubscribeRequest = OrderListRequestParams.createUnsubscribeRequest(currentOrderListRequestParams!!.orderInfoOrderAction)
        lastRequestId = control.sendMessage(unsubscribeRequest.toOrdersMessage(serverId), createCommand(unsubscribeProcessor))
        currentOrderListRequestParams = null
    }

    private val processor = object : IOrdersProcessor {
        override fun fail(reason: String) {
            logger.err("Failed to get orders. Reason: $reason")
            listener.onOrderRequestFailure(reason)
        }

        override fun onOrders(ordersReplyMessage: OrdersReplyMessage) {
            // With no worker the reply is dropped and the listener is not called.
            val worker = Control.instance().workerInstance()?:return
            worker.registerTask {
                var lastOrderId: Long? = null
                var tags: List<Int>? = null
                // A first reply builds a new LinkedHashMap in arrival order, a reply with exactly
                // one order patches the existing map, and any other count leaves the map as it is;
                // for example, a non-first reply with three orders changes nothing but still
                // notifies the listener with null id and tags.
                orderIdToOrderRecordMap = when {
                    ordersReplyMessage.isFirst -> {
                        val map = LinkedHashMap<Long,OrderRecord>()
                        for (orderMessage in ordersReplyMessage.orders()!!) {
                            val orderData = OrderRecord.createFromBaseMessage(orderMessage)
                            // A repeated id inside the snapshot goes through removeOrUpdate, so a
                            // one-tag message drops the earlier record and a fuller one merges
                            // into it.
                            if (map.containsKey(orderData.orderId)) {
                                removeOrUpdate(orderMessage, map)
                            } else {
                                map[orderData.orderId] = orderData
                            }
                        }
                        // Only snapshots are checked here; single updates are checked inside
                        // removeOrUpdate.
                        checkHaltedIfNeeded(map.values.toList())
                        map
                    }
                    ordersReplyMessage.orders()!!.count() == 1 -> {
                        val orderIdToOrderRecordMap = orderIdToOrderRecordMap
                        if (orderIdToOrderRecordMap != null) {
                            lastOrderId = FixTags.ORDER_ID.get(ordersReplyMessage.orders()!![0])!!
                            tags = removeOrUpdate(ordersReplyMessage.orders()!![0], orderIdToOrderRecordMap)
                        }
                        else logger.log("Orders update skipped, snapshot is not received yet")
                        orderIdToOrderRecordMap
                    }
                    else -> orderIdToOrderRecordMap
                }

                this@OrderListManager.orderIdToOrderRecordMap?.let { listener.onOrderDataChanged(it, lastOrderId, tags) }
            }
        }
    }

    private fun checkHaltedIfNeeded(records: List<OrderRecord>) {
        for (it in records) {
            val widePriceAttributesMask = it.widePriceAttributesMask
            // bit 0 of the wide price attributes mask marks a halted contract
            if (((widePriceAttributesMask?:0L) and 1L) != 0L || simHalted) {
                // A record counts as halted if the bit is set or simHalted is on, e.g. mask 5
                // (binary 101) is halted and mask 4 is not; onContractHalted is called only when
                // the conid parses to a non-null value.
                val parseConid = ConidEx.parseConid(it.conIdEx)
                if (!BaseUtils.isNull(parseConid)) Control.instance().onContractHalted(parseConid, it.symbol)
            }
        }
    }

    /**
     * Returns changed tags only when an existing record was updated; it returns null when the
     * order is removed or when an unknown order is inserted as a new record.
     */
    private fun removeOrUpdate(orderMessage: BaseMessage, map: MutableMap<Long, OrderRecord>): List<Int>? {
        val orderId = FixTags.ORDER_ID.get(orderMessage)!!
        val orderData = map[orderId]
        if (orderData == null) logger.log("Update sent for order data that is not in orderIdToOrderDataMap.") /* logical error */
        if (isRemove(orderMessage)) {
            map.remove(orderId)
        } else {
            // The update yields a new record and its changed tags, and the new record replaces the
            // old one in the map.
            val tags = if (orderData != null) orderData.createFromUpdateMessage(orderMessage).also { map[orderId] = it.newOrderRecord }.changedTags else OrderRecord.createFromBaseMessage(orderMessage).let { map[it.orderId] = it; null }
            checkHaltedIfNeeded(listOfNotNull(map[orderId]))
            return tags
        }
        return null
    }

    // A message carrying a single tag means the order was removed
    private fun isRemove(orderMessage: BaseMessage): Boolean {
        // Counts non-null tags and stops once two are found; e.g. tags [id, null] give fields 1,
        // which means remove, while [id, price] give fields 2 and a count of 2, which means
        // update.
        var fields = 0
        for (tag in orderMessage.tags()) {
            if (tag != null) fields++
            if (fields > 1) break
        }

        return when {
            orderMessage.tags().count() == 1 -> true
            fields == 1 -> true
            else -> false
        }
    }

    /**
     * Success and failure of the unsubscribe request both lead to the same cleanup.
     */
    private val unsubscribeProcessor = object : IOrdersProcessor {
        override fun fail(reason: String) {
            clean()
        }

        override fun onOrders(ordersMessage: OrdersReplyMessage) {
            clean()
        }

        private fun clean() {
            val control = Control.instance()
            control.removeCommand(lastRequestId)
            lastRequestId = null
            control.unsetCommand(createCommand(null))
            // The map is cleared on the worker so it does not race with pending onOrders tasks;
            // with no worker the map and listener are left as they are.
            Control.instance().workerInstance()?.registerTask {
                orderIdToOrderRecordMap = null
                listener.onOrderDataChanged(emptyMap(), null, null)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance; when true, every checked record with a parseable conid is
         * reported as halted.
         */
        var simHalted = false
    }
}
