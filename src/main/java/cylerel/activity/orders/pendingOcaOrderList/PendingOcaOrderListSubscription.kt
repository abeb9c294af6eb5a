/*
 * Keeps a live, display-ready list of the orders in one OCA group, leaving out the main order, and
 * publishes it as a view state. onSubscribe asks OrderListManager for the group's orders using the
 * group id and account from params, and onUnsubscribe stops that feed. The manager then calls back
 * onOrderDataChanged or onOrderRequestFailure. Each callback switches to the UI thread, updates
 * the ordered item map and the footer, and then emits a new state through the MutableStateFlow
 * that flow exposes read-only. Each emitted list holds the header, then the order items in map
 * order, then the footer if one exists.
 */
package cylerel.activity.orders.pendingOcaOrderList

import amc.table.ListState

import cylerel.activity.orders.oca.OneCancelsAnotherGroupType
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.base.StatefullSubscription
import cylerel.shared.app.BaseTwsPlatform

import java.util.LinkedHashMap
import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

import orders.orderlist.OrderListManager
import orders.orderlist.OrderListRequestParams
import orders.orderlist.OrderRecord

class PendingOcaOrderListSubscription(
    key: BaseSubscription.SubscriptionKey,
    private val params: PendingOcaOrderListFragmentParams
) : StatefullSubscription(key),
    OrderListManager.IOrderListManagerListener {

    val flow: Flow<PendingOcaOrderListViewState>
        get() = viewState

    /**
     * Created when the first record with a non-null OCA group type arrives, and replaced by a copy
     * only when that type changes, so its id stays stable.
     */
    private var footerItem: PendingOcaOrderListFooterItem? = null

    private val orderListManager = OrderListManager("pending_oca_order_list", this)

    /**
     * The random id is made once per subscription and reused in every emitted list.
     */
    private val headerItem = PendingOcaOrderListHeaderItem(UUID.randomUUID().toString())

    /**
     * LinkedHashMap keeps the manager's entry order, which becomes the display order. It is read
     * and written only inside UI-thread blocks.
     */
    private val orderIdToPendingOcaOrderItemMap: MutableMap<Long, PendingOcaOrderItem> =
        LinkedHashMap()

    /**
     * Stays LOADING until the first callback sets LOADED, EMPTY or ERROR.
     */
    private val viewState = MutableStateFlow(
        PendingOcaOrderListViewState(
            itemList = emptyList(),
            listState = ListState.LOADING
        )
    )

    override fun onSubscribe() {
        orderListManager.subscribe(
            OrderListRequestParams.createForOrderEntryOcaSection(
                params.ocaGroupId,
                params.orderAccount
            )
        )
    }

    override fun onUnsubscribe() {
        orderListManager.unsubscribe()
    }

    /**
     * The reason is ignored; only listState changes, and the last item list stays visible.
     */
    override fun onOrderRequestFailure(reason: String) {
        BaseTwsPlatform.invokeInUIThread {
            viewState.value = viewState.value.copy(listState = ListState.ERROR)
        }
    }

    override fun onOrderDataChanged(
        newOrderIdToOrderRecordMap: Map<Long, OrderRecord>,
        changedOrderId: Long?,
        entryList: List<Int>?
    ) {
        BaseTwsPlatform.invokeInUIThread {
            // The in-place patch applies only when one known order changed and the record count
            // equals the kept item count. Any other update rebuilds the map from scratch.
            if (changedOrderId != null &&
                newOrderIdToOrderRecordMap.containsKey(changedOrderId) &&
                newOrderIdToOrderRecordMap.size == orderIdToPendingOcaOrderItemMap.size
            ) {
                // A change of the main order itself leaves the list untouched
                if (changedOrderId == params.mainOrderId) {
                    return@invokeInUIThread
                }
                val orderRecord = newOrderIdToOrderRecordMap[changedOrderId]!!
                val pendingOcaOrderItem = orderIdToPendingOcaOrderItemMap[changedOrderId]!!
                // Putting to an existing key keeps its LinkedHashMap position. Reusing the id and
                // position flags means only the record differs for the list diff.
                orderIdToPendingOcaOrderItemMap.put(
                    changedOrderId,
                    PendingOcaOrderItem(
                        id = pendingOcaOrderItem.id,
                        orderRecord = orderRecord,
                        isFirst = pendingOcaOrderItem.isFirst,
                        isLast = pendingOcaOrderItem.isLast
                    )
                )
            } else {
                // In a full rebuild, positions and first/last flags are recomputed from the new
                // entry order.
                orderIdToPendingOcaOrderItemMap.clear()
                var mainOrderIndex: Int? = null
                val newOrderIdToOrderRecordMapEntries = newOrderIdToOrderRecordMap.entries
                newOrderIdToOrderRecordMapEntries.forEachIndexed { index, entry ->
                    val orderId = entry.value.orderId
                    val isMainOrder = (orderId == params.mainOrderId)
                    if (isMainOrder) {
                        // mainOrderIndex is set only once the loop reaches the main order, so
                        // items placed before it still see null.
                        mainOrderIndex = index
                    }
                    if (!isMainOrder) {
                        // Example with entries [A, M, B] and M as the main order: A has index 0
                        // and no main index yet, so isFirst is true. B has index 2, which is
                        // size-1, so isLast is true. With [M, A, B], A is first because the main
                        // index is 0 and A's index is 1. With [A, B, M], B is last because M is
                        // the final entry and B sits at size-2.
                        orderIdToPendingOcaOrderItemMap.put(
                            entry.key,
                            PendingOcaOrderItem(
                                id = orderId.toString(),
                                orderRecord = entry.value,
                                isFirst = if(mainOrderIndex == null) { index == 0 } else { index == 1 },
                                isLast = (index == (newOrderIdToOrderRecordMapEntries.size -1)) ||
                                        (newOrderIdToOrderRecordMapEntries.last().value.orderId == params.mainOrderId && index == (newOrderIdToOrderRecordMapEntries.size - 2))
                            )
                        )
                    }
                }
            }
            // Only the first record's group type is read. On an empty map or a null type, the
            // existing footer is kept unchanged.
            if (newOrderIdToOrderRecordMap.values.isNotEmpty()) {
                val ocaGroupType = newOrderIdToOrderRecordMap.values.first().ocaGroupType
                ocaGroupType?.let {
                    val ocaGroupTypeEnum = OneCancelsAnotherGroupType.getByCodeName(ocaGroupType)
                    if (footerItem == null) {
                        footerItem = PendingOcaOrderListFooterItem(
                            id = UUID.randomUUID().toString(),
                            groupType = ocaGroupTypeEnum,
                        )
                    } else if (footerItem?.groupType != ocaGroupTypeEnum) {
                        footerItem = footerItem?.copy(
                            groupType = ocaGroupTypeEnum
                        )
                    }
                }
            }
            // EMPTY depends only on order items, so the emitted list still holds the header and
            // any footer.
            viewState.value = viewState.value.copy(
                itemList = buildList(),
                listState = if (orderIdToPendingOcaOrderItemMap.isEmpty()) ListState.EMPTY else ListState.LOADED
            )
        }
    }

    /**
     * A new ArrayList is built on every call, so each emitted state carries its own list instance.
     */
    private fun buildList(): List<Any> {
        val list = ArrayList<Any>()
        list.add(headerItem)
        list.addAll(orderIdToPendingOcaOrderItemMap.values)
        footerItem?.let {
            list.add(it)
        }
        return list
    }
}
