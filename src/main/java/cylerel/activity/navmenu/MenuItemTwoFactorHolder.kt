package cylerel.activity.navmenu

import android.app.Activity

/**
 * The two-factor entry of the legacy menu: its text, its one or two buttons (string ids, 0 for
 * none) and what each button does.
 */
open class MenuItemTwoFactorHolder(
    title: String?,
    icon: Int,
    val contentText: CharSequence?,
    val primaryBtnText: Int,
    val secondaryBtnText: Int,
    val primaryAction: Action?,
    val secondaryAction: Action?
) : MenuItemDataHolder(title, icon = icon) {

    /** What a button of the entry does. */
    fun interface Action {
        fun run(activity: Activity)
    }
}
