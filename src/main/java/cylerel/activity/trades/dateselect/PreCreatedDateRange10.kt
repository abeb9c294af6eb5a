package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for start date of second quarter
object PreCreatedDateRange10 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange11, which gives the end of quarter 2.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getStartDateForQuarter(2)
}
