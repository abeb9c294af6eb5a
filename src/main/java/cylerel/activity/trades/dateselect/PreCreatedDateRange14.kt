package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for start date of fourth quarter
object PreCreatedDateRange14 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange15, which gives the end of quarter 4.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getStartDateForQuarter(4)
}
