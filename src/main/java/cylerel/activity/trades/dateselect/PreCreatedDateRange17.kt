package cylerel.activity.trades.dateselect

import java.util.Date

// Lambda function that supplies no date
object PreCreatedDateRange17 : (() -> Date?) {
    /**
     * Always null, like PreCreatedDateRange16, so callers must handle a missing date.
     */
    override fun invoke(): Date? =
        null
}
