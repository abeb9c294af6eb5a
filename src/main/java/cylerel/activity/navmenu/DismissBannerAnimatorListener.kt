/*
 * Does its work after the animation ends. It refreshes the drawer's menu items and redraws the
 * banner's row, then may open the What's New link. When reverting, it also switches to the legacy
 * menu, starts a feedback form once, and recreates the activity.
 */
package cylerel.activity.navmenu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import control.AllowedFeatures

import cylerel.activity.base.BaseActivity
import cylerel.shared.persistent.Config
import cylerel.util.UIUtil

import links.LinksDescriptor

import utils.SharedUtils

class DismissBannerAnimatorListener(
    val adapter: NavMenuItemsAdapter,
    private val bannerItem: NavMenuItem,
    private val revertToLegacy: Boolean,
    private val openLearnMore: Boolean = false
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        adapter.m_navDrawer.refreshMenuItems()
        adapter.notifyItemChanged(adapter.getPosition(bannerItem))
        if (openLearnMore) { // Learn More: the What's New page
            SharedUtils.openLink(LinksDescriptor.WHATS_NEW)
        }
        if (revertToLegacy) { //revert user to the previous menu interface
            UIUtil.switchToLegacyMenu(true)
            // Feedback needs the feature to be allowed and the one-time flag unset; a host that is
            // not a BaseActivity skips the form and leaves the flag unset.
            if (AllowedFeatures.allowFeedback() && !Config.legacyNavMenuFeedbackShown()) {
                if (adapter.m_activity is BaseActivity<*>) {
                    adapter.m_activity.getOrCreateFeedbackLogic()
                        .startFeedbackForm("RevertLegacyNav")
                    Config.legacyNavMenuFeedbackShown(true)
                }
            }
            // Runs on every revert, whether or not the feedback form was started.
            adapter.m_activity.recreate()
        }
    }
}
