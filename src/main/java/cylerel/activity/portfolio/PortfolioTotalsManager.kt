package cylerel.activity.portfolio

/**
 * Keeps what is known of the portfolio totals ribbon (the dynamic metrics): whether it is shown.
 * Java reads it as PortfolioTotalsManager.INSTANCE.isVisible().
 */
object PortfolioTotalsManager {

    /** Whether the totals ribbon is shown; null until the totals have been received. */
    @Volatile
    var isVisible: Boolean? = null
}
