/*
 * Describes one bar icon, taken from a local drawable or a server icon id.
 */
package cylerel.activity.contractdetails.quoteinfopermission

import androidx.annotation.DrawableRes

data class QuoteInfoPermissionBarItem(
    val id: String,
    @DrawableRes val iconResId: Int?,
    val serverIconId: String?
)
