/*
 * Holds an account's funding figures for an order and picks which one to show, along with its
 * caption. getCaptionAndValue prefers availableCashBalance followed by the order's currency,
 * captioned AVAILABLE or AVAILABLE_ESTIMATED. Otherwise it formats buyingPowerAvailableFunds with
 * an N_A fallback, captioned by account type.
 */
package cylerel.shared.activity.orders

import com.connection.util.BaseUtils
import control.Record
import cylerel.shared.R
import cylerel.shared.i18n.L

class OrderAccountRelatedData(
    var isCashAcct: Boolean,
    var buyingPower: String? = "",
    var availableFunds: String? = "",
    var availableCashBalance: String? = null,
    var availableCashEstimated: Boolean? = false
) {
    /**
     * The string is resolved once, when the object is constructed.
     */
    val N_A = L.getString(R.string.N_A)

    constructor(isCashAcct: Boolean) : this(isCashAcct, "")

    fun getCaptionAndValue(orderRecord: Record): Pair<String, String> {
        var caption = L.getString(
            if (isCashAcct) {
                R.string.AVAILABLE_TO_TRADE
            } else {
                R.string.BUYING_POWER
            }
        )

        val availableCashBalance = availableCashBalance
        // A "-" balance counts as missing. A balance of "1,000" on a USD order gives "1,000 USD".
        val value = if (!BaseUtils.isNull(availableCashBalance)
            && !BaseUtils.equals(availableCashBalance, "-")
        ) {
            caption = L.getString(
                if (availableCashEstimated != true) {
                    R.string.AVAILABLE
                } else {
                    R.string.AVAILABLE_ESTIMATED
                }
            )
            "$availableCashBalance ${orderRecord.currency()}"

        } else {
            OrderUtils.formatBuyingPower(buyingPowerAvailableFunds(), N_A)
        }

        return Pair(caption, value)
    }

    /**
     * Cash accounts use availableFunds; all other accounts use buyingPower.
     */
    fun buyingPowerAvailableFunds() = if (isCashAcct) availableFunds else buyingPower
}
