/*
 * Display data for one permission row, typed as QUOTE_INFO_PERMISSION for the list adapter.
 */
package cylerel.activity.contractdetails.quoteinfopermission

import androidx.annotation.AttrRes

data class QuoteInfoPermissionItem(
    override val id: String,
    val serverIconId: String?,
    val badgeServerIconId: String?,
    val iconResId: Int?,
    val title: CharSequence?,
    @AttrRes val titleColorAttr: Int,
    val description: CharSequence?,
    val faqTag: String?,
    val isClickable: Boolean
) : IQuoteInfoPermissionItem {
    override fun type(): IQuoteInfoPermissionItem.ItemType {
        return IQuoteInfoPermissionItem.ItemType.QUOTE_INFO_PERMISSION
    }
}
