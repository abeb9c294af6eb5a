package cylerel.activity.orders.pendingOcaOrderList

/**
 * The header item of the pending OCA order list.
 */
data class PendingOcaOrderListHeaderItem(
    override val id: String,
) : IPendingOcaOrderItem {
    /**
     * Lets the list tell this header row apart from order rows.
     */
    override fun type(): IPendingOcaOrderItem.ItemType {
        return IPendingOcaOrderItem.ItemType.HEADER
    }
}
