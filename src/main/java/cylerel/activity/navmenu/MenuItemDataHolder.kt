package cylerel.activity.navmenu

import android.content.Intent
import android.graphics.drawable.Drawable
import links.LinksDescriptor
import ssoserver.SsoAction

/**
 * One entry of the navigation menus: its texts and icons, and what a tap does: start the intent,
 * show the root page of fragmentClass, run launchAction, open the link of linksDescriptor, or run
 * the SSO action. An entry built with no arguments is a row whose content the menu builds itself
 * (account selector, summary, log out).
 */
open class MenuItemDataHolder(
    title: String? = null,
    subtitle: String? = null,
    icon: Int = 0,
    intent: Intent? = null,
    fragmentClass: Class<*>? = null,
    feature: String? = null,
    iconSelected: Int = 0,
    launchAction: (() -> Unit)? = null,
    logId: String? = null,
    linksDescriptor: LinksDescriptor? = null,
    ssoAction: SsoAction? = null,
    counterAccessor: ICounterAccessor? = null,
    emphasis: Int = 0,
    filter: String? = null,
    orderIndex: Int = 0
) {
    private val m_title = title
    private val m_subtitle = subtitle
    private val m_icon = icon
    private val m_intent = intent
    private val m_fragmentClass = fragmentClass
    private val m_feature = feature
    private val m_iconSelected = iconSelected
    private val m_launchAction = launchAction
    private val m_logId = logId
    private val m_ssoAction = ssoAction
    private val m_counterAccessor = counterAccessor
    private val m_emphasis = emphasis
    private val m_filter = filter
    private val m_orderIndex = orderIndex

    /** The link the entry opens, if it opens one. */
    val linksDescriptor: LinksDescriptor? = linksDescriptor

    fun caption(): String? = m_title

    fun subtitle(): String? = m_subtitle

    /** The icon's drawable id; 0 for none. */
    fun srcResId(): Int = m_icon

    /** The icon shown while the entry's page is the current one; 0 to keep the normal icon. */
    fun srcSelectedResId(): Int = m_iconSelected

    fun intent(): Intent? = m_intent

    /** The root page the entry shows; null when it starts an activity or runs an action. */
    fun fragmentClass(): Class<*>? = m_fragmentClass

    /** The name the entry is reported under in usage statistics. */
    fun feature(): String? = m_feature

    fun launchAction(): (() -> Unit)? = m_launchAction

    /** The link id the entry's link is requested with. */
    fun logId(): String? = m_logId

    fun ssoAction(): SsoAction? = m_ssoAction

    fun counterAccessor(): ICounterAccessor? = m_counterAccessor

    /** Orders entries of equal rank; a smaller value comes first. */
    fun emphasis(): Int = m_emphasis

    fun filter(): String? = m_filter

    fun orderIndex(): Int = m_orderIndex

    /**
     * The badge of an entry: its text, read each time the menu is shown (null for no badge), and
     * the badge's background.
     */
    interface ICounterAccessor {
        fun count(): String?

        fun background(): Drawable? = null
    }
}
