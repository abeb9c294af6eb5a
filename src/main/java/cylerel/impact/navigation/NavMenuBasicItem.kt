package cylerel.impact.navigation

import cylerel.activity.navmenu.NavMenuGeneralItem
import cylerel.activity.navmenu.NavMenuItem

/**
 * A basic row of the Impact drawer (BASIC_IMPACT, or TWO_FACTOR_IMPACT shown the same way); a tap
 * runs its holder like any other entry.
 */
class NavMenuBasicItem(
    val menuItemBasicHolder: MenuItemBasicHolder,
    type: NavMenuItem.Type = NavMenuItem.Type.BASIC_IMPACT
) : NavMenuGeneralItem(type, menuItemBasicHolder)
