package cylerel.activity.contractdetails.quoteinfopermission

import androidx.recyclerview.widget.DiffUtil

/** One row of the quote information and permissions sheet; its type picks the row's view. */
interface IQuoteInfoPermissionItem {
    val id: String

    fun type(): ItemType

    enum class ItemType(val id: Int) {
        QUOTE_INFO_PERMISSION(0),
        REQUEST_TRADING_PERMISSIONS_BUTTON(1),
        CONTRACT_CLARIFICATION(2)
    }
}

/** Rows are the same when their ids are; their content when they are equal. */
object IQuoteInfoPermissionItemItemComparator : DiffUtil.ItemCallback<IQuoteInfoPermissionItem>() {
    override fun areItemsTheSame(oldItem: IQuoteInfoPermissionItem, newItem: IQuoteInfoPermissionItem): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: IQuoteInfoPermissionItem, newItem: IQuoteInfoPermissionItem): Boolean =
        oldItem == newItem
}

/** Bar cells are the same when their ids are; their content when they are equal. */
object QuoteInfoPermissionBarItemComparator : DiffUtil.ItemCallback<QuoteInfoPermissionBarItem>() {
    override fun areItemsTheSame(oldItem: QuoteInfoPermissionBarItem, newItem: QuoteInfoPermissionBarItem): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: QuoteInfoPermissionBarItem, newItem: QuoteInfoPermissionBarItem): Boolean =
        oldItem == newItem
}

/** What the quote information and permissions sheet shows. */
data class QuoteInfoPermissionBottomSheetViewState(val list: List<IQuoteInfoPermissionItem>)
