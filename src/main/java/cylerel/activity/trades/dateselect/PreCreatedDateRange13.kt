package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function for end date of third quarter
object PreCreatedDateRange13 : (() -> Date?) {
    /**
     * Pairs with PreCreatedDateRange12, which gives the start of quarter 3.
     */
    override fun invoke(): Date? =
        DateSelectBottomSheetDialogFragment.getEndDateForQuarter(3)
}
