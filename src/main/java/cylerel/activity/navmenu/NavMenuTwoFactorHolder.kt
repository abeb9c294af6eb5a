/*
 * Expandable menu group whose only child is one two-factor item built from the same holder and
 * context. The inherited child list is bypassed.
 */
package cylerel.activity.navmenu

import android.content.Context

class NavMenuTwoFactorHolder(menuItemTwoFactorHolder: MenuItemTwoFactorHolder, context: Context) : NavMenuGeneralItem(NavMenuItem.Type.EXPANDABLE, menuItemTwoFactorHolder) {

    val twoFactorItem: List<NavMenuTwoFactorItem> = listOf(NavMenuTwoFactorItem(context, menuItemTwoFactorHolder))

    override fun getChildCount(): Int = twoFactorItem.size

    override fun getChildren(): List<*> = twoFactorItem
}
