/*
 * Turns the user's stored order-screen choices into one of three status filters, each building a
 * FlagsHolder that lists every order status flag except the excluded ones. All three start from
 * the pending-order flags and add back filled or cancelled as needed, and getBySharedPref picks
 * the filter from UserPersistentStorage.
 */
package orders

import cylerel.shared.persistent.UserPersistentStorage
import mktdata.FlagsHolder

/**
 *  Gives flags holder used to filter out orders by status' flag
 */
enum class LiveOrderStatusFilterFlagType(val id: String) {
    EXCLUDE_FILLED("EXCLUDE_FILLED") {
        override fun flagsHolder() =
            FlagsHolder(*FLAGS_FOR_PENDING_ORDERS, FLAG_CANCELLED)
    },
    EXCLUDE_CANCELLED("EXCLUDE_CANCELLED") {
        override fun flagsHolder() =
            FlagsHolder(*FLAGS_FOR_PENDING_ORDERS, FLAG_FILLED)
    },
    EXCLUDE_CANCELLED_AND_FILLED("EXCLUDE_CANCELLED_AND_FILLED") {
        override fun flagsHolder() =
            FlagsHolder(*FLAGS_FOR_PENDING_ORDERS)
    };

    abstract fun flagsHolder(): FlagsHolder

    companion object {
        private const val FLAG_UNKNOWN = 0
        private const val FLAG_INACTIVE = 1
        private const val FLAG_PENDING_SUBMIT = 2
        private const val FLAG_PRE_SUBMITTED = 3
        private const val FLAG_SUBMITTED = 4
        private const val FLAG_FILLED = 5
        private const val FLAG_PENDING_CANCEL = 6
        private const val FLAG_CANCELLED = 7
        private const val FLAG_WARN_STATE = 8

        /**
         * Every status except FILLED and CANCELLED; each enum entry spreads this array and appends
         * at most one of those two.
         */
        private val FLAGS_FOR_PENDING_ORDERS = arrayOf(
            FLAG_UNKNOWN,
            FLAG_INACTIVE,
            FLAG_PENDING_SUBMIT,
            FLAG_PRE_SUBMITTED,
            FLAG_SUBMITTED,
            FLAG_PENDING_CANCEL,
            FLAG_WARN_STATE
        )

        @JvmStatic
        fun getBySharedPref(): LiveOrderStatusFilterFlagType? {
            // Returns null when no storage instance exists, the same result as when both filled
            // and cancelled orders are shown.
            return UserPersistentStorage.instance()?.let {
                val excludeCancelled = !it.showCancelledOrdersOnOrdersScreen()
                val excludeFilled = !it.showFilledOrdersOnOrdersScreen()
                // The both-excluded case must be tested first: with both settings off, the result
                // is EXCLUDE_CANCELLED_AND_FILLED, not EXCLUDE_CANCELLED.
                return if (excludeCancelled && excludeFilled) {
                    EXCLUDE_CANCELLED_AND_FILLED
                } else if (excludeCancelled) {
                    EXCLUDE_CANCELLED
                } else if (excludeFilled) {
                    EXCLUDE_FILLED
                } else {
                    null
                }
            }
        }
    }
}
