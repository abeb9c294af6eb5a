package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for end date of first quarter
object PreCreatedDateRange9 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange8, which gives the start of quarter 1.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getEndDateForQuarter(1)
}
