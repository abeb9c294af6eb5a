package cylerel.impact.navigation

import account.AccountAnnotateData
import cylerel.activity.navmenu.NavMenuItem

/**
 * The account summary row of the Impact drawer: net liquidation, invested, cash, cash on hold and
 * buying power, each as the text to show (null: not known yet) and, where the row needs the
 * number, as a value (NaN: not known).
 */
class ImpactNavigationAccountSummaryItem(override val type: NavMenuItem.Type = NavMenuItem.Type.IMPACT_ACCOUNT_SUMMARY) :
    NavMenuItem {

    /** When the values were last updated, as shown under them. */
    var timestamp: String? = null

    var netLiquidationText: String? = null
    var netLiquidationValue: Double = Double.NaN

    var investedText: String? = null
    var investedValue: Double = Double.NaN

    var cashText: String? = null
    var cashValue: Double = Double.NaN

    var cashOnHoldText: String? = null

    /** The annotation of the cash on hold value; null for none. */
    var accountAnnotateData: AccountAnnotateData? = null

    var buyingPowerText: String? = null

    /**
     * A leaf item: no child list and a child count of zero.
     */
    override fun getChildren(): List<*>? = null

    override fun getChildCount(): Int = 0
}
