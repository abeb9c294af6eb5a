/*
 * Lists the two attached-order kinds, each with a short string id and an icon.
 */
package cylerel.activity.orders

import androidx.annotation.DrawableRes

import cylerel.shared.R

enum class AttachedOrderType(val id: String, @DrawableRes val iconResId: Int) {
    PROFIT_TAKER("PT", R.drawable.ic_profit_taker),
    STOP_LOSS("SL", R.drawable.ic_stop_loss);

    companion object {
        @JvmStatic
        fun getById(id: String?): AttachedOrderType? {
            return entries.find {
                it.id == id
            }
        }
    }
}
