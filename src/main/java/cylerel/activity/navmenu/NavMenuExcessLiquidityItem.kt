package cylerel.activity.navmenu

import account.AccountAnnotateData

/**
 * Navigation menu item showing the excess liquidity, backed by the account annotate data.
 */

class NavMenuExcessLiquidityItem(val annotateData: AccountAnnotateData) : NavMenuItem {
    override val type: NavMenuItem.Type = NavMenuItem.Type.EXCESS_LIQUIDITY
    /**
     * This is a leaf item, and each call returns a new empty list.
     */
    override fun getChildren() = mutableListOf<Any>()
    override fun getChildCount() = 0
}
