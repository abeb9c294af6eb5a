package cylerel.activity.navmenu.rest

import cylerel.activity.navmenu.MenuItemDataHolder

/**
 * The Discover entries of the legacy menu, served by REST: null until they are known.
 */
object MenuItemsRestProvider {
    @Volatile
    var value: List<MenuItemDataHolder>? = null
}
