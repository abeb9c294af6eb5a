package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for start date of third quarter
object PreCreatedDateRange12 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange13, which gives the end of quarter 3.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getStartDateForQuarter(3)
}
