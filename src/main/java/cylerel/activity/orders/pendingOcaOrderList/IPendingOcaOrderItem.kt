package cylerel.activity.orders.pendingOcaOrderList

/**
 * A row of the pending OCA order list: the header, an order of the group, or the footer. The id
 * keeps a row's identity across list updates; the type picks its view holder.
 */
interface IPendingOcaOrderItem {
    val id: String

    fun type(): ItemType

    /**
     * The row kinds, with the view type id the adapter uses for each.
     */
    enum class ItemType(val id: Int) {
        HEADER(0),
        OCA_ORDER(1),
        FOOTER(2)
    }
}
