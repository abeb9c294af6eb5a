package cylerel.activity.navmenu

import android.content.Context
import android.content.res.ColorStateList

/**
 * The row of a two-factor entry: icon, text and buttons from its holder, and the page that the
 * text's link opens (createContentUrl).
 */
abstract class BaseNavMenuTwoFactorItem(context: Context, val menuItemTwoFactorHolder: MenuItemTwoFactorHolder) : NavMenuItem {
    override val type: NavMenuItem.Type = NavMenuItem.Type.TWO_FACTOR_TWS

    val contentUrl: String? by lazy { createContentUrl() }
    val iconResId: Int = menuItemTwoFactorHolder.srcResId()
    val iconTint: ColorStateList? = null
    val contentText: CharSequence? = menuItemTwoFactorHolder.contentText
    val primaryBtnText: Int = menuItemTwoFactorHolder.primaryBtnText
    val secondaryBtnText: Int = menuItemTwoFactorHolder.secondaryBtnText

    abstract fun createContentUrl(): String?

    override fun getChildren(): List<*>? = null

    override fun getChildCount(): Int = 0
}
