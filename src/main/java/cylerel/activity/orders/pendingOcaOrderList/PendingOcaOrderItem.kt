/*
 * A list row holding one order record, with isFirst and isLast marking its place among the order
 * rows.
 */
package cylerel.activity.orders.pendingOcaOrderList

import orders.orderlist.OrderRecord

data class PendingOcaOrderItem(
    override val id: String,
    val orderRecord: OrderRecord,
    val isFirst: Boolean,
    val isLast: Boolean
) : IPendingOcaOrderItem {
    override fun type() = IPendingOcaOrderItem.ItemType.OCA_ORDER
}
