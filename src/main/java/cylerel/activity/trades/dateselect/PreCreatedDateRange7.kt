/*
 * Singleton function returning the fragment's two-argument getDate(-1, 1), recomputed per call.
 */
package cylerel.activity.trades.dateselect

import java.util.Date

object PreCreatedDateRange7 : (() -> Date?) {
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getDate(-1, 1)
}
