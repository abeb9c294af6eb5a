/*
 * Singleton function returning getDate(-29) from the fragment, recomputed on every invoke.
 */
package cylerel.activity.trades.dateselect

import java.util.Date

object PreCreatedDateRange4 : (() -> Date?) {
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getDate(-29)
}
