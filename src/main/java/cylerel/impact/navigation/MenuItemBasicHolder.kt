package cylerel.impact.navigation

import android.content.Intent
import cylerel.activity.navmenu.MenuItemDataHolder
import ssoserver.SsoAction

/**
 * An entry of the Impact drawer shown as a basic row: icon, caption and a details line (none when
 * null); a tap opens its intent or root page, or runs its action or SSO action.
 */
open class MenuItemBasicHolder(
    title: String?, icon: Int, val details: String? = null, intent: Intent? = null, fragmentClass: Class<*>? = null,
    launchAction: (() -> Unit)? = null, ssoAction: SsoAction? = null
) : MenuItemDataHolder(title, icon = icon, intent = intent, fragmentClass = fragmentClass, launchAction = launchAction, ssoAction = ssoAction)
