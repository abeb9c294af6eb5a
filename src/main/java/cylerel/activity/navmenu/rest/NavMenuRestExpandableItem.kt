package cylerel.activity.navmenu.rest

import android.app.Activity
import cylerel.activity.navmenu.MenuItemDataHolder
import cylerel.activity.navmenu.NavMenuGeneralItem
import cylerel.activity.navmenu.NavMenuItem
import cylerel.activity.navmenu.NavigationDrawer

/**
 * The Discover section of the legacy drawer: it expands to a grid of the REST entries
 * (MenuItemsRestProvider).
 */
class NavMenuRestExpandableItem(activity: Activity, drawer: NavigationDrawer, titleResId: Int) :
    NavMenuGeneralItem(NavMenuItem.Type.EXPANDABLE, MenuItemDataHolder(activity.getString(titleResId))) {

    private val m_grid = object : NavMenuGeneralItem(NavMenuItem.Type.EXPANDED, null) {
        override fun expandChildren(): MutableList<MenuItemDataHolder> = MenuItemsRestProvider.value.orEmpty().toMutableList()
    }

    init {
        m_childrenItems.add(m_grid)
    }

    /** The drawer dropped the section; it holds nothing to release. */
    fun onDestroy() {
    }
}
