/*
 * Builds a bottom navigation bar from a fixed, ordered list of item keys, keeping only the keys
 * that ImpactMenuItemProvider returns for the activity. Each kept holder's index in m_navMenuItems
 * doubles as its menu item id, and the click listener depends on that. refreshMenuItems rebuilds
 * the menu when the set of provided keys changes, selects the activated item, and then reattaches
 * the listener.
 */
package cylerel.impact.navigation

import android.view.Menu
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import cylerel.activity.navmenu.MenuItemDataHolder
import cylerel.activity.navmenu.NavigationBase
import cylerel.app.R

import utils.TwsLocalBroadcastObserver

class ImpactBottomNavigationMenuAdapter(contentView: View, context: AppCompatActivity) : NavigationBase(context, true) {

    /**
     * This order sets the tab order and therefore the index-based ids of the kept items.
     */
    private val m_menuItemIds = arrayOf(
        "IMPACT_MENU_ITEM_HOME",
        "IMPACT_MENU_ITEM_PORTFOLIO",
        "IMPACT_MENU_ITEM_WATCHLIST",
        "IMPACT_MENU_ITEM_EXPLORE",
        "IMPACT_MENU_ITEM_OPEN_ACCOUNT"
    )

    private val m_navMenuItems: MutableList<MenuItemDataHolder> = mutableListOf()
    /* ids of the menu items currently shown in the bottom navigation */
    private val m_visibleMenuItemIds: MutableList<String> = mutableListOf()
    private val m_navMenuView: BottomNavigationView
    private val m_navigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener

    init {
        // The layout passed in must contain the bottomNavigation view, or construction fails.
        m_navMenuView = contentView.findViewById(R.id.bottomNavigation) ?: throw IllegalStateException(
            "Bottom nav menu view was not found"
        )
        createMenuItems()
        m_navigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
            val menuItemId = item.itemId
            // Tapping the current tab opens nothing and only broadcasts the scroll-up action.
            if (m_navMenuView.selectedItemId == item.itemId) {
                // if tapped on the same menu item - will just scroll content up
                TwsLocalBroadcastObserver.sendBroadcastForAction("cylerel.SCROLL_UP_ACTION")
            } else if (m_navMenuItems.size > menuItemId && m_navMenuItems[item.itemId].fragmentClass() != null) {
                onItemClick(m_navMenuItems[item.itemId])
            }
            // Returning false keeps the view from moving the selection itself, so the highlighted
            // tab changes only when refreshMenuItems sets selectedItemId.
            false
        }
        // Calling refresh here attaches the listener for the first time and marks the starting
        // tab.
        refreshMenuItems()
    }

    fun createMenuItems() {
        m_navMenuItems.clear()
        m_visibleMenuItemIds.clear()
        m_navMenuView.menu.clear()

        val providedMenuItems = ImpactMenuItemProvider.getMenuItems(m_activity)

        // For example, if the provider has no WATCHLIST entry, the list becomes HOME, PORTFOLIO,
        // EXPLORE, OPEN_ACCOUNT with ids 0 to 3, and m_visibleMenuItemIds records those same four
        // keys.
        m_navMenuItems.addAll(m_menuItemIds
                .mapNotNull {
                    providedMenuItems[it]?.also { _ ->
                        m_visibleMenuItemIds.add(it)
                    }
                }
        )

        m_navMenuItems.forEachIndexed { index, holder ->
            val menuItem = m_navMenuView.menu
                .add(Menu.NONE, index, Menu.NONE, holder.shortCaption())
            holder.srcResId()?.let {
                menuItem.setIcon(it)
            }
        }
    }

    override fun refreshMenuItems() {
        // first detach current listener
        m_navMenuView.setOnNavigationItemSelectedListener(null)

        val providedMenuItems = ImpactMenuItemProvider.getMenuItems(m_activity)

        // if any menu item is added, removed or changed, then recreate all items list
        for (menId in m_menuItemIds) {
            // Only the presence of each key is compared, so a holder whose contents change under
            // the same key does not trigger a rebuild.
            val menuItemAdded = providedMenuItems[menId] != null && !m_visibleMenuItemIds.contains(menId)
            val menuItemRemoved = providedMenuItems[menId] == null && m_visibleMenuItemIds.contains(menId)

            if (menuItemAdded || menuItemRemoved) {
                createMenuItems()
                break
            }
        }
        // update activated item
        m_navMenuItems.forEachIndexed { index, dataHolder ->
            val isActivated = dataHolder.isBottomActivated(m_activity)
            if (isActivated) {
                // Setting selectedItemId normally fires the selection listener, which is why it
                // was detached above. If several holders report activated, the last one wins.
                m_navMenuView.selectedItemId = index
            }
        }

        // attach listener
        m_navMenuView.setOnNavigationItemSelectedListener(m_navigationItemSelectedListener)

        // This runs after every refresh because createMenuItems recreates the item views.
        disableTooltips()
    }

    fun disableTooltips() {
        val menu = m_navMenuView.menu
        // disable long click tooltip to each menu item
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            val view = m_navMenuView.findViewById<View>(menuItem.itemId)
            // Returning true consumes the long press, so no tooltip is shown.
            view?.setOnLongClickListener { true }
        }
    }
}
