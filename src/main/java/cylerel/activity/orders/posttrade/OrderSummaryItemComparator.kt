package cylerel.activity.orders.posttrade

import androidx.recyclerview.widget.DiffUtil

/**
 * Summary items are the same item when their ids match, and unchanged when all their values do.
 */
internal object OrderSummaryItemComparator : DiffUtil.ItemCallback<OrderSummaryItem>() {
    override fun areItemsTheSame(oldItem: OrderSummaryItem, newItem: OrderSummaryItem): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: OrderSummaryItem, newItem: OrderSummaryItem): Boolean =
        oldItem == newItem
}
