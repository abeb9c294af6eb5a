package cylerel.activity.navmenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cylerel.shared.activity.base.ISingleFragmentActivity
import links.LinksDescriptor
import ssoserver.SsoAction

/**
 * One entry of the navigation menus: its texts and icons, and what a tap does: start the intent,
 * show the root page of fragmentClass, run launchAction, open the link of linksDescriptor, or run
 * the SSO action. An entry built with no arguments is a row whose content the menu builds itself
 * (account selector, summary, log out).
 */
open class MenuItemDataHolder @JvmOverloads constructor(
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
    orderIndex: Int? = null,
    aQaId: String? = null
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
    private val m_aQaId = aQaId

    /** The link the entry opens, if it opens one. */
    val linksDescriptor: LinksDescriptor? = linksDescriptor

    /**
     * The position of the entry's link among its section's links; null for the menu's own
     * entries.
     */
    val id: Int? = orderIndex

    /** The full text of the entry. */
    fun caption(): String? = m_title

    /** The entry's name where space is short: the subtitle when given, else the title. */
    fun shortCaption(): String? = m_subtitle ?: m_title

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

    /** The name test automation finds the entry by. */
    fun aQaId(): String? = m_aQaId

    /**
     * Whether the entry's page or screen is the one the activity shows.
     */
    fun isActivated(activity: Activity): Boolean {
        val page = (activity as? ISingleFragmentActivity)?.fragment
        return if (m_fragmentClass != null && page != null) {
            m_fragmentClass == page.javaClass
        } else {
            m_intent?.component?.className == activity.javaClass.name
        }
    }

    /** Whether the entry is the bottom navigation's current one: its page or screen is shown. */
    fun isBottomActivated(activity: Activity): Boolean = isActivated(activity)

    /** Tells the observer the entry's icon. */
    fun observeIcon(context: Context, observer: Observer<Drawable?>) {
        observer.onChanged(if (m_icon != 0) ContextCompat.getDrawable(context, m_icon) else null)
    }

    /**
     * The badge of an entry: its text, read each time the menu is shown (null for no badge), and
     * the badge's background.
     */
    interface ICounterAccessor {
        fun count(): String?

        fun background(): Drawable? = null
    }

    /**
     * The badge of a new feature, shown until the user has seen the feature's intro.
     */
    abstract class BaseNewFeatureCounterAccessor : ICounterAccessor {
        abstract fun markIntroAsDone()
    }
}
