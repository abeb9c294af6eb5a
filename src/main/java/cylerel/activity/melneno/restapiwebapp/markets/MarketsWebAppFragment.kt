/*
 * Hosts the markets web app and ties it to a configure menu and a one-off tooltip. While the
 * subscription's configure menu is open, back and nav-menu presses close it, and onConfigureMenu
 * shows a close icon and the web-supplied title and hides the parent's account selector. The
 * markets tooltip is tried on every resume and anchored to the three-dot icon. It is repositioned
 * on layout changes while showing, dismissed before three-dot actions and cancelled on pause.
 */
package cylerel.activity.melneno.restapiwebapp.markets

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.connection.util.BaseUtils
import cylerel.activity.base.BaseActivity
import cylerel.activity.base.ITwsToolbarAccessor
import cylerel.activity.melneno.WebAppConfigureMenuModel
import cylerel.activity.melneno.WebappConfigureMenuState
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment
import cylerel.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.configmenu.PageConfigContext
import cylerel.shared.i18n.L
import cylerel.shared.ui.TwsToolbar
import cylerel.shared.ui.tooltip.Tooltip
import cylerel.shared.ui.tooltip.TooltipFactory
import cylerel.shared.ui.tooltip.TooltipType
import cylerel.shared.web.RestWebAppDataHolder
import cylerel.util.UIUtil
import melneno.WebAppType

class MarketsWebAppFragment : RestWebAppFragment<MarketsWebAppSubscription>() {

    /**
     * Holds the tooltip from the last tryShowMarketsPageTooltip call that found an anchor. It is
     * null if none was created.
     */
    private var m_marketsTooltip: Tooltip? = null
    override fun loggerName(): String = "MarketsWebappFragment"

    override fun getTitle(): String {
        val webTitle = subscription().nativeHeaderTitle
        // The web title is used only while the menu is open and the title is non-null, which the
        // !! below relies on. Otherwise the localized MARKETS string is used.
        return if (subscription().configureMenuModel().isOpen && BaseUtils.isNotNull(webTitle)) {
            webTitle!!
        } else {
            L.getString(R.string.MARKETS)
        }
    }

    private fun tooltipAnchor() : View? {
        val activity: Activity? = activity
        // A null activity is logged and yields a null anchor, so callers skip the tooltip work.
        if (activity == null) {
            logger().err("FragmentActivity was null inside ${loggerName()}")
        }
        return activity?.findViewById(R.id.vertical_ellipsis_icon_id)
    }

    override fun webappType(): WebAppType = WebAppType.IServer_AccountSupport_SSO_JSI

    override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, holder: RestWebAppDataHolder): MarketsWebAppSubscription =
        MarketsWebAppSubscription(key, holder)

    override fun supportsAccountChange(): Boolean = true
    override fun webAppHasConfigPage(): Boolean = true

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        retainInstance = true
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        tryShowMarketsPageTooltip()
    }

    override fun onLayoutChanged(
        contentView: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        super.onLayoutChanged(contentView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        m_marketsTooltip?.let {
            // Only a showing tooltip is moved. The content view is cast to FrameLayout for update.
            if (it.state() == Tooltip.State.SHOWING) {
                tooltipAnchor()?.let { anchor ->
                    it.update(contentView as FrameLayout, anchor)
                }
            }
        }
    }

    /**
     * The back press is consumed (true) when it closes the menu. Otherwise it is deferred to the
     * base class.
     */
    override fun onBackPressed(): Boolean = if (subscription().configureMenuModel().isOpen) {
        subscription().configureMenuModel().tryClose()
        true
    } else {
        super.onBackPressed()
    }

    /**
     * Yields null after closing the menu, false at the navigation root, and the base result
     * otherwise.
     */
    override fun onNavMenuClick(view: View?): Boolean? = if (subscription().configureMenuModel().isOpen) {
        subscription().configureMenuModel().tryClose()
        null
    } else if (isNavigationRoot) {
        false
    } else {
        super.onNavMenuClick(view)
    }

    override fun scrollToTopInternal() {
        subscription().sendSimpleActionToWebapp("scroll_to_top")
    }

    override fun onConfigureMenu(configMenuModel: WebAppConfigureMenuModel) {
        val open = configMenuModel.isOpen
        (parentFragment as ContainerForWebAppWithAccountSelector<*>?)
            ?.getOrCreateSubscription()
            ?.setAccountSelectorVisibility(!open)
        val accessor: ITwsToolbarAccessor? = twsToolbarAccessor()
        if (accessor != null) {
            accessor.setTitle(getTitle(), getTitleView())
            // Open menu gives CLOSE, a non-root page gives BACK, and the root gets the default
            // menu opener. For example, a closed menu at the root shows the opener.
            accessor.setNavigationType(
                if (open) {
                    TwsToolbar.NavDefaultDrawable.CLOSE
                } else if (!isNavigationRoot) {
                    TwsToolbar.NavDefaultDrawable.BACK
                } else {
                    TwsToolbar.defaultMenuOpener()
                }
            )
            accessor.refreshToolbar()
        }
        // The base handler runs after the toolbar and selector are updated.
        super.onConfigureMenu(configMenuModel)
    }

    override fun configItemsList(): MutableList<PageConfigContext> {
        val list = mutableListOf<PageConfigContext>()
        // The customize entry is offered only while the menu is closed. Its action opens
        // MARKETS_GENERAL only once a web view exists and the page has loaded, but it dismisses
        // the dialog in every case.
        if (!subscription().configureMenuModel().isOpen) {
            list.add(
                PageConfigContext(
                    R.string.CUSTOMIZE_MARKETS,
                    PageConfigContext.PageConfigType.ACTION, {
                        if (webView() != null && pageLoaded()) {
                            subscription().configureMenuModel().tryOpen(WebappConfigureMenuState.MARKETS_GENERAL)
                        }
                        dismissPageConfigurationDialog()
                    },
                    null,
                    "MarketsSettings",
                    R.drawable.ic_settings
                )
            )
        }
        UIUtil.setupPrivacyModeMenuItem(activity as BaseActivity<*>?, list)
        return list
    }

    private fun tryShowMarketsPageTooltip() {
        val type = TooltipType.MARKETS_PAGE
        // The tooltip is skipped when its type says not to show, when the activity is unavailable,
        // or when the anchor view is missing.
        if (type.shouldBeShown()) {
            val activity: FragmentActivity? = activityIfSafe
            if (activity != null) {
                tooltipAnchor()?.let { anchor ->
                    val tooltip = TooltipFactory.instance().getTooltipByType(activity, type, Gravity.TOP or Gravity.END)
                    if (tooltip != null) {
                        (activity as BaseActivity<*>).showTooltip(tooltip, anchor)
                    }
                    // The result is stored even when null, which drops any earlier tooltip
                    // reference.
                    m_marketsTooltip = tooltip
                }
            }
        }
    }

    override fun beforeThreeDotMenuAction() {
        super.beforeThreeDotMenuAction()
        m_marketsTooltip?.let {
            // Dismissal happens only while resumed. After a pause, onPauseGuarded has already
            // cancelled it.
            if (isResumed) it.dismiss()
        }
    }

    override fun onPauseGuarded() {
        super.onPauseGuarded()
        // Cancelling on pause means the next resume may create and show a new tooltip if its type
        // still allows it.
        m_marketsTooltip?.cancel()
    }

}
