/*
 * Two-factor menu item that supplies a fixed, hard-coded content URL to its base class's
 * createContentUrl hook.
 */
package cylerel.activity.navmenu

import android.content.Context

class NavMenuTwoFactorItem(context: Context, menuItemTwoFactorHolder: MenuItemTwoFactorHolder) : BaseNavMenuTwoFactorItem(context, menuItemTwoFactorHolder) {
    override fun createContentUrl(): String {
        return "https://knowledge.example/node/3237"
    }
}
