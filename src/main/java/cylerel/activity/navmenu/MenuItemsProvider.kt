package cylerel.activity.navmenu

import android.content.Context

/**
 * Entries of the legacy navigation menu (Config.showLegacyMenu()). The legacy menu comes with the
 * navigation drawer; until then it has no entries, no link icons and no IB Key entry.
 */
object MenuItemsProvider : BaseMenuItemsProvider() {

    override fun buildMenuItems(context: Context): Map<String, MenuItemDataHolder> = emptyMap()

    /** Whether the Transfer & Pay section holds the IB Key entry. */
    fun hasIbKeyItemInTransferPay(): Boolean = false

    /** The icon drawable of a link entry by the link's id; 0 for none. */
    fun matchLinkItemToIcon(linkItem: String?): Int = 0
}
