/*
 * A list row that closes a group of pending orders and carries the group's type.
 */
package cylerel.activity.orders.pendingOcaOrderList

import cylerel.activity.orders.oca.OneCancelsAnotherGroupType

data class PendingOcaOrderListFooterItem(
    override val id: String,
    val groupType: OneCancelsAnotherGroupType
) : IPendingOcaOrderItem {
    override fun type() = IPendingOcaOrderItem.ItemType.FOOTER
}
