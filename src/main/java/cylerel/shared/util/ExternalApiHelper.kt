/*
 * Builds request ids and cash display strings for external calls.
 */
package cylerel.shared.util

import java.util.Date
import java.util.Locale
import utils.DateFormatHelper
import utils.NumberUtils

abstract class ExternalApiHelper {

    companion object {
        @JvmField
        var requestId = 0

        fun createRequestId(account: String): String {
            // The shared counter is pre-incremented, so the first id ends in 1; account "U12"
            // yields the formatted date, "-u12-" and the count.
            return DateFormatHelper.formatFixDateEng(Date()) + "-" + account.lowercase(Locale.ENGLISH) + "-" + (++requestId)
        }

        fun formatCashWithCurrency(amount: Double?, currency: String?): String {
            return if ("USD" == currency) "$" + NumberUtils.toDisplayStringAvoidExponential(amount) else NumberUtils.toDisplayStringAvoidExponential(
                amount
            ) + " " + currency
        }
    }
}
