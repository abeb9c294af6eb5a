/*
 * Singleton function returning getDate(-59) from the fragment, recomputed on every invoke.
 */
package cylerel.activity.trades.dateselect

import java.util.Date

object PreCreatedDateRange5 : (() -> Date?) {
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getDate(-59)
}
