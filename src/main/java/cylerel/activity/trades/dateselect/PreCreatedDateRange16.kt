package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function that supplies no date
object PreCreatedDateRange16 : (() -> Date?) {
    /**
     * Always null, so callers of this range must handle a missing date.
     */
    override fun invoke(): Date? =
        null
}
