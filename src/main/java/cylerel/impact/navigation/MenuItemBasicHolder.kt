package cylerel.impact.navigation

import cylerel.activity.navmenu.MenuItemDataHolder

/**
 * An entry of the Impact drawer shown as a basic row: icon, caption and a details line (none when
 * null).
 */
open class MenuItemBasicHolder(title: String?, icon: Int, val details: String? = null) : MenuItemDataHolder(title, icon = icon)
