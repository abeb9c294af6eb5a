package cylerel.activity.navmenu

import android.content.Context

import cylerel.activity.navmenu.accountmenu.AccountMenuItemProvider
import cylerel.shared.persistent.Config

/**
 * Provides the legacy menu when it is enabled in config, otherwise the account menu.
 * @see MenuItemsProvider
 * @see AccountMenuItemProvider
 */
object TwsMenuItemProvider : BaseMenuItemsProvider() {

    /**
     * Config is read on every build, so changing the legacy setting applies on the next rebuild.
     */
    override fun buildMenuItems(context: Context): Map<String, MenuItemDataHolder> =
        if (Config.showLegacyMenu())
            MenuItemsProvider.buildMenuItems(context)
        else
            AccountMenuItemProvider.buildMenuItems(context)

    /**
     * These always delegate to the legacy provider, whichever menu is active.
     */
    fun hasIbKeyItemInTransferPay() = MenuItemsProvider.hasIbKeyItemInTransferPay()

    fun matchLinkItemToIcon(linkItem: String?) =
        MenuItemsProvider.matchLinkItemToIcon(linkItem)
}
