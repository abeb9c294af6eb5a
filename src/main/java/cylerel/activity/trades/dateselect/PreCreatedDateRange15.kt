package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for end date of fourth quarter
object PreCreatedDateRange15 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange14, which gives the start of quarter 4.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getEndDateForQuarter(4)
}
