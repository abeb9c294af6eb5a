package cylerel.activity.navmenu

import android.content.Context

import cylerel.activity.navmenu.accountmenu.AccountMenuItemProvider

/**
 * Entries of the legacy navigation menu (Config.showLegacyMenu()): the pages that the account
 * menu builds too (Homepage, Portfolio, Quotes, Orders & Trades, Settings), under the keys that
 * TwsNavigationDrawer lists; each opens its page. It has no link icons and no IB Key entry.
 */
object MenuItemsProvider : BaseMenuItemsProvider() {

    /** The legacy menu's key of each entry, and the account menu's key of the same page. */
    private val LEGACY_KEYS = linkedMapOf(
            "HOMEPAGE" to "HOMEPAGE",
            "POTFOLIO_POSITIONS" to "PORTFOLIO",
            "QUOTES" to "QUOTES",
            "ORDERS_TRADES" to "ORDERS_TRADES",
            "CONFIG" to "CONFIG")

    override fun buildMenuItems(context: Context): Map<String, MenuItemDataHolder> {
        val pages = AccountMenuItemProvider.buildMenuItems(context)
        val items = LinkedHashMap<String, MenuItemDataHolder>()
        for ((legacyKey, key) in LEGACY_KEYS) {
            pages[key]?.let { items[legacyKey] = it }
        }
        return items
    }

    /** Whether the Transfer & Pay section holds the IB Key entry. */
    fun hasIbKeyItemInTransferPay(): Boolean = false

    /** The icon drawable of a link entry by the link's id; 0 for none. */
    fun matchLinkItemToIcon(linkItem: String?): Int = 0
}
