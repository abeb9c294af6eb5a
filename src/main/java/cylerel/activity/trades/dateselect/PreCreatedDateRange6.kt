/*
 * Singleton function returning getDate(-89) from the fragment, recomputed on every invoke.
 */
package cylerel.activity.trades.dateselect

import java.util.Date

object PreCreatedDateRange6 : (() -> Date?) {
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getDate(-89)
}
