package cylerel.activity.navmenu

import android.app.Activity
import android.content.Context

/**
 * Builds the entries of a navigation menu by key and keeps the last build, so that menu rows and
 * other screens look entries up without building them again.
 */
abstract class BaseMenuItemsProvider {

    private var m_menuItems: Map<String, MenuItemDataHolder>? = null

    abstract fun buildMenuItems(context: Context): Map<String, MenuItemDataHolder>

    /**
     * The entries by key: built again when rebuild is true or when there are none yet. Without an
     * activity the last build is returned (empty if there is none).
     */
    @Synchronized
    fun getMenuItems(activity: Activity?, rebuild: Boolean): Map<String, MenuItemDataHolder> {
        val items = m_menuItems
        if (activity != null && (rebuild || items == null)) {
            val built = buildMenuItems(activity)
            m_menuItems = built
            return built
        }
        return items ?: emptyMap()
    }
}
