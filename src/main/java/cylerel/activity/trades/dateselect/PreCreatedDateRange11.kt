package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for end date of second quarter
object PreCreatedDateRange11 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange10, which gives the start of quarter 2.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getEndDateForQuarter(2)
}
