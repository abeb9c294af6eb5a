/*
 * Singleton function returning getDate(-6) from the fragment, recomputed on every invoke.
 */
package cylerel.activity.trades.dateselect

import java.util.Date

object PreCreatedDateRange3 : (() -> Date?) {
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getDate(-6)
}
