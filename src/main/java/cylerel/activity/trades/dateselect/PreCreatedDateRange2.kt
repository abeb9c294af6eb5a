/*
 * Singleton function returning the fragment's no-argument getDate result, recomputed on every
 * call.
 */
package cylerel.activity.trades.dateselect

import java.util.Date

object PreCreatedDateRange2 : (() -> Date?) {
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getDate()
}
