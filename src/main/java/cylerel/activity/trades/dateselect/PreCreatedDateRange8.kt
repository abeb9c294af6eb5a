package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for start date of first quarter
object PreCreatedDateRange8 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange9, which gives the end of quarter 1.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getStartDateForQuarter(1)
}
