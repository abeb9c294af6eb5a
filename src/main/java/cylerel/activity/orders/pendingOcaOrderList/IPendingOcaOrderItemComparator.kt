package cylerel.activity.orders.pendingOcaOrderList

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same row when their ids match, and unchanged when all their values do (every item
 * is a data class).
 */
object IPendingOcaOrderItemComparator : DiffUtil.ItemCallback<IPendingOcaOrderItem>() {
    override fun areItemsTheSame(oldItem: IPendingOcaOrderItem, newItem: IPendingOcaOrderItem): Boolean =
        oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: IPendingOcaOrderItem, newItem: IPendingOcaOrderItem): Boolean =
        oldItem == newItem
}
