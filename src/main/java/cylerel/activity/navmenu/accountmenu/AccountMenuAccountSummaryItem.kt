/*
 * Holds the account summary values for a nav menu item, refreshed from a Partition's allocation
 * data; it is a leaf item with no children. update copies every value and sets the close flag to
 * false, while close only sets it to true, so the flag reflects whichever of the two ran last.
 */
package cylerel.activity.navmenu.accountmenu

import account.AccountAnnotateData
import cylerel.activity.navmenu.NavMenuItem
import portfolio.Partition

class AccountMenuAccountSummaryItem(override val type: NavMenuItem.Type = NavMenuItem.Type.ACCOUNT_SUMMARY) :
    NavMenuItem {

    /**
     * Keyed annotation data. The three accessors below read fixed keys and return null when this
     * map is unset or the key is absent.
     */
    var accountAnnotateData: Map<String, AccountAnnotateData>? = null
    var dailyPnl: String? = null

    var netLiquidation: String? = null
    var buyingPower: String? = null
    var cash: String? = null
    var fundsOnHoldValue: String? = null

    /**
     * Stays null until update or close first runs.
     */
    var shouldBeClosed: Boolean? = null

    fun update(partition: Partition) {
        val data = partition.partitionAllocation()
        this.netLiquidation = data.unformattedNetLiq()
        this.buyingPower = data.unformattedBuyingPower()
        this.cash = data.unformattedCash()
        this.dailyPnl = data.unformattedDailyPnl()
        this.fundsOnHoldValue = data.fundsOnHold()
        this.accountAnnotateData = data.annotateFieldData()
        this.shouldBeClosed = false
    }

    fun netLiqAnnotateData(): AccountAnnotateData? {
        return accountAnnotateData?.get("nl")
    }

    fun cashAnnotateData(): AccountAnnotateData? {
        return accountAnnotateData?.get("TotalCashValue")
    }

    fun fundsOnHoldAnnotateData(): AccountAnnotateData? {
        return accountAnnotateData?.get("foh")
    }

    fun close() {
        this.shouldBeClosed = true
    }

    override fun getChildren(): MutableList<NavMenuItem?>? {
        return null
    }

    override fun getChildCount(): Int {
        return 0
    }
}
