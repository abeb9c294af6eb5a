/*
 * Feeds a navigation drawer's RecyclerView. getItemViewType turns each NavMenuItem's Type value
 * into a view type, and onCreateViewHolder maps that value to one of the inner holders. Each
 * holder reads its menu item on bind and sends taps either to m_itemSelectedListener or to the
 * NavigationDrawer's onItemClick. Holders share the adapter's layout inflater, activity, section
 * link helpers, lazily made BitmapFragment and one hotkey click counter. Some holders add
 * themselves to the adapter's drawer-state, drawer-closed and pause collections, so the owner must
 * call onDrawerStateChanged, onDrawerClosed and onPause for them to refresh or release their
 * resources. setItemSelectedListener should be called before the user can tap, because every call
 * on that listener is skipped while it is null.
 */
package cylerel.activity.navmenu

import account.Account
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.animation.addListener
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.connection.util.BaseUtils
import control.AllowedFeatures
import control.Control
import control.LinksCache
import cylerel.activity.account.AccountActivity
import cylerel.activity.account.AccountFragment
import cylerel.activity.base.ActivityStackCollapser
import cylerel.activity.base.BaseActivity
import cylerel.activity.base.PrivateHotKeyManager
import cylerel.activity.ibkey.debitcard.BitmapFragment
import cylerel.activity.ibkey.debitcard.IbKeyCardAdapter
import cylerel.activity.main.IAwayNavigationActivity
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment
import cylerel.activity.melneno.restapiwebapp.ads.AdsFragment
import cylerel.activity.navmenu.accountmenu.AccountMenuAccountSummaryItem
import cylerel.app.Client
import cylerel.app.R
import cylerel.impact.navigation.HSBCDepositDialogFragment
import cylerel.impact.navigation.ImpactNavigationAccountSummaryItem
import cylerel.impact.navigation.NavMenuBasicItem
import cylerel.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import cylerel.shared.account.oe2.Oe2AccountSpinnerHolder
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.activity.links.ILinksListProvider
import cylerel.shared.app.HSBCFeatureManager
import cylerel.shared.fyi.TwsNotificationButton
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.Config
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.uar.UARDataManager
import cylerel.shared.uar.UserAccessRight
import cylerel.shared.ui.AccountAnnotateFieldUtil
import cylerel.shared.ui.CheckableImageView
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.ui.component.AccountChooserAdapter
import cylerel.shared.ui.component.LinkTextView
import cylerel.shared.ui.component.PrivacyModeTextView
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.LinksUtils
import cylerel.util.UIUtil
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import lang.CL
import links.LinkType
import links.LinksDescriptor
import utils.S
import utils.TimedCounter
import utils.allowWhatsNew

/**
 * Keeps the activity and drawer that every inner holder reaches through the outer instance. The
 * constructor argument `true` goes straight to ExpandableAdapter.
 */
open class NavMenuItemsAdapter(
    activity: BaseActivity<*>,
    navDrawer: NavigationDrawer
) : ExpandableAdapter(true) {

    companion object

    /**
     * Binds nothing: the inflated spacing layout is all this row contributes.
     */
    @Suppress("ViewHolder")
    inner class SpacingViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.nav_menu_item_spacing, parent, false),
        this@NavMenuItemsAdapter
    ) {
        override fun onBindViewHolder(item: NavMenuItem) {
        }
    }

    /**
     * A plain divider row that also takes part in the private hotkey gesture.
     */
    inner class DividerViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.divider_with_vertical_spacing, parent, false),
        this@NavMenuItemsAdapter
    ) {
        override fun onBindViewHolder(item: NavMenuItem) {
            // Dividers feed the same TimedCounter as the header logo, the account selector opener
            // and the logout row's hotkey button, so taps on any of them add up toward the same
            // count.
            itemView.setOnClickListener(m_hotkeyListener)
        }
    }

    /**
     * Implemented by holders that must refresh when the owner reports a drawer state change, such
     * as the account and logout rows.
     */
    interface OnDrawerStateChangedListener {
        fun onDrawerStateChanged()
    }

    /**
     * Implemented by holders that must release work when the drawer closes;
     * AccountSelectorViewHolder pauses its account chooser.
     */
    interface OnDrawerClosedListener {
        fun onDrawerClosed()
    }

    /**
     * Receives the taps that the adapter does not send to the NavigationDrawer itself: child
     * items, two-factor actions, the total value info icon and URLs.
     */
    interface OnItemSelectedListener {
        fun onChildItemClick(item: Any?)
        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action)
        fun onTotalValueInfoIconClick()
        fun openUrl(url: String)
    }

    /**
     * The same binding as NavMenuItemBasicViewHolder; only the layout that onCreateViewHolder
     * passes in differs.
     */
    inner class NavMenuItemFriendRefViewHolder(i: Int, parent: ViewGroup) : NavMenuItemBasicViewHolder(i, parent)

    /**
     * A static row; its layout carries all of its content and it binds nothing.
     */
    inner class CompleteApplicationViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
            m_layoutInflater.inflate(R.layout.nav_menu_item_complete_application, parent, false),
            this@NavMenuItemsAdapter
    ) {
        override fun onBindViewHolder(item: NavMenuItem) {
        }
    }

    /**
     * A nested, not inner, class, so it cannot reach the adapter's fields and is handed the
     * inflater and the shared BitmapFragment explicitly.
     */
    class DebitCardViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: SelectableAdapter,
        bitmapFragment: BitmapFragment,
    ) : IbKeyCardAdapter.ViewHolder(inflater, parent, adapter, bitmapFragment)

    /**
     * Stays null until setItemSelectedListener runs. Every use goes through a null check, so taps
     * that arrive before then are dropped without an error.
     */
    var m_itemSelectedListener: OnItemSelectedListener? = null
    /**
     * Must be assigned before any view holder is created, because every holder inflates its layout
     * from it in the constructor.
     * Holders use this only when they are built, which is after adapter construction, so its
     * position below the inner classes is harmless.
     */
    val m_layoutInflater: LayoutInflater
    /**
     * The hosting activity; holders use it for resources, fragment managers, privacy mode and as
     * the lifecycle owner of fragment results.
     */
    val m_activity: BaseActivity<*>
    val m_navDrawer: NavigationDrawer

    /**
     * Public read access to m_activity under a shorter name; some holder code reads `activity`
     * instead of the field.
     */
    val activity: BaseActivity<*>
        get() = m_activity

    /**
     * Built on first access, which happens when the first DEBIT_CARD holder is created. NONE means
     * no locking, so it must only be read on the UI thread, where RecyclerView creates holders.
     */
    val m_bitmapFragment: BitmapFragment by lazy(LazyThreadSafetyMode.NONE) { crateBitmapFragment() }

    /**
     * Entries are notified and then removed all at once in onPause, so holders that need later
     * pause calls must add themselves again, which AccountSelectorViewHolder and WebAppViewHolder
     * both do.
     */
    val m_onPauseListeners = ArrayList<OnPauseListener?>()
    /**
     * One shared listener with one counter: every view that uses it adds to the same count, and
     * the dialog opens once enough taps arrive within the time window.
     */
    val m_hotkeyListener: View.OnClickListener

    /**
     * Shows a quick-action slot and routes its tap through onSetupItemClick to the drawer. A null
     * icon or caption leaves the slot's previous image or text in place, which matters when the
     * view was bound earlier for another item.
     */
    fun setupItem2(group: ViewGroup, view: ImageView, view1: TextView, holder: MenuItemDataHolder) {
        group.visibility = View.VISIBLE
        // The click handler keeps its own reference to holder, so a later bind with another data
        // holder must set this listener again.
        group.setOnClickListener { v: View -> onSetupItemClick(this, holder, v) }
        // srcResId() is converted with toInt() before use, because setImageResource takes an Int.
        holder.srcResId()?.let { view.setImageResource(it.toInt()) }

        // obtain caption for the item
        holder.caption()?.let { view1.text = it }
    }

    /**
     * One link helper for each expandable section. They live on the adapter, not on the holder, so
     * every ExpandedIServerViewHolder built for the same section type gets the same helper
     * instance.
     */
    var m_tradeListHelper: TradeListMenuExpandableHelper
    var m_accountListHelper: AccountListMenuExpandableHelper
    var m_transfersListHelper: TransferListMenuExpandableHelper
    var m_researchListHelper: MenuExpandableLinksHelper
    var m_helpListHelper: HelpListMenuExpandableHelper
    /**
     * An ArrayList, so a holder that is added twice is notified twice. HeaderViewHolder checks
     * contains() before adding; the other holders add themselves once, from their init blocks.
     */
    var m_drawerStateChangedListeners: MutableList<OnDrawerStateChangedListener>
    /**
     * A LinkedHashSet: adding the same holder again has no effect, and listeners are called in the
     * order they first registered.
     */
    var m_drawerClosedListeners: MutableSet<OnDrawerClosedListener>

    /**
     * Everything the holders read during construction is assigned here, and the adapter is built
     * before RecyclerView asks for any holder.
     */
    init {
        m_layoutInflater = LayoutInflater.from(activity)
        m_activity = activity
        m_navDrawer = navDrawer
        m_hotkeyListener = object : View.OnClickListener {
            // opens the private hotkey dialog after 5 clicks within 2 seconds
            val m_fifthClickCounter = TimedCounter(
                5,
                {
                    // The flag is static on BaseUIUtil. Once a dialog attempt has failed, later
                    // taps skip it for the rest of the process, and AccountSelectorViewHolder
                    // hides its hotkey opener.
                    if (!BaseUIUtil.s_isPrivateHotKeyManagerInaccessible) {
                        // Any exception from showHotkeyDialog is caught and logged and sets the
                        // flag, so the gesture never breaks the click that triggered it.
                        try {
                            PrivateHotKeyManager.showHotkeyDialog(m_activity)
                        } catch (e: Exception) {
                            BaseUIUtil.s_isPrivateHotKeyManagerInaccessible = true
                            S.err("PrivateHotKeyManager access error: $e", e)
                        }
                    }
                },
                2000L
            )

            // Each tap only adds to the counter; the TimedCounter decides when its callback fires.
            override fun onClick(v: View) {
                m_fifthClickCounter.increment()
                S.debug("header right icon click. m_count=" + m_fifthClickCounter.counter())
            }
        }
        m_tradeListHelper = TradeListMenuExpandableHelper()
        m_accountListHelper = AccountListMenuExpandableHelper()
        m_transfersListHelper = TransferListMenuExpandableHelper(true)
        m_researchListHelper = MenuExpandableLinksHelper()
        m_helpListHelper = HelpListMenuExpandableHelper()
        m_drawerStateChangedListeners = ArrayList()
        m_drawerClosedListeners = LinkedHashSet<OnDrawerClosedListener>()
    }

    /**
     * Looks the BitmapFragment up by tag first, so an instance retained through an activity
     * recreation is reused instead of duplicated. A new one is added without a view, marked
     * retainInstance so it survives configuration changes, and committed with commitNow so it is
     * attached before the caller hands it to a holder.
     */
    fun crateBitmapFragment(): BitmapFragment {
        val fm = m_activity.supportFragmentManager
        var fragment: BitmapFragment? =
                fm.findFragmentByTag("cylerel.activity.navmenu.NavMenuItemsAdapter.bitmap") as BitmapFragment?
        if (fragment == null) {
            fragment = BitmapFragment()
            fragment.retainInstance = true
            fm.beginTransaction().add(fragment, "cylerel.activity.navmenu.NavMenuItemsAdapter.bitmap").commitNow()
        }

        return fragment
    }

    /**
     * `i` is the value that getItemViewType returned, which is a NavMenuItem.Type value. Branches
     * are tested from the top down, and a value with no branch throws IllegalArgumentException
     * instead of returning a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MultiViewTypeAdapter.ViewHolder<*> {
        var holder: MultiViewTypeAdapter.ViewHolder<*> = when {
            i == NavMenuItem.Type.HEADER.value -> {
                HeaderViewHolder(parent)
            }

            i == NavMenuItem.Type.FOOTER.value -> {
                FooterViewHolder(parent)
            }

            i == NavMenuItem.Type.BASIC_TWS.value -> {
                NavMenuItemBasicViewHolder(R.layout.nav_menu_item_basic, parent)
            }

            i == NavMenuItem.Type.TOP_ACTIONS.value -> {
                TopActionsViewHolder(parent)
            }

            i == NavMenuItem.Type.EXPANDABLE.value -> {
                ExpandableViewHolder(parent)
            }

            i == NavMenuItem.Type.EXPANDED.value -> {
                ExpandedViewHolder(parent)
            }

            // The expanded-section branches each pass a one-extra Intent to
            // ExpandedIServerViewHolder, whose init hands intent.extras to the section helper. The
            // value under "cylerel.activity.links.linksType" picks the link type that the helper
            // works with.
            i == NavMenuItem.Type.EXPANDED_TRADE.value -> {
                val tradeIntent = Intent()
                tradeIntent.putExtra("cylerel.activity.links.linksType", "trade")
                ExpandedIServerViewHolder(parent, tradeIntent, m_tradeListHelper)
            }

            i == NavMenuItem.Type.EXPANDED_ACCOUNT.value -> {
                val accountIntent = Intent()
                // For example, a build where AllowedFeatures.cnBuild() is true stores
                // "ACCOUNT_CHINESE"; any other build stores "ACCOUNT_NEW".
                val linkType =
                        if (AllowedFeatures.cnBuild()) "ACCOUNT_CHINESE" else "ACCOUNT_NEW"
                accountIntent.putExtra("cylerel.activity.links.linksType", linkType)
                ExpandedIServerViewHolder(parent, accountIntent, m_accountListHelper)
            }

            i == NavMenuItem.Type.EXPANDED_TRANSFERS.value -> {
                val transfersIntent = Intent()
                transfersIntent.putExtra("cylerel.activity.links.linksType", "TRANSFERS")
                ExpandedIServerViewHolder(parent, transfersIntent, m_transfersListHelper)
            }

            i == NavMenuItem.Type.EXPANDED_RESEARCH.value -> {
                val researchIntent = Intent()
                researchIntent.putExtra("cylerel.activity.links.linksType", "RESEARCH")
                ExpandedIServerViewHolder(parent, researchIntent, m_researchListHelper)
            }

            i == NavMenuItem.Type.EXPANDED_HELP.value -> {
                val helpIntent = Intent()
                // White-labeled builds use the "private_label" link type; the rest use
                // LinkType.ABOUT_NEW's link type string.
                val linkType: String =
                        if (Control.whiteLabeled()) "private_label" else LinkType.ABOUT_NEW.linkType()
                helpIntent.putExtra("cylerel.activity.links.linksType", linkType)
                ExpandedIServerViewHolder(parent, helpIntent, m_helpListHelper)
            }

            i == NavMenuItem.Type.SPACING.value -> {
                SpacingViewHolder(parent)
            }

            // The first DEBIT_CARD holder triggers the lazy m_bitmapFragment, which may add a
            // fragment to the activity at this point.
            i == NavMenuItem.Type.DEBIT_CARD.value -> {
                DebitCardViewHolder(
                    m_layoutInflater,
                    parent,
                    this,
                    m_bitmapFragment
                )
            }

            i == NavMenuItem.Type.TWO_FACTOR_TWS.value -> {
                TwoFactorViewHolder(m_layoutInflater, parent, this)
            }

            i == NavMenuItem.Type.FRIEND_REFERRAL.value -> {
                NavMenuItemFriendRefViewHolder(
                    R.layout.nav_menu_item_refer_a_friend,
                    parent
                )
            }

            i == NavMenuItem.Type.IMPACT_FRIEND_REFERRAL.value -> {
                ImpactFriendReferralViewHolder(parent)
            }

            i == NavMenuItem.Type.PENDING_TASKS_OPEN_URL.value -> {
                PendingTasksViewHolder(parent)
            }

            i == NavMenuItem.Type.PENDING_TASKS_OPEN_URL_IMPACT.value -> {
                ImpactPendingTasksViewHolder(parent)
            }

            i == NavMenuItem.Type.LOG_OUT.value -> {
                LogoutViewHolder(m_layoutInflater, parent, this)
            }

            // The holder class is fixed when the holder is created. A change to useHsbcUi() later
            // only takes effect for holders that are created after it.
            i == NavMenuItem.Type.IMPACT_ACCOUNT_SUMMARY.value -> {
                if (AllowedFeatures.useHsbcUi()) {
                    HsbcAccountSummaryViewHolder(m_layoutInflater, parent, this)
                } else {
                    ImpactAccountSummaryViewHolder(m_layoutInflater, parent, this)
                }
            }

            i == NavMenuItem.Type.CARBON_OFFSETS.value -> {
                CarbonOffsetsViewHolder(m_layoutInflater, parent, this)
            }

            // Both impact item types share BasicViewHolder, which casts its item to
            // NavMenuBasicItem on bind.
            i == NavMenuItem.Type.BASIC_IMPACT.value
                    || i == NavMenuItem.Type.TWO_FACTOR_IMPACT.value -> {
                BasicViewHolder(m_layoutInflater, parent, this)
            }

            i == NavMenuItem.Type.ADS.value -> {
                WebAppViewHolder(
                    parent,
                    "cylerel.activity.melneno.restapiwebapp.ads.AdsFragment",
                    AdsFragment::class.java
                )
            }

            i == NavMenuItem.Type.EXCESS_LIQUIDITY.value -> {
                ExcessLiquidityViewHolder(parent)
            }

            i == NavMenuItem.Type.COMPLETE_APPLICATION.value -> {
                CompleteApplicationViewHolder(parent)
            }

            i == NavMenuItem.Type.ACCOUNT_MENU_TOP_ACTION_BUTTON.value -> {
                AccountMenuTopActionButtonViewHolder(parent)
            }

            i == NavMenuItem.Type.ACCOUNT_MENU_ACTION_BUTTONS.value -> {
                AccountMenuActionButtonsViewHolder(parent)
            }

            i == NavMenuItem.Type.SESSION_PAUSED.value -> {
                SessionPausedViewHolder(parent)
            }

            i == NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM.value -> {
                AccountMenuGeneralItemViewHolder(parent)
            }

            i == NavMenuItem.Type.DIVIDER.value -> {
                DividerViewHolder(parent)
            }

            i == NavMenuItem.Type.ACCOUNT_SELECTOR.value -> {
                AccountSelectorViewHolder(parent)
            }

            i == NavMenuItem.Type.NAV_MENU_DEPRECATION_BANNER.value -> {
                NavMenuDeprecationBannerViewHolder(parent)
            }

            i == NavMenuItem.Type.ALL_BALANCES.value -> {
                AllBalancesViewHolder(parent)
            }

            i == NavMenuItem.Type.ACCOUNT_SUMMARY.value -> {
                AccountSummaryViewHolder(parent)
            }

            i == NavMenuItem.Type.ACCOUNT_MENU_COLOR_DOT_ITEM.value -> {
                AccountMenuColorDotItemViewHolder(parent)
            }

            // Reuses the general account menu holder with a different layout, so binding is the
            // same as ACCOUNT_MENU_GENERAL_ITEM.
            i == NavMenuItem.Type.ACCOUNT_MENU_PROMINENT_REDIRECT_ITEM.value -> {
                AccountMenuGeneralItemViewHolder(parent, R.layout.account_menu_prominent_redirect_item)
            }

            else -> {
                // Reached when a NavMenuItem.Type value has no branch above; every type that can
                // appear in the data needs a case here.
                throw IllegalArgumentException("onCreateViewHolder() called with unknown viewType = $i")
            }
        }
        return holder
    }

    /**
     * Every entry given to setRootData must be a NavMenuItem; anything else fails this cast with
     * ClassCastException when RecyclerView asks for its view type.
     */
    override fun getItemViewType(i: Int): Int {
        val navMenuItem = getData(i) as NavMenuItem
        val type = navMenuItem.type.value
        return type
    }

    /**
     * Calls the holders that registered for drawer state changes, in list order. Account holders
     * recheck the read-only state, and the logout row refreshes its privacy toggle.
     */
    fun onDrawerStateChanged() {
        var drawerStateChangedListener: OnDrawerStateChangedListener
        for (drawerStateChangedListener2 in m_drawerStateChangedListeners) {
            drawerStateChangedListener = drawerStateChangedListener2
            drawerStateChangedListener.onDrawerStateChanged()
        }
    }

    /**
     * Only holders that added themselves are notified; AccountSelectorViewHolder uses this to
     * pause its account chooser.
     */
    fun onDrawerClosed() {
        for (drawerClosedListener in m_drawerClosedListeners) {
            drawerClosedListener.onDrawerClosed()
        }
    }

    /**
     * Clears the activation state before ExpandableAdapter takes the new list, so activation from
     * the previous list is not applied to rows of the new one.
     */
    override fun setRootData(list: List<*>?, vararg expandedPositions: Int) {
        clearActivation()
        super.setRootData(list, *expandedPositions)
    }

    /**
     * Sends the URL to the selection listener; with no listener the URL is dropped.
     */
    private fun openUrl(url: String) {
        m_itemSelectedListener?.openUrl(url)
    }

    /**
     * `i` is the clicked holder's adapterPosition, read at click time. isPrimary picks which of
     * the item's two actions runs. TwoFactorViewHolder sends isPrimary = true from its secondary
     * button when the primary button is hidden, because in that layout the one visible button
     * shows the primary text.
     */
    fun onTwoFactorActionClick(i: Int, isPrimary: Boolean) {
        // A holder that is being removed or has not been laid out reports NO_POSITION, and getData
        // cannot be called with it.
        if (i == RecyclerView.NO_POSITION) {
            S.err("TwoFactor menu item has been clicked in NavMenu, but it's position is NO_POSITION")
            return
        }

        // Checked before the lookup, so with no listener a click does nothing at all, not even the
        // null-action log.
        if (m_itemSelectedListener == null)
            return

        // The row at this position must be a NavMenuTwoFactorItem; TWO_FACTOR_TWS rows are the
        // only ones whose holder calls this method.
        val menuItem = (getData(i) as NavMenuTwoFactorItem).menuItemTwoFactorHolder

        val action: MenuItemTwoFactorHolder.Action?
        if (isPrimary) {
            action = menuItem.primaryAction
        } else {
            action = menuItem.secondaryAction
        }

        // A missing action is logged rather than thrown; the message names the action as primary
        // or secondary from isPrimary.
        action?.let { m_itemSelectedListener!!.onTwoFactorClick(it) } ?:
            S.err("${if (isPrimary) "PrimaryAction" else "SecondaryAction"} " +
                    "in TwoFactor menu item has been clicked in NavMenu, but related Action is null")
    }

    /**
     * Implemented by holders that hold resources while the menu is showing: the account selector
     * pauses its chooser, and the web app row removes its fragment.
     */
    interface OnPauseListener {
        fun onPause()
    }

    /**
     * Meant to be called from the owner's pause. AccountSelectorViewHolder adds itself back in
     * setupAccountSelector, and WebAppViewHolder adds itself back in attachFragment.
     */
    fun onPause() {
        m_onPauseListeners.forEach {
            it?.onPause()
        }
        // Listeners are notified once and then dropped; a holder registers again when it is
        // bound or attached.
        m_onPauseListeners.clear()
    }

    /**
     * Called from TwoFactorViewHolder's link callback with the holder's current adapterPosition.
     * The item's contentUrl goes to openUrl, which sends it to m_itemSelectedListener.
     */
    fun onTwoFactorUrlClick(position: Int) {
        // -1 is RecyclerView's NO_POSITION
        if (position != -1) {
            // Assumes the row is a NavMenuTwoFactorItem; the value is kept under its base type,
            // because only contentUrl is read.
            val item: BaseNavMenuTwoFactorItem = getData(position) as NavMenuTwoFactorItem
            val url = item.contentUrl
            if (url != null) {
                openUrl(url)
            } else {
                S.err("URL should be opened at TwoFactor menu item in NavMenu, but URL is null")
            }
        } else {
            S.err("URL should be opened at TwoFactor menu item in NavMenu, but item's position is NO_POSITION")
        }
    }

    /**
     * Web app rows get their fragment here, not in onBindViewHolder, so the fragment is only made
     * once the row's container is attached to the window.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is WebAppViewHolder) {
            holder.attachFragment()
        }
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Shows the current account and hosts an AccountChooserAdapter inside the account menu. The
     * chooser is resumed on every bind and paused when the drawer closes or the adapter pauses.
     */
    inner class AccountSelectorViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<Any?>(
            m_layoutInflater.inflate(R.layout.account_menu_account_selector, parent, false), this@NavMenuItemsAdapter), OnDrawerClosedListener, OnPauseListener {
        val accountSelectorContainer = itemView.findViewById<ViewGroup>(R.id.accChooserPanel)
        val tvSingleAccountId = itemView.findViewById<TextView>(R.id.tvSingleAccountNameOrId)
        val tvAccountCode = itemView.findViewById<TextView>(R.id.tvAccountCode)
        val accountMenuAccSelectorContainer = itemView.findViewById<ViewGroup>(R.id.accountMenuAccSelectorContainer)
        val hotKeysOpener = itemView.findViewById<View>(R.id.hotKeysOpener)
        val ivAccountVersion = itemView.findViewById<ImageView>(R.id.ivAccountVersion)
        var accountSelectorAdapter: AccountChooserAdapter? = null

        init {
            // Drawer-closed registration happens once per holder, at creation; the pause
            // registration is renewed each time the chooser is resumed.
            m_drawerClosedListeners.add(this)
            m_onPauseListeners.add(this)

            // The version icon is hidden for white-labeled builds and otherwise chosen from the
            // theme.
            ivAccountVersion.isGone = Control.whiteLabeled()

            if (!Control.whiteLabeled()) {
                val typedValue = TypedValue()
                // resolveAttribute with resolveRefs true follows the theme attribute to its final
                // resource, so resourceId is a drawable id. The lite or pro attribute is picked by
                // Config.liteUser().
                itemView.context.theme.resolveAttribute(if (Config.liteUser()) R.attr.lite_account_version_icon else R.attr.pro_account_version_icon, typedValue, true)
                ivAccountVersion.setImageResource(typedValue.resourceId)
            }
        }

        /**
         * With no current account both strings fall back to "", so tvAccountCode is hidden,
         * because "" equals "". The single-account text only shows in a single-account setup.
         */
        fun onBindViewHolder(item: NavMenuItem?) {
            val accountCode = Control.instance().account()?.accountCode() ?: ""
            val account = Control.instance().account()?.account() ?: ""
            tvSingleAccountId.isVisible = Control.instance().allocatDataHolder().singleAccountSetup()
            tvSingleAccountId.text = account
            tvAccountCode.isGone = accountCode == account
            tvAccountCode.text = accountCode
            // The opener is only hidden, never made visible again here, so after the flag is set a
            // recycled holder stays without the opener.
            if (BaseUIUtil.s_isPrivateHotKeyManagerInaccessible) {
                hotKeysOpener.visibility = View.GONE
            } else {
                hotKeysOpener.setOnClickListener(m_hotkeyListener)
            }
            // Pausing before resuming makes sure every bind resumes a paused chooser, even when
            // the previous bind left it running.
            unsetAccountSelector()
            setupAccountSelector()
        }

        /**
         * The generic bind entry point; it hands off to the NavMenuItem overload above.
         */
        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }

        fun unsetAccountSelector() {
            accountSelectorAdapter?.onPause()
        }

        /**
         * Creates the chooser adapter once per holder and resumes it on later calls. The holder
         * adds itself back to the pause list, because the adapter's onPause empties that list.
         */
        fun setupAccountSelector() {
            // Only multi-account setups make the container react to taps. Setting isClickable
            // before setOnClickListener matters, because adding a listener makes a view clickable
            // again.
            accountMenuAccSelectorContainer.isClickable = (!Control.instance().allocatDataHolder().singleAccountSetup())
            // The lambda reads accountSelectorAdapter at tap time, so it works even though the
            // adapter is only created a few lines below.
            if (!Control.instance().allocatDataHolder().singleAccountSetup()) { accountMenuAccSelectorContainer.setOnClickListener { accountSelectorAdapter?.accountChooser()?.showAllocationDialog() } }
            if (!m_onPauseListeners.contains(this)) m_onPauseListeners.add(this)
            if (accountSelectorAdapter == null) {
                val adapter = AccountChooserAdapter.createCustomAccountChooserAdapter(itemView.context, R.layout.account_selector_account_menu, false, false, null)
                accountSelectorAdapter = adapter
                // The chooser's own view is set to drop touch events, leaving the tap to the
                // container's listener above, which opens the allocation dialog.
                adapter.accountChooser()?.dropTouchEvents(true)
                adapter.addIntoContainer(accountSelectorContainer)
                adapter.onResume()
            } else {
                accountSelectorAdapter!!.onResume()
            }
        }

        /**
         * Closing the drawer pauses the chooser but does not clear the adapter, so the next bind
         * resumes the same instance.
         */
        override fun onDrawerClosed() {
            unsetAccountSelector()
        }

        override fun onPause() {
            unsetAccountSelector()
        }
    }

    /**
     * Replaces any earlier listener; there is only ever one.
     */
    fun setItemSelectedListener(v: OnItemSelectedListener) {
        m_itemSelectedListener = v
    }

    open inner class AccountMenuGeneralItemViewHolder @JvmOverloads constructor(parent: ViewGroup, layoutRes: Int = R.layout.account_menu_general_item) : MultiViewTypeAdapter.ViewHolder<Any?>(m_layoutInflater.inflate(layoutRes, parent, false), this@NavMenuItemsAdapter) {
        val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tvSubTitle)
        val container = itemView.findViewById<ViewGroup>(R.id.container)
        val tvCounter = itemView.findViewById<TextView>(R.id.tvCounter)

        /**
         * Items that are not NavMenuGeneralItem, or that have no data holder, leave every view as
         * it was on the previous bind.
         */
        open fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.let { navMenuGeneralItem ->
                navMenuGeneralItem.dataHolder?.let { menuItem ->
                    menuItem.srcResId()?.let { ivIcon.setImageResource(it.toInt()) }
                    // BaseUtils.notNull is applied to both captions before they are shown.
                    tvTitle.text = BaseUtils.notNull(menuItem.shortCaption())
                    tvSubTitle.text = BaseUtils.notNull(menuItem.caption())
                    // Taps go to the drawer's onItemClick, not to m_itemSelectedListener.
                    container.setOnClickListener { m_navDrawer.onItemClick(menuItem) }
                    // tvCounter may be missing from some layouts, such as the prominent redirect
                    // layout, so it is handled as nullable.
                    tvCounter?.apply {
                        // The counter is visible exactly when counterAccessor() gives a non-null
                        // count, and that count becomes its text.
                        val count = menuItem.counterAccessor()?.count()?.also { text = it }
                        isVisible = count != null
                    }
                }
            }
        }

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }
    }

    /**
     * Three fixed quick-action slots filled from the TwsMenuItemProvider map by key: withdraw,
     * currency conversion and close-all-positions.
     */
    inner class AccountMenuActionButtonsViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<Any?>(m_layoutInflater.inflate(R.layout.account_menu_horizontal_buttons, parent, false), this@NavMenuItemsAdapter) {

        val containerButton0 = itemView.findViewById<ViewGroup>(R.id.containerButton0)
        val containerButton1 = itemView.findViewById<ViewGroup>(R.id.containerButton1)
        val containerButton2 = itemView.findViewById<ViewGroup>(R.id.containerButton2)

        val ivButton0 = itemView.findViewById<ImageView>(R.id.ivButton0)
        val ivButton1 = itemView.findViewById<ImageView>(R.id.ivButton1)
        val ivButton2 = itemView.findViewById<ImageView>(R.id.ivButton2)

        val tvButton0 = itemView.findViewById<TextView>(R.id.tvButton0)
        val tvButton1 = itemView.findViewById<TextView>(R.id.tvButton1)
        val tvButton2 = itemView.findViewById<TextView>(R.id.tvButton2)

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }

        fun onBindViewHolder(item: NavMenuItem?) {
            // The map is rebuilt from the provider on every bind; a key that is missing gives
            // null, and setupItem hides that slot.
            val childItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            setupItem(containerButton0, ivButton0, tvButton0, childItems["WITHDRAW_FUNDS"] as MenuItemDataHolder?)
            setupItem(containerButton1, ivButton1, tvButton1, childItems["CONVERT_CURRENCY"] as MenuItemDataHolder?)
            setupItem(containerButton2, ivButton2, tvButton2, childItems["CLOSE_ALL_POSITIONS"] as MenuItemDataHolder?)
        }

        /**
         * A slot with no data holder stays hidden. A slot whose holder has no linksDescriptor is
         * shown right away. A slot with a descriptor starts hidden and only appears once the link
         * list for its type is known to contain its link id.
         */
        fun setupItem(group: ViewGroup, imageView: ImageView, textView: TextView, holder: MenuItemDataHolder?) {
            group.isVisible = holder != null && holder.linksDescriptor == null
            if (holder != null) {
                val linksDescriptor = holder.linksDescriptor
                if (linksDescriptor != null) {
                    val linkType = linksDescriptor.linkType().linkType()
                    val linkId = linksDescriptor.linkId()
                    // The cache maps a link type string to its list of links; no entry means the
                    // list has not been loaded yet.
                    val linksList = LinksCache.instance().cache()[linkType] as List<*>?
                    if (linksList == null) {
                        // On a cache miss the links are requested, and SetupItemLinksProcessor
                        // receives the slot's views and holder to finish the job.
                        UARDataManager.getOrRequestLinks(linkType, SetupItemLinksProcessor(linkType, linkId, this@NavMenuItemsAdapter, group, imageView, textView, holder))
                    } else if (LinksUtils.linksListContainsId(linksList, linkId)) {
                        setupItem2(group, imageView, textView, holder)
                    }
                } else {
                    setupItem2(group, imageView, textView, holder)
                }
            }
        }
    }

    /**
     * The general item plus a dot that marks items with a count. requireViewById throws if the
     * layout lacks colorDot.
     */
    inner class AccountMenuColorDotItemViewHolder(parent: ViewGroup) : AccountMenuGeneralItemViewHolder(parent, R.layout.account_menu_color_dot_item) {

        val vColorDot = itemView.requireViewById<View>(R.id.colorDot)

        /**
         * Runs the general binding first, then adds the dot. For example, an item whose counter
         * gives "2" shows the dot, and one whose count is null hides it.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            super.onBindViewHolder(item)
            (item as? NavMenuGeneralItem)?.let { navMenuGeneralItem ->
                navMenuGeneralItem.dataHolder?.let { menuItem ->
                    vColorDot.isVisible = menuItem.counterAccessor()?.count() != null
                }
            }
        }

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }
    }

    /**
     * A single button whose text is the item's caption and whose tap goes to the drawer's
     * onItemClick.
     */
    inner class AccountMenuTopActionButtonViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<Any?>(m_layoutInflater.inflate(R.layout.account_menu_top_action_button, parent, false), this@NavMenuItemsAdapter) {
        val btnTopAction = itemView.findViewById<Button>(R.id.btnTopAction)

        override fun onBindViewHolder(o: Any?) {
            onBindViewHolder(o as NavMenuItem?)
        }

        /**
         * A non-general item or a null data holder leaves the previous text and click listener on
         * the button.
         */
        fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.let { navMenuGeneralItem ->
                navMenuGeneralItem.dataHolder?.let { menuItem ->
                    btnTopAction.setOnClickListener { m_navDrawer.onItemClick(menuItem) }
                    btnTopAction.text = menuItem.caption()
                }
            }
        }
    }

    /**
     * Shows up to five account values. Each row is found by id and kept as a Triple of row view,
     * value TextView and warning ImageView; the row is null if the layout has no view with that
     * id.
     */
    inner class AccountSummaryViewHolder(parent: ViewGroup): MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.account_summary, parent, false), this@NavMenuItemsAdapter) {
        val m_netLiq = setUpItem(R.id.net_liq_element)
        val m_buyingPower = setUpItem(R.id.buying_power_element)
        val m_totalCash = setUpItem(R.id.total_cash_element)
        val m_dailyPnl = setUpItem(R.id.daily_pnl_element)
        val m_linearLayout: LinearLayout? = itemView.findViewById(R.id.summary_element_linearlayout)
        val m_privacyModeButton: CheckableImageView = itemView.findViewById(R.id.privacy_mode_icon)
        val m_progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        /**
         * Makes sure the funds-on-hold row is added to m_linearLayout at most once per holder.
         */
        var isFOHAdded = false

        /**
         * Inflated with the parent for layout params but not attached; it only enters
         * m_linearLayout once a funds-on-hold value arrives.
         */
        val m_fundsOnHold = m_layoutInflater.inflate(R.layout.account_summary_element, parent, false)?.let { Triple(it, it.findViewById<TextView>(R.id.data), it.findViewById<ImageView>(R.id.warning)) }

        fun setUpItem(id: Int): Triple<View, TextView, ImageView>? {
            return itemView.findViewById<View>(id)?.let { Triple(it, it.findViewById(R.id.data), it.findViewById<ImageView>(R.id.warning)) }
        }

        /**
         * Handles three cases. A summary flagged shouldBeClosed while the progress bar still shows
         * is collapsed to zero height. A summary with shouldBeClosed false is filled in. Anything
         * else, including a null item, only refreshes the privacy mode button.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            val summaryItem = item as? AccountMenuAccountSummaryItem

            // shouldBeClosed is nullable, so it is compared to true and false explicitly; a null
            // value matches neither case.
            if(summaryItem != null && summaryItem.shouldBeClosed == true && m_progressBar.visibility == View.VISIBLE) {
                m_progressBar.visibility = View.GONE
                animateToHeight(itemView, 0)
            } else if (summaryItem != null && summaryItem.shouldBeClosed == false) {
                m_netLiq?.let {
                    // Fixed labels are only written while the progress bar is still showing, which
                    // means on binds that follow a loading state, not on every refresh.
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.NET_LIQ_VALUE
                    )
                    it.second.text = summaryItem.netLiquidation
                    AccountAnnotateFieldUtil.applyAnnotation(
                        summaryItem.netLiqAnnotateData(),
                        it.first,
                        it.third,
                        "Portfolio",
                        null
                    )
                }
                m_buyingPower?.let {
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.BUYING_POWER
                    )
                    it.second.text = summaryItem.buyingPower
                    // The buying power row never shows a warning or reacts to taps, even if an
                    // earlier bind had made it clickable.
                    it.third.visibility = View.GONE
                    it.first.isEnabled = false
                    it.first.setOnClickListener(null)
                }
                m_totalCash?.let {
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.TOTAL_CASH
                    )
                    it.second.text = summaryItem.cash
                    AccountAnnotateFieldUtil.applyAnnotation(
                        summaryItem.cashAnnotateData(),
                        it.first,
                        it.third,
                        "Portfolio",
                        null
                    )
                }
                m_dailyPnl?.let {
                    if (m_progressBar.visibility == View.VISIBLE) setFixedText(
                        it.first,
                        R.string.DAILY_P_L
                    )
                    // The value color comes from BaseUIUtil.getMarketTextColor for the raw value,
                    // before any "+" is added.
                    it.second.setTextColor(
                        BaseUIUtil.getMarketTextColor(
                            summaryItem.dailyPnl,
                            it.second.context
                        )
                    )
                    var dailyPnl = summaryItem.dailyPnl
                    // Adds "+" unless the value is blank or isMarketValueDown reports it as down.
                    // For example, "12.50" becomes "+12.50", and a value reported as down is shown
                    // unchanged.
                    it.second.text =
                        if (dailyPnl.isNullOrBlank() || BaseUIUtil.isMarketValueDown(summaryItem.dailyPnl)) dailyPnl
                        else "+${dailyPnl}"
                    // Daily P&L rows get applyAnnotation with no data and no page name.
                    AccountAnnotateFieldUtil.applyAnnotation(null, it.first, it.third, null, null)
                }
                // Nothing happens for a null or blank funds-on-hold value; once added, the row
                // keeps its last text.
                m_fundsOnHold?.let { group ->
                    if(!summaryItem.fundsOnHoldValue.isNullOrBlank()) {
                        // The new row borrows the buying power row's height. If m_buyingPower is
                        // null, the row is not added and isFOHAdded stays false, so the next bind
                        // tries again.
                        if(!isFOHAdded) {
                            m_buyingPower?.first?.let {
                                setFixedText(group.first, R.string.FUNDS_ON_HOLD)
                                // For example, with the buying power row at 120 px, the
                                // funds-on-hold row starts at height 0 and grows to 120 px over
                                // 350 ms.
                                val height = it.height
                                if (height > 0) {
                                    group.first.layoutParams.let { params ->
                                        params.height = 0
                                        group.first.layoutParams = params
                                        m_linearLayout?.addView(group.first)
                                        animateToHeight(group.first, height)
                                    }
                                } else {
                                    // Before the buying power row has been measured its height is
                                    // 0, so the row is added at its inflated height with no
                                    // animation.
                                    m_linearLayout?.addView(group.first)
                                }
                                isFOHAdded = true
                            }
                        }
                        group.second.text = summaryItem.fundsOnHoldValue
                        AccountAnnotateFieldUtil.applyAnnotation(
                            summaryItem.fundsOnHoldAnnotateData(),
                            group.first,
                            group.third,
                            "Portfolio",
                            null
                        )
                    }
                }
                // With every value empty, the content is made INVISIBLE rather than GONE, so it
                // keeps its space while the spinner shows.
                if(!isDataProvided(summaryItem)) {
                    m_linearLayout?.visibility = View.INVISIBLE
                    m_netLiq?.first?.visibility = View.INVISIBLE
                    m_progressBar.visibility = View.VISIBLE
                } else {
                    m_linearLayout?.visibility = View.VISIBLE
                    m_netLiq?.first?.visibility = View.VISIBLE
                    m_progressBar.visibility = View.GONE
                }
            }
            activity.setupPrivacyMode(true, m_privacyModeButton)
        }

        /**
         * Sets the row's fixed label, the label_fixed TextView inside the row view, from a string
         * resource.
         */
        fun setFixedText(baseView: View, id: Int) {
            baseView.findViewById<TextView>(R.id.label_fixed).setText(id)
        }

        /**
         * Animates layoutParams.height from the view's current measured height to finalHeight over
         * 350 ms, writing the params back on every frame.
         */
        fun animateToHeight(view: View, finalHeight: Int) {
            val animator = ValueAnimator.ofInt(view.height, finalHeight)
            animator.addUpdateListener { animation: ValueAnimator ->
                (animation.animatedValue ?: return@addUpdateListener).let {
                    val value = it as Int;
                    view.layoutParams.let { params ->
                        params.height = value
                        view.layoutParams = params
                    }
                }
            }
            // Once collapsed, take the view out of the layout
            if(finalHeight == 0) animator.addListener(onEnd = { view.visibility = View.GONE })
            animator.duration = 350
            animator.start()
        }

        /**
         * True when at least one of the five values is non-empty; only an all-empty summary counts
         * as still loading.
         */
        fun isDataProvided(item: AccountMenuAccountSummaryItem): Boolean =
            !item.netLiquidation.isNullOrEmpty()
                    || !item.buyingPower.isNullOrEmpty()
                    || !item.cash.isNullOrEmpty()
                    || !item.dailyPnl.isNullOrEmpty()
                    || !item.fundsOnHoldValue.isNullOrEmpty()
    }

    /**
     * Shared account header for the menu header and the impact summary rows. Callers pass view
     * ids; passing 0 for the account type makes m_accountTypeTV null. The icon view ids double as
     * tag keys in updateImageResource, which setTag(key, value) requires to be resource ids.
     */
    abstract inner class AccountViewHolder(content: View,
                                                   adapter: SelectableAdapter,
                                                   accountTvId: Int,
                                                   accountTypeTvId: Int,
                                                   val m_accountIconIvId: Int,
                                                   val m_ibkrIvId: Int,
                                                   val readOnlyDrawableId: Int,
                                                   @JvmField val readWriteDrawableId: Int
                                                   ): BaseAccountViewHolder(content, adapter) {
        val m_accountTV: PrivacyModeTextView = itemView.findViewById(accountTvId)
        val m_accountTypeTV: TextView? = itemView.findViewById(accountTypeTvId)
        val m_accountIconIV: ImageView = itemView.findViewById(m_accountIconIvId)
        val m_ibkrIV: ImageView = itemView.findViewById(m_ibkrIvId)

        init {
            // The listener is set once here. checkTradingLogin then decides, on every bind and
            // drawer change, whether the icon is clickable at all.
            setupRoRwTransitionClickListener(m_accountIconIV)
        }

        /**
         * Told of the account that the account chooser returns, once select() has started
         * listening.
         */
        abstract inner class AccountChooseEventListener(private val m_fragmentManager: FragmentManager) {
            abstract fun onAccountSelected(info: FinaticAccountInfo)

            /** Starts listening for the chooser's choice. */
            fun select() {
                // Registers on the activity's lifecycle. A FragmentManager keeps one listener per
                // result key, so each call replaces the listener set by any earlier holder.
                m_fragmentManager.setFragmentResultListener(FinaticAccountInfo.RESULT_KEY, m_activity) { _, result ->
                    onAccountSelected(FinaticAccountInfo(result.getString(FinaticAccountInfo.ACCOUNT_ID)))
                }
            }
        }

        /**
         * 0 when the lite/pro icon is not allowed or the build is white-labeled; a 0 id then hides
         * m_ibkrIV on bind.
         */
        val m_ibkrDrawableId = if (Config.liteProIconAllowed() && !Control.whiteLabeled()) BaseUIUtil.getLiteProImage(content.context) else 0

        /**
         * Impact builds with several accounts make the account panel open the system account
         * chooser sheet and show the spinner; single-account setups hide the spinner. Every bind
         * then refreshes the brand icon and the read-only state.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            if (AllowedFeatures.impactBuild()) {
                if (!Control.instance().allocatDataHolder().singleAccountSetup()) {
                    itemView.findViewById<View>(R.id.accountPanel).setOnClickListener {
                        Oe2AccountBottomSheetDialogFragment.showSystemAccountChooser(m_activity.supportFragmentManager)
                    }
                    itemView.findViewById<View>(R.id.SpinnerAccount)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.SpinnerAccount)?.visibility = View.GONE
                }
            }
            // The view's own id is the tag key, so the image is only reloaded when the drawable id
            // changes.
            updateImageResource(m_ibkrIV, m_ibkrIvId, m_ibkrDrawableId)
            BaseUIUtil.visibleOrGone(m_ibkrIV, m_ibkrDrawableId != 0)
            checkTradingLogin()
        }

        /**
         * Read-only paid users get the read-only drawable and a clickable icon that leads to
         * full-access login. Everyone else gets readWriteDrawableId, and a 0 there, as in
         * HeaderViewHolder, hides the icon.
         */
        override fun checkTradingLogin() {
            val isReadOnlyPaidUser = Client.instance().isReadOnlyPaidUser
            val readOnlyRWImageId = if (isReadOnlyPaidUser) readOnlyDrawableId else readWriteDrawableId
            updateImageResource(m_accountIconIV, m_accountIconIvId, readOnlyRWImageId)
            BaseUIUtil.visibleOrGone(m_accountIconIV, readOnlyRWImageId != 0)
            m_accountIconIV.isClickable = isReadOnlyPaidUser
            val currentAccount: Account? = Control.instance().account()
            // The account labels follow Control's current account, so a drawer state change also
            // picks up an account switch.
            Oe2AccountSpinnerHolder.updateAccountLabels(m_accountTypeTV, m_accountTV, currentAccount, null, AllowedFeatures.limitedNavigation())
            m_accountTV.requestLayout()
        }
    }

    /**
     * The whole row opens the item's data holder through the drawer; a non-general item or one
     * with no data holder gets no click listener from this bind.
     */
    inner class AllBalancesViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.all_balances, parent, false), this@NavMenuItemsAdapter) {
        override fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.let {
                it.dataHolder?.let {
                    dataHolder -> itemView.setOnClickListener { m_navDrawer.onItemClick(dataHolder) }
                }
            }
        }
    }

    /**
     * Base for rows that show the account's read-only state. Registering for drawer state changes
     * is up to each subclass: HeaderViewHolder registers on its first bind, the impact summary
     * holders from init.
     */
    abstract inner class BaseAccountViewHolder(view: View, adapter: SelectableAdapter) :
        MultiViewTypeAdapter.ViewHolder<NavMenuItem>(view, adapter), OnDrawerStateChangedListener {

        /**
         * Opens the full-access login activity through the drawer's navigateAway, then closes the
         * drawer.
         */
        fun setupRoRwTransitionClickListener(accountIcon: View) {
            accountIcon.setOnClickListener { view ->
                val intent = UIUtil.createIntentWithStringExtra(
                    view.context,
                    SharedFactory.getClassProvider().fullAccessLoginActivity,
                    null,
                    null
                )
                // The intent carries "no_collapse" set to "true".
                intent.putExtra("no_collapse", "true")
                m_navDrawer.navigateAway(null, intent)
                // Turns off the drawer layout's own state saving before the drawer closes, so its
                // open or closed state is not stored with the activity.
                m_navDrawer.drawerLayout().setSaveEnabled(false)
                m_navDrawer.closeDrawer()
            }
        }

        // Skips reloading the image when the view already shows this resource
        fun updateImageResource(view: ImageView, tag: Int, resId: Int) {
            // A missing tag reads as null, which fails the Int check, so the first call always
            // sets the image.
            val currentTag = view.getTag(tag)
            if (currentTag !is Int || resId != currentTag) {
                view.setImageResource(resId)
                view.setTag(tag, resId)
            }
        }

        /**
         * A drawer state change rechecks read-only access, so the icon and labels follow logins
         * made while the menu was hidden.
         */
        override fun onDrawerStateChanged() {
            checkTradingLogin()
        }

        /**
         * Subclasses refresh the icon, labels and watermark here; it runs on every bind and on
         * every drawer state change.
         */
        abstract fun checkTradingLogin()
    }

    /**
     * Binds the common rows of the impact account summary and leaves the subclasses to decide the
     * secondary net liquidation label, the cash row, the invested/cash chart, the buying power row
     * and button visibility. The constructor picks the primary text id by account setup, and
     * passes 0 for the account type view in multi-account setups.
     */
    abstract inner class BaseImpactAccountSummaryViewHolder(
        inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter
    ) : AccountViewHolder(
        inflater.inflate(R.layout.nav_menu_item_account_summary, parent, false),
        adapter,
        if (Control.instance().allocatDataHolder().singleAccountSetup())
            R.id.accountTextPrimarySingle
        else
            R.id.accountTextPrimary,
        if (Control.instance().allocatDataHolder().singleAccountSetup()) R.id.accountTextSecondary
        else 0,
        R.id.accountIcon,
        R.id.accountIbkrIcon,
        R.drawable.ic_impact_readonly,
        R.drawable.ic_impact_account_2
    ) {
        private val timeStampTV: TextView = itemView.findViewById(R.id.timeStamp)
        abstract fun bidInvestedAndCashChartGroup(
            investedAndCashChartGroup: Group,
            investedAndPB: ProgressBar,
            data: ImpactNavigationAccountSummaryItem
        )

        abstract fun bindNetLiqLabelSecTV(labelView: View, data: ImpactNavigationAccountSummaryItem)
        private val netLiqLabelSecTV: View = itemView.findViewById(R.id.netLiqLabelSecondary)
        private val netLiqValueTV: PrivacyModeTextView = itemView.findViewById(R.id.netLiqValue)
        private val investedTV: PrivacyModeTextView =
            itemView.findViewById(R.id.investedValue)

        private val cashLabelTV: TextView = itemView.findViewById(R.id.cashLabel)
        abstract fun bindCashRow(
            cashLabelTV: TextView,
            cashValueTV: TextView,
            cashValueDefaultTextColor: Int,
            m_negativeColor: Int,
            data: ImpactNavigationAccountSummaryItem
        )

        private val cashValueTV: PrivacyModeTextView = itemView.findViewById(R.id.cashValue)

        private val cashOnHoldLabelTv: TextView = itemView.findViewById(R.id.cashOnHoldLabel)
        private val cashOnHoldValueTv: PrivacyModeTextView = itemView.findViewById(R.id.cashOnHoldValue)
        private val cashOnHoldWarning: ImageView = itemView.findViewById(R.id.cashOnHoldWarning)
        abstract fun depositButtonVisibility(): Boolean
        abstract fun withdrawButtonVisibility(): Boolean
        /**
         * The Group toggles the chart and its labels together; the ProgressBar draws the invested
         * share.
         */
        private val m_investedAndCashChartGroup: Group = itemView.findViewById(R.id.investedAndCashStackChartGroup)
        private val m_investedAndCashChartPB: ProgressBar = itemView.findViewById(R.id.investedAndCashStackChart)
        private val m_accountMetricsButton: ImageView = itemView.findViewById(R.id.accountMetrics)

        private val m_watermarkTV: TextView = itemView.findViewById(R.id.watermarkTextView)

        /**
         * Both colors are read from the theme once per holder; bindCashRow picks between them.
         */
        private val m_negativeColor: Int = BaseUIUtil.getColorFromTheme(itemView.context, R.attr.negative)
        private val m_cashValueDefaultTextColor: Int =
            BaseUIUtil.getColorFromTheme(itemView.context, android.R.attr.textColorPrimary)

        private val m_singleAccountPanel: View = itemView.findViewById(R.id.single_account_panel)
        private val m_multiAccountPanel: View = itemView.findViewById(R.id.multi_account_panel)

        val investedLabelTV: TextView = itemView.findViewById(R.id.investedLabel)
        val buyingPowerLabelTV: TextView = itemView.requireViewById(R.id.buyingPowerLabel)
        val buyingPowerValueTV: PrivacyModeTextView =
            itemView.requireViewById(R.id.buyingPowerValue)
        val depositButton: Button = itemView.findViewById(R.id.depositButton)
        val withdrawButton: Button = itemView.findViewById(R.id.withdrawButton)

        /**
         * Runs once per holder. The panels are chosen by the account setup at creation, so a later
         * change in setup needs new holders to take effect.
         */
        init {
            val supportFragmentManager: FragmentManager = this@NavMenuItemsAdapter.m_activity.supportFragmentManager
            // An anonymous AccountChooseEventListener whose onAccountSelected does nothing;
            // select() registers it for account chooser results.
            object : AccountViewHolder.AccountChooseEventListener(supportFragmentManager) {
                override fun onAccountSelected(info: FinaticAccountInfo) {}
            }.apply { select() }
            BaseUIUtil.setWatermark(m_watermarkTV)
            val singleAccountSetup: Boolean = Control.instance().allocatDataHolder().singleAccountSetup()
            BaseUIUtil.visibleOrGone(m_singleAccountPanel, singleAccountSetup)
            BaseUIUtil.visibleOrGone(m_multiAccountPanel, !singleAccountSetup)
        }

        /**
         * super binds the account header and read-only state first. Value texts are only
         * overwritten when the new value is not null, so a recycled holder keeps its old text for
         * a null value.
         */
        override fun onBindViewHolder(data: NavMenuItem?) {
            super.onBindViewHolder(data)
            // Any other item type fails this cast with ClassCastException, so
            // IMPACT_ACCOUNT_SUMMARY rows must carry an ImpactNavigationAccountSummaryItem.
            val ibData: ImpactNavigationAccountSummaryItem = data as ImpactNavigationAccountSummaryItem
            timeStampTV.text = ibData.timestamp
            bindNetLiqLabelSecTV(netLiqLabelSecTV, ibData)
            if (BaseUtils.isNotNull(ibData.netLiquidationText)) {
                netLiqValueTV.text = ibData.netLiquidationText
            }
            // Label and value are shown or hidden together, so the label never appears without its
            // value.
            val showInvested: Boolean = BaseUtils.isNotNull(ibData.investedText)
            if (showInvested) {
                investedTV.text = ibData.investedText
            }
            investedLabelTV.visibility = if (showInvested) View.VISIBLE else View.GONE
            investedTV.visibility = if (showInvested) View.VISIBLE else View.GONE
            bindCashRow(cashLabelTV, cashValueTV, m_cashValueDefaultTextColor, m_negativeColor, ibData)
            // The funds-on-hold row shows only when BaseUtils.isNotEmptyNA accepts the text;
            // otherwise its label, value and warning are all hidden.
            if (BaseUtils.isNotEmptyNA(ibData.cashOnHoldText)) {
                cashOnHoldLabelTv.visibility = View.VISIBLE
                cashOnHoldValueTv.visibility = View.VISIBLE
                // The warning icon is passed as both the annotated view and the icon, with the
                // "AccountPage" page name and the funds-on-hold FAQ title.
                AccountAnnotateFieldUtil.applyAnnotation(
                    ibData.accountAnnotateData,
                    cashOnHoldWarning,
                    cashOnHoldWarning,
                    "AccountPage",
                    R.string.FUNDS_ON_HOLD_FAQ_TITLE
                )
                cashOnHoldValueTv.text = ibData.cashOnHoldText
            } else {
                cashOnHoldLabelTv.visibility = View.GONE
                cashOnHoldValueTv.visibility = View.GONE
                cashOnHoldWarning.visibility = View.GONE
            }
            bindBuyingPowerRow(ibData)
            bidInvestedAndCashChartGroup(m_investedAndCashChartGroup, m_investedAndCashChartPB, ibData)
            // A new listener is set on every bind; the listener itself is read at tap time.
            m_accountMetricsButton.setOnClickListener {
                m_itemSelectedListener?.onTotalValueInfoIconClick()
            }
            // Deposit and withdraw follow the user: hidden for paper users, set up for others.
            BaseImpactSsoProdUserSelector(this, m_activity.supportFragmentManager).select()
        }

        /**
         * Shows buying power only when the text is not null; subclasses can feed another value
         * into the same row.
         */
        open fun bindBuyingPowerRow(ibData: ImpactNavigationAccountSummaryItem) {
            val showBuyingPower: Boolean = BaseUtils.isNotNull(ibData.buyingPowerText)
            if (showBuyingPower) {
                buyingPowerValueTV.text = ibData.buyingPowerText
            }
            buyingPowerValueTV.visibility = if (showBuyingPower) View.VISIBLE else View.GONE
            buyingPowerLabelTV.visibility = if (showBuyingPower) View.VISIBLE else View.GONE
        }

        /**
         * Empty here; subclasses use it to wire the deposit and withdraw buttons.
         */
        open fun handleProdUser() {}

        /**
         * Applies the subclass visibility rules to the two buttons.
         */
        fun handleActionButtonsVisibility() {
            depositButton.visibility = if (depositButtonVisibility()) View.VISIBLE else View.GONE
            withdrawButton.visibility = if (withdrawButtonVisibility()) View.VISIBLE else View.GONE
        }

        /**
         * Hides both buttons whatever the subclass rules say.
         */
        fun hideActionButtons() {
            depositButton.visibility = View.GONE
            withdrawButton.visibility = View.GONE
        }
    }

    /**
     * A nested open class, so it gets its inflater and adapter explicitly. Subclasses can pass
     * another layout, but it must contain the same three view ids.
     */
    open class BasicViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter, variableLayoutRes: Int = R.layout.nav_menu_item_basic_impact) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(inflater.inflate(variableLayoutRes, parent, false), adapter) {
        private val iconIV: ImageView = itemView.findViewById(R.id.iconImageView)
        val captionTV: TextView =
            itemView.findViewById(R.id.captionTextView)
        val detailsTV: TextView = itemView.findViewById(R.id.detailsTextView)

        override fun onBindViewHolder(data: NavMenuItem) {
            val basicItem: NavMenuBasicItem = data as NavMenuBasicItem
            // Items with no icon get ic_impact_help.
            iconIV.setImageResource(
                basicItem.menuItemBasicHolder.srcResId() ?: R.drawable.ic_impact_help
            )
            captionTV.text = basicItem.menuItemBasicHolder.caption()
            val details: String? = basicItem.menuItemBasicHolder.details
            // The details line is only shown when the holder has details.
            if (details != null) {
                detailsTV.visibility = View.VISIBLE
                detailsTV.text = details
            } else {
                detailsTV.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the low excess liquidity warning row, annotated for the "SideMenu" page.
     */
    inner class ExcessLiquidityViewHolder(parent: ViewGroup) : ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.nav_menu_item_ex_liq, parent, false), this@NavMenuItemsAdapter) {
        private val m_iconImageView: ImageView = itemView.findViewById(R.id.iconImageView)
        private val m_detailsTextView: TextView = itemView.findViewById(R.id.detailsTextView)

        /**
         * Items of any other type leave the row unchanged.
         */
        override fun onBindViewHolder(item: NavMenuItem) {
            if (item is NavMenuExcessLiquidityItem) {
                val annotateData = item.annotateData

                AccountAnnotateFieldUtil.applyAnnotation(
                    annotateData,
                    itemView,
                    m_iconImageView,
                    "SideMenu",
                    R.string.EXCESS_LIQUIDITY_FAQ_TITLE
                )

                // Falls back to the default subtitle string when the annotation has none.
                m_detailsTextView.text =
                    annotateData.subtitle()
                        ?: L.getString(R.string.IMPACT_LOW_EXCESS_LIQUIDITY_DEFAULT_SUBTITLE)
            }
        }
    }

    /**
     * A collapsible section heading with a "new" badge.
     */
    inner class ExpandableViewHolder(parent: ViewGroup) : ViewHolder<NavMenuItem>(
            m_layoutInflater.inflate(
                R.layout.nav_menu_item_expandable,
                parent,
                false
            ),
            this@NavMenuItemsAdapter
    ) {
        /**
         * For example, a first child whose expandChildren() holds one holder with count "2" shows
         * the badge; if every count is null, the badge only shows when s_forceNavMenuNewBadges is
         * set.
         */
        override fun onBindViewHolder(item: NavMenuItem) {
            m_itemText.text = (item as NavMenuGeneralItem).dataHolder?.caption()
            val firstChild = item.children.firstOrNull()
            // The forced badge only applies when the first child is itself expandable
            val hasNew = (firstChild is NavMenuGeneralItem)
                    && (firstChild.expandChildren().any { it.counterAccessor()?.count() != null }
                    || AllowedFeatures.s_forceNavMenuNewBadges.get())
            BaseUIUtil.visibleOrGone(m_newBadge, hasNew)
        }

        private val m_itemText: TextView = itemView.findViewById(R.id.nav_text)
        private val m_newBadge: View = itemView.findViewById(R.id.new_badge)
    }

    /**
     * The row is itself a RecyclerView laid out as a three-column grid, with its own
     * ExpandedItemAdapter showing the item's expandChildren().
     */
    open inner class ExpandedViewHolder(parent: ViewGroup) : ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.nav_menu_item_expand, parent, false), this@NavMenuItemsAdapter) {

        /**
         * The nav_menu_item_expand layout's root must be a RecyclerView, or this cast throws.
         */
        private val m_recyclerView = itemView as RecyclerView
        val m_expandedAdapter = ExpandedItemAdapter()

        init {
            m_recyclerView.layoutManager = GridLayoutManager(m_activity, 3)
            m_recyclerView.adapter = m_expandedAdapter
        }

        /**
         * The grid adapter keeps the list it is given, so later changes to expandChildren() show
         * up at the next notify.
         */
        override fun onBindViewHolder(item: NavMenuItem) {
            m_expandedAdapter.setData((item as NavMenuGeneralItem).expandChildren())
        }

        /**
         * Overridable; the base version sends the tapped child to the selection listener.
         */
        open fun onItemClick(item: MenuItemDataHolder) {
            m_itemSelectedListener?.onChildItemClick(item)
        }

        /**
         * Grid adapter for the icon tiles of an expanded section; it has a single view type.
         */
        inner class ExpandedItemAdapter : RecyclerView.Adapter<ExpandedItemAdapter.ExpandedItemViewHolder>() {
            /**
             * Every entry must be a MenuItemDataHolder, which onBindViewHolder casts to.
             */
            private var data: List<Any> = mutableListOf()

            /**
             * Stores the list as given and rebinds every tile.
             */
            fun setData(value: List<Any>) {
                data = value
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpandedItemViewHolder {
                val expandedItem = m_layoutInflater.inflate(R.layout.nav_menu_action_item, parent, false)
                return ExpandedItemViewHolder(expandedItem)
            }

            inner class ExpandedItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
                val itemImage: ImageView = view.findViewById(R.id.action_icon_image)
                val itemText: TextView = view.findViewById(R.id.action_text)
                val newDotView: View = view.findViewById(R.id.notification_dot)

                /**
                 * One observer per tile. Icon updates are posted to the ImageView, so they are
                 * applied on the UI thread even when delivered from elsewhere.
                 */
                val iconObserver = Observer<Drawable?> { icon ->
                    itemImage.post {
                        itemImage.setImageDrawable(icon)
                    }
                }
            }

            override fun getItemCount(): Int {
                return data.size
            }

            /**
             * Binds a tile's icon, text, click and "new" dot.
             */
            override fun onBindViewHolder(holder: ExpandedItemViewHolder, position: Int) {
                val item = data[position] as MenuItemDataHolder

                // A resource icon is used when there is one; otherwise the tile waits for
                // observeIcon to deliver a Drawable.
                val iconResId = item.srcResId()
                if (iconResId != null) {
                    holder.itemImage.setImageResource(iconResId)
                } else {
                    item.observeIcon(holder.itemImage.context, holder.iconObserver)
                }
                holder.itemText.text = item.caption()
                // The listener captures this position's item and replaces any listener from the
                // tile's previous bind.
                holder.view.setOnClickListener {
                    // Called for action items
                    val counterAccessor = item.counterAccessor()
                    if (counterAccessor is MenuItemDataHolder.BaseNewFeatureCounterAccessor) {
                        // New Feature have been clicked
                        counterAccessor.markIntroAsDone()
                    }
                    onItemClick(item)
                }
                // The dot shows for items with a count, or for all items when
                // s_forceNavMenuNewBadges is set.
                val counterApply = item.counterAccessor()?.count() != null || AllowedFeatures.s_forceNavMenuNewBadges.get()
                BaseUIUtil.visibleOrGone(holder.newDotView, counterApply)
                if (counterApply) {
                    // Forced badges all use the yellow dot drawable; otherwise the counter
                    // accessor supplies the background, which may be null.
                    holder.newDotView.background = if (AllowedFeatures.s_forceNavMenuNewBadges.get()) L.getDrawable(R.drawable.nav_yellow_dot) else item.counterAccessor()?.background()
                }
            }
        }

    }

    /**
     * An expanded section whose tiles come from a link helper: static item ids looked up in
     * TwsMenuItemProvider, plus, when allowed, one tile per dynamic link. The holder serves as the
     * helper's ILinksListProvider.
     */
    inner class ExpandedIServerViewHolder(
        parent: ViewGroup,
        intent: Intent,
        private val m_helper: MenuExpandableLinksHelper
    ) : ExpandedViewHolder(parent), ILinksListProvider {
        init {
            // The helper is shared by all holders of this section type, and each new holder hands
            // itself and the link type extras to it.
            m_helper.init(this, intent.extras)
        }

        /**
         * Rebuilds the item's own expandChildren() on every bind, so the section shows the current
         * static items and links, then lets ExpandedViewHolder push that list to the grid.
         */
        override fun onBindViewHolder(item: NavMenuItem) {
            // Remove all current items
            val generalItem = item as NavMenuGeneralItem
            // Clearing first stops tiles from piling up across binds, since the same
            // NavMenuGeneralItem is bound again and again.
            generalItem.expandChildren().clear()

            // Add the static items known to the menu provider
            val allItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            for (itemId in m_helper.staticItems) {
                // Static ids that the provider map lacks are skipped.
                allItems[itemId]?.let {
                    generalItem.expandChildren().add(it)
                }
            }

            // Each dynamic tile gets the link's header as caption, an icon matched from the link
            // id, and its index as orderIndex.
            if (m_helper.showDynamicLinks()) {
                for (i in 0 until m_helper.adapterCount()) {
                    generalItem.expandChildren().add(
                        MenuItemDataHolder(
                            m_helper.getItem(i)?.header(),
                            null,
                            TwsMenuItemProvider.matchLinkItemToIcon(m_helper.getItem(i)?.id()),
                            orderIndex = i
                        )
                    )
                }
            }

            // Must come last, so ExpandedViewHolder hands the rebuilt list to the grid.
            super.onBindViewHolder(item)
        }

        /**
         * A tile with no id behaves like any expanded child and goes to the selection listener.
         * Otherwise the tile's id is passed to the helper's getItem and the matching link is
         * opened after the drawer closes.
         */
        override fun onItemClick(item: MenuItemDataHolder) {
            val urlItemId = item.id
            if (urlItemId == null) {
                super.onItemClick(item)
            } else {
                // Drawer state saving is turned off and the drawer closed before the URL is
                // opened.
                m_navDrawer.drawerLayout().setSaveEnabled(false)
                m_navDrawer.closeDrawer()
                val currentActivity = m_activity
                // Activities that support away-navigation open the link from inside navigateAway's
                // callback; other activities open it at once.
                if (currentActivity is IAwayNavigationActivity) {
                    currentActivity.navigateAway {
                        m_helper.openUrl(m_activity, m_helper.getItem(urlItemId))
                    }
                } else {
                    m_helper.openUrl(m_activity, m_helper.getItem(urlItemId))
                }
            }
        }

        override fun getActivity(): Activity {
            return m_activity
        }

        override fun hasBulletins(): Boolean {
            return if (activity is BaseActivity<*>) m_activity.hasBulletins() else false
        }

        /**
         * Builds the same tiles as onBindViewHolder, but into a fresh list that goes straight to
         * the grid, leaving the menu item's expandChildren() as it was.
         */
        override fun notifyChange() {
            val data = mutableListOf<Any>()
            val allItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            for (itemId in m_helper.staticItems) {
                allItems[itemId]?.let {
                    data.add(it)
                }
            }

            if (m_helper.showDynamicLinks()) {
                for (i in 0 until m_helper.adapterCount()) {
                    MenuItemDataHolder(
                        m_helper.getItem(i)?.header(),
                        null,
                        TwsMenuItemProvider.matchLinkItemToIcon(m_helper.getItem(i)?.id()),
                        orderIndex = i
                    ).run(data::add)
                }
            }
            m_expandedAdapter.setData(data)
        }
    }

    // Adapter of the navigation drawer menu; the view holders below build its footer, account header
    // and the HSBC and impact account summary rows.
    inner class FooterViewHolder internal constructor(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.nav_menu_footer, parent, false), this@NavMenuItemsAdapter
    ) {
        /**
         * The logout button's listener is set once in init, since binding does nothing.
         */
        private val m_logoutBtn: Button = itemView.findViewById(R.id.logout_btn)

        override fun onBindViewHolder(item: NavMenuItem) {}

        init {
            m_logoutBtn.setOnClickListener {
                // The logout dialog is requested from the activity before the drawer closes.
                m_activity.showDialog(3)
                m_navDrawer.closeDrawer()
            }
        }
    }

    /**
     * The menu header. readWriteDrawableId is 0, so the account icon is only visible, and
     * clickable, for read-only paid users.
     */
    inner class HeaderViewHolder internal constructor(parent: ViewGroup) : AccountViewHolder(
        m_layoutInflater.inflate(
            R.layout.nav_menu_header,
            parent,
            false
        ),
        this@NavMenuItemsAdapter,
        R.id.account_text,
        R.id.account_type_text,
        R.id.account_icon_readonly,
        R.id.ibkr_icon,
        R.drawable.readonly,
        0
    ) {
        private val m_ibIconPanel: View = itemView.findViewById(R.id.logo_company_container)
        private val m_ibTwsText: TextView = itemView.findViewById(R.id.ib_text)
        private val m_servicesButton: TextView = itemView.findViewById(R.id.servicesButton)
        private val m_ibIcon: ImageView = itemView.findViewById(R.id.ib_icon)
        private val m_simTradingSign: TextView =
            itemView.findViewById(R.id.sim_trading_sign) as TextView
        private val m_accountClickArea: LinearLayout = itemView.findViewById(R.id.account_click_area)
        private val m_accountMenuSwitchPanel: View =
            itemView.findViewById(R.id.new_account_menu_switch)
        private val m_accountMenuSwitch: SwitchCompat =
            m_accountMenuSwitchPanel.findViewById(R.id.item_switch)

        override fun onBindViewHolder(item: NavMenuItem?) {
            // This holder registers for drawer state changes on its first bind, before the account
            // data is bound.
            if (!m_drawerStateChangedListeners.contains(this)) m_drawerStateChangedListeners.add(this)
            // The services button is refreshed after the account data is bound.
            super.onBindViewHolder(item)
            IbKeyServicesFragment.updateServicesButton(m_servicesButton)
        }

        /**
         * Besides the account refresh, reapplies the watermark to the simulated trading sign.
         */
        override fun checkTradingLogin() {
            super.checkTradingLogin()
            BaseUIUtil.setWatermark(m_simTradingSign)
        }

        /**
         * The logo panel feeds the shared hotkey counter. The account area opens AccountActivity,
         * unless that is already the current activity, and always closes the drawer.
         */
        init {
            m_ibIconPanel.setOnClickListener(m_hotkeyListener)
            m_accountClickArea.setOnClickListener {
                if (!ActivityStackCollapser.isSameActivity(
                        m_activity,
                        AccountActivity::class.java
                    )
                ) {
                    val intent = Intent(m_activity, AccountActivity::class.java)
                    intent.putExtra("open_in_root", true)
                    m_navDrawer.navigateAway(AccountFragment::class.java, intent)
                }
                m_navDrawer.closeDrawer()
            }
            IbKeyServicesFragment.setupServicesButton(
                m_servicesButton,
                m_activity.supportFragmentManager
            )
            // When a white-label logo image exists, the text beside the logo is shown with the app
            // name; the bitmap itself is only used for white-labeled builds.
            if (Client.instance().whiteLabeledLogoImage() != null) {
                BaseUIUtil.visibleOrGone(m_ibTwsText, true)
                val appName = if (Control.whiteLabeled()) Control.getWhitelabeledAppName() else "Handy Trader"
                m_ibTwsText.text = appName
                if (Control.whiteLabeled() && Client.instance()
                        .whiteLabeledLogoImage() != null
                ) {
                    m_ibIcon.setImageBitmap(Client.instance().whiteLabeledLogoImage())
                }
            } else {
                // Without a white-label image the default logo is shown alone, at its own width.
                m_ibIcon.setImageResource(R.drawable.ib_logo)
                BaseUIUtil.visibleOrGone(m_ibTwsText, false)
                run {
                    val tempParams: ViewGroup.LayoutParams = m_ibIcon.layoutParams
                    // Assumes the icon's parent is a RelativeLayout; params of any other type
                    // would throw ClassCastException here.
                    val params = tempParams as RelativeLayout.LayoutParams
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    m_ibIcon.layoutParams = params
                }
            }
            // Flips the switch, stores the menu choice through UIUtil.switchToLegacyMenu(false),
            // then recreates the activity.
            m_accountMenuSwitchPanel.setOnClickListener {
                m_accountMenuSwitch.toggle()
                UIUtil.switchToLegacyMenu(false)
                m_activity.recreate()
            }
        }
    }

    /**
     * Summary variant for the UI selected by AllowedFeatures.useHsbcUi(): no cash row, no chart,
     * no secondary net liquidation label, and the buying power row shows the cash value.
     */
    inner class HsbcAccountSummaryViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: SelectableAdapter
    ) : BaseImpactAccountSummaryViewHolder(inflater, parent, adapter) {
        /**
         * Registers in init, once per holder, for drawer state changes; the invested label also
         * gets its own string.
         */
        init {
            m_drawerStateChangedListeners.add(this)
            investedLabelTV.setText(R.string.IMPACT_NAVMENU_ACCOUNT_INVESTED_HSBC)
        }

        /**
         * The row keeps the buying power label, but its value and visibility follow cashText.
         */
        override fun bindBuyingPowerRow(data: ImpactNavigationAccountSummaryItem) {
            val isSet = BaseUtils.isNotNull(data.cashText)
            if (isSet) {
                buyingPowerValueTV.text = data.cashText
            }
            buyingPowerValueTV.visibility = if (isSet) View.VISIBLE else View.GONE
            buyingPowerLabelTV.visibility = if (isSet) View.VISIBLE else View.GONE
        }

        override fun depositButtonVisibility(): Boolean {
            return HSBCFeatureManager.isDepositButtonVisibleForHSBC()
        }

        override fun withdrawButtonVisibility(): Boolean {
            return HSBCFeatureManager.isWithdrawAllowedForHSBC()
        }

        override fun bindNetLiqLabelSecTV(
            netLiqLabelSecTV: View,
            data: ImpactNavigationAccountSummaryItem
        ) {
            netLiqLabelSecTV.visibility = View.GONE
        }

        override fun bindCashRow(
            cashLabelTV: TextView,
            cashValueTV: TextView,
            defaultColor: Int,
            negativeColor: Int,
            data: ImpactNavigationAccountSummaryItem
        ) {
            cashLabelTV.visibility = View.GONE
            cashValueTV.visibility = View.GONE
        }

        override fun bidInvestedAndCashChartGroup(
            investedAndCashChartGroup: Group,
            investedAndCashChartPB: ProgressBar,
            data: ImpactNavigationAccountSummaryItem
        ) {
            investedAndCashChartGroup.visibility = View.GONE
        }

        /**
         * Each button is wired only when HSBCFeatureManager allows it. Withdraw goes to the
         * drawer's WITHDRAW_FUNDS item. Deposit goes to DEPOSIT_FUNDS when the user has
         * FINANCIAL_INBOUND; without that right it opens HSBCDepositDialogFragment.
         */
        override fun handleProdUser() {
            super.handleProdUser()
            val menuItems = TwsMenuItemProvider.getMenuItems(m_activity, false)
            if (HSBCFeatureManager.isWithdrawAllowedForHSBC()) {
                setupButtonByUAR(LinksDescriptor.FUND_WITHDRAW, withdrawButton)
                val withdrawal = menuItems["WITHDRAW_FUNDS"] as MenuItemDataHolder?
                withdrawButton.setOnClickListener {
                    // If the provider has no WITHDRAW_FUNDS item, the tap does nothing.
                    if (null != withdrawal) m_navDrawer.onItemClick(withdrawal)
                }
            }
            if (HSBCFeatureManager.isDepositButtonVisibleForHSBC()) {
                // The link request is only made for users who may send money in; others get the
                // dialog and no link request.
                if (UARDataManager.checkPermission(UserAccessRight.FINANCIAL_INBOUND)) {
                    setupButtonByUAR(LinksDescriptor.FUND_DEPOSIT, depositButton)
                    val deposit = menuItems["DEPOSIT_FUNDS"] as MenuItemDataHolder?
                    depositButton.setOnClickListener {
                        if (null != deposit) m_navDrawer.onItemClick(deposit)
                    }
                } else {
                    depositButton.setOnClickListener {
                        HSBCDepositDialogFragment.Companion.showDialog(m_activity.supportFragmentManager)
                    }
                }
            }
        }

        /**
         * Only asks UARDataManager for links when the cache has no list for this link type; with a
         * cached list it does nothing, and HsbcButtonLinksProcessor receives the button otherwise.
         */
        fun setupButtonByUAR(linksDescriptor: LinksDescriptor, button: Button) {
            val links = LinksCache.instance()
                .cache()[linksDescriptor.linkType().linkType()] as List<*>?
            if (links == null) {
                UARDataManager.getOrRequestLinks(
                    linksDescriptor.linkType().linkType(),
                    HsbcButtonLinksProcessor(button)
                )
            }
        }
    }

    /**
     * Summary variant with a cash row, a negative net liquidation label and the invested/cash
     * chart; deposit and withdraw follow the user's access rights.
     */
    inner class ImpactAccountSummaryViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: SelectableAdapter
    ) : BaseImpactAccountSummaryViewHolder(inflater, parent, adapter) {
        init {
            m_drawerStateChangedListeners.add(this)
        }

        /**
         * Deposit needs FINANCIAL_INBOUND and withdraw needs FINANCIAL_OUTBOUND.
         */
        override fun depositButtonVisibility(): Boolean {
            return UARDataManager.checkPermission(UserAccessRight.FINANCIAL_INBOUND)
        }

        override fun withdrawButtonVisibility(): Boolean {
            return UARDataManager.checkPermission(UserAccessRight.FINANCIAL_OUTBOUND)
        }

        /**
         * NaN means the value is unknown, so only a known negative net liquidation shows the
         * secondary label.
         */
        override fun bindNetLiqLabelSecTV(
            netLiqLabelSecTV: View,
            data: ImpactNavigationAccountSummaryItem
        ) {
            netLiqLabelSecTV.visibility =
                if (!java.lang.Double.isNaN(data.netLiquidationValue) && data.netLiquidationValue < 0) View.VISIBLE else View.GONE
        }

        /**
         * A known negative cash value switches the label to IMPACT_NAVMENU_ACCOUNT_CASH_2 and
         * colors the value negative; anything else uses the default label and color. The text is
         * kept when cashText is null.
         */
        override fun bindCashRow(
            cashLabelTV: TextView,
            cashValueTV: TextView,
            defaultColor: Int,
            negativeColor: Int,
            data: ImpactNavigationAccountSummaryItem
        ) {
            var cashColor = defaultColor
            val resId: Int
            if (!java.lang.Double.isNaN(data.cashValue) && data.cashValue < 0) {
                resId = R.string.IMPACT_NAVMENU_ACCOUNT_CASH_2
                cashColor = negativeColor
            } else {
                resId = R.string.PORTFOLIO_CASH_ROW_CASH
            }
            cashLabelTV.setText(resId)
            cashValueTV.setTextColor(cashColor)
            if (BaseUtils.isNotNull(data.cashText)) {
                cashValueTV.text = data.cashText
            }
        }

        /**
         * The chart only shows when both values are known and not negative. The bar gets the
         * invested share in percent: invested 750 and cash 250 give 750 / 1000 × 100 = 75.
         */
        override fun bidInvestedAndCashChartGroup(
            investedAndCashChartGroup: Group,
            investedAndCashChartPB: ProgressBar,
            data: ImpactNavigationAccountSummaryItem
        ) {
            if (!java.lang.Double.isNaN(data.investedValue) && data.investedValue >= 0
                && !java.lang.Double.isNaN(data.cashValue) && data.cashValue >= 0
            ) {
                investedAndCashChartGroup.visibility = View.VISIBLE
                val sum = data.investedValue + data.cashValue
                // A zero sum is mapped to 0 before dividing, because 0 / 0 is NaN and roundToInt
                // throws on NaN.
                investedAndCashChartPB.progress = if (sum == 0.0) 0 else
                    (data.investedValue / sum * 100).roundToInt()
            } else {
                investedAndCashChartGroup.visibility = View.GONE
            }
        }

        /**
         * Both buttons ask AssoAuthenticator for a URL of the matching link type when tapped.
         */
        override fun handleProdUser() {
            super.handleProdUser()
            depositButton.setOnClickListener {
                AssoAuthenticator.requestUrlViaLinksAndProcess(
                    m_activity,
                    LinkType.ACCOUNT_DEPOSIT.linkType()
                )
            }
            withdrawButton.setOnClickListener {
                AssoAuthenticator.requestUrlViaLinksAndProcess(
                    m_activity,
                    LinkType.ACCOUNT_WITHDRAW.linkType()
                )
            }
        }
    }

    /**
     * Icon, caption and optional badge row. The three view ids come from open methods called
     * during construction, so overrides must return constants and not rely on subclass fields,
     * which are not yet set at that point.
     */
    open inner class NavMenuItemBasicViewHolder(layoutRes: Int, parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(layoutRes, parent, false), this@NavMenuItemsAdapter) {
        private val m_iconImage: ImageView = itemView.findViewById(iconImageResId())
        val m_itemText: TextView = itemView.findViewById(captionTextResId())
        val m_newBadge = itemView.findViewById<TextView?>(badgeResId())

        override fun onBindViewHolder(item: NavMenuItem?) {
            if (item != null) {
                val generalItem = (item as NavMenuGeneralItem)
                m_itemText.text = generalItem.dataHolder?.caption()
                // The activation state both marks the row and picks the icon.
                val activated = (generalItem.dataHolder?.isActivated(m_activity))!!
                itemView.isActivated = activated
                generalItem.dataHolder?.let {
                    it.srcResId()?.let { src ->
                        m_iconImage.setImageResource(src)
                    }
                    // An activated item with a selected icon shows that icon instead of the normal
                    // one.
                    if (activated) {
                        it.srcSelectedResId()?.let { srcSel ->
                            m_iconImage.setImageResource(srcSel)
                        }
                    }
                }
                // The listener is rebuilt for each bound item, so a recycled row never calls the
                // previous item.
                itemView.setOnClickListener(this.getOnClickListener(generalItem))
                this.badgeProcessing(generalItem)
            }
        }

        /**
         * Marks a new-feature intro as done, when the counter is that kind, before sending the
         * data holder to the selection listener.
         */
        open fun getOnClickListener(item: NavMenuGeneralItem?): View.OnClickListener? {
            return View.OnClickListener {
                if (item != null) {
                    val dataHolder = item.dataHolder
                    if (dataHolder != null) {
                        (dataHolder.counterAccessor() as? MenuItemDataHolder.BaseNewFeatureCounterAccessor?)?.markIntroAsDone()
                        m_itemSelectedListener?.onChildItemClick(dataHolder)
                    }
                }
            }
        }

        /**
         * A layout without the badge view skips this; otherwise the badge shows when there is a
         * count or when badges are forced.
         */
        open fun badgeProcessing(item: NavMenuGeneralItem?) {
            m_newBadge?.takeIf { item != null }?.let { badge ->
                val dataHolder = item?.dataHolder
                BaseUIUtil.visibleOrGone(badge, null != dataHolder?.counterAccessor()?.count() || AllowedFeatures.s_forceNavMenuNewBadges.get())
            }
        }

        /**
         * Subclasses with other layouts override these three ids.
         */
        open fun badgeResId(): Int {
            return R.id.new_badge
        }

        open fun captionTextResId(): Int {
            return R.id.nav_text
        }

        open fun iconImageResId(): Int {
            return R.id.nav_icon_image
        }


    }

    /**
     * Basic row with a counter badge; subclasses can pass a layout, which otherwise defaults to
     * nav_menu_item_basic_with_counter.
     */
    open inner class PendingTasksViewHolder(parent: ViewGroup, integer: Int? = null) : NavMenuItemBasicViewHolder(integer ?: R.layout.nav_menu_item_basic_with_counter, parent) {
        override fun getOnClickListener(item: NavMenuGeneralItem?): View.OnClickListener? {
            return View.OnClickListener {
                val accessor = item?.dataHolder?.counterAccessor()
                (accessor as? MenuItemDataHolder.BaseNewFeatureCounterAccessor?)?.markIntroAsDone()
                if (item != null) {
                    val dataHolder = item.dataHolder
                    if (dataHolder != null) {
                        // Marks the item's intent with "PENDING_PORTAL_TASKS" before it goes to
                        // the listener; with no intent nothing is added.
                        val intent = dataHolder.intent()
                        intent?.putExtra("PENDING_PORTAL_TASKS", true)
                        m_itemSelectedListener?.onChildItemClick(dataHolder)
                    }
                }
            }
        }

        /**
         * Unlike the base version, the badge shows the count as its text; a null count gives empty
         * text.
         */
        override fun badgeProcessing(item: NavMenuGeneralItem?) {
            m_newBadge?.takeIf { item != null }?.let { badge ->
                val dataHolder = item?.dataHolder
                val count = (dataHolder?.counterAccessor()?.count())
                BaseUIUtil.visibleOrGone(badge, null != count || AllowedFeatures.s_forceNavMenuNewBadges.get())
                badge.text = count
            }
        }
    }

    /**
     * Impact layout for pending tasks: the main text takes the short caption and a details line
     * takes the full caption.
     */
    inner class ImpactPendingTasksViewHolder(parent: ViewGroup) : PendingTasksViewHolder(parent, R.layout.nav_menu_item_with_counter_impact) {
        private val detailsTV: TextView = itemView.findViewById(R.id.detailsTextView)

        /**
         * Runs after the base bind, so its captions replace the full caption the base bind wrote.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            super.onBindViewHolder(item)
            if (item != null) {
                val generalItem = (item as NavMenuGeneralItem)
                detailsTV.text = generalItem.dataHolder?.caption()
                m_itemText.text = generalItem.dataHolder?.shortCaption()
            }
        }

        /**
         * These overrides are read from the base constructor, which is why they only return fixed
         * ids.
         */
        override fun captionTextResId(): Int {
            return R.id.captionTextView
        }

        override fun iconImageResId(): Int {
            return R.id.iconImageView
        }
    }

    /**
     * Referral row for impact builds, with the fee text chosen by AllowedFeatures.globalTrader().
     */
    inner class ImpactFriendReferralViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.nav_menu_item_impact_refer_a_friend, parent, false), this@NavMenuItemsAdapter) {
        private val m_getText = itemView.findViewById<TextView>(R.id.get_text)

        override fun onBindViewHolder(item: NavMenuItem?) {
            itemView.setOnClickListener(this.getOnClickListener(item as NavMenuGeneralItem))
            // Global trader builds show GLOBAL_REFERRAL_FEE; other builds show
            // IMPACT_REFERRAL_FEE.
            m_getText.setText(if (AllowedFeatures.globalTrader()) R.string.GLOBAL_REFERRAL_FEE else R.string.IMPACT_REFERRAL_FEE)
        }

        private fun getOnClickListener(item: NavMenuGeneralItem): View.OnClickListener? {
            return View.OnClickListener {
                val dataHolder = item.dataHolder
                if (dataHolder != null) {
                    m_itemSelectedListener?.onChildItemClick(dataHolder)
                }
            }
        }
    }

    /**
     * Bottom row with logout, the privacy mode toggle and the hotkey button.
     */
    inner class LogoutViewHolder(inflater: LayoutInflater, parent: ViewGroup, adapter: SelectableAdapter) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(inflater.inflate(R.layout.nav_menu_item_logout, parent, false), adapter), OnDrawerStateChangedListener {
        /**
         * Overridden to do nothing, so tapping the row itself has no effect.
         */
        override fun onItemClick() {}

        private val m_logoutBtn: Button = itemView.findViewById(R.id.logoutButton)

        private val m_privacyToggleBtn: CheckBox = itemView.findViewById(R.id.privacyModeToggleButton)

        private val m_privateHotkeyButton: View = itemView.findViewById(R.id.privateHotkeyButton)

        init {
            m_logoutBtn.setOnClickListener {
                // The base ViewHolder's onItemClick runs only from the logout button.
                super@LogoutViewHolder.onItemClick()
            }
            m_privateHotkeyButton.setOnClickListener(m_hotkeyListener)
            m_privacyToggleBtn.setOnClickListener {
                m_activity.togglePrivacyMode()
            }

            // Registers in init, once per holder, for drawer state changes.
            m_drawerStateChangedListeners.add(this)
        }

        override fun onBindViewHolder(item: NavMenuItem?) {
            updatePrivacyToggle()
        }

        override fun onDrawerStateChanged() {
            updatePrivacyToggle()
        }

        /**
         * The toggle is only visible when Config has privacy mode enabled; its checked state
         * follows the activity's current privacy mode.
         */
        fun updatePrivacyToggle() {
            val visible = Config.INSTANCE.privacyMode()
            BaseUIUtil.visibleOrGone(m_privacyToggleBtn, visible)
            m_privacyToggleBtn.setChecked(m_activity.privacyMode())
        }
    }

    /**
     * Banner that can be dismissed, optionally restoring the old menu or opening "learn more". The
     * description and button text are set once, when the holder is created.
     */
    inner class NavMenuDeprecationBannerViewHolder(parent: ViewGroup) :
        MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
            m_layoutInflater.inflate(R.layout.nav_menu_deprecation_banner, parent, false),
            this@NavMenuItemsAdapter
        ) {
        private val tvDesc =
            itemView.findViewById<TextView>(R.id.tvDesc)
        private val ivClose =
            itemView.findViewById<ImageButton>(R.id.ivClose)
        private val btnAck =
            itemView.findViewById<Button>(R.id.btnAck)
        private val btnRestoreNavMenu =
            itemView.findViewById<Button>(R.id.btnRestoreNavMenu)

        init {
            // The description goes through CL.applyWhiteLabeledTags with the literal
            // `${mobileTws}` tag.
            tvDesc.text = CL.applyWhiteLabeledTags(L.getString(R.string.NAV_MENU_DEPRECATION_BANNER_DESC), "\${mobileTws}")
            btnAck.text =
                L.getString(if (allowWhatsNew()) R.string.LEARN_MORE_TITLE_CASE else R.string.GOT_IT)
        }
        /**
         * The three listeners capture the bound item, so the dismiss animation reports the right
         * item.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            if (item != null) {
                btnAck.setOnClickListener {
                    dismissBanner(item, openLearnMore = allowWhatsNew())
                }
                ivClose.setOnClickListener {
                    dismissBanner(item)
                }
                btnRestoreNavMenu.setOnClickListener {
                    dismissBanner(item, restoreNavMenu = true)
                }
            }
        }

        /**
         * The dismissal is saved in Config before the 500 ms fade starts;
         * DismissBannerAnimatorListener gets the adapter, item and flags to finish the work.
         */
        fun dismissBanner(
            item: NavMenuItem,
            restoreNavMenu: Boolean = false,
            openLearnMore: Boolean = false
        ) {
            // With no Config instance, nothing is saved and the banner does not fade.
            Config.INSTANCE?.let {
                it.navMenuDeprecationBannerDismissed(true)
                itemView
                    .animate()
                    .alpha(0.0f)
                    .setDuration(500L)
                    .setListener(
                        DismissBannerAnimatorListener(
                            this@NavMenuItemsAdapter,
                            item,
                            restoreNavMenu,
                            openLearnMore
                        )
                    )
            }
        }
    }

    /**
     * Paused-session row with a resume button.
     */
    @Suppress("ViewHolder")
    inner class SessionPausedViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(m_layoutInflater.inflate(R.layout.paused_session, parent, false), this@NavMenuItemsAdapter) {
        val btnResume: Button = itemView.findViewById(R.id.btnResume)
        val tvReadOnlyMode: TextView = itemView.findViewById(R.id.tvReadOnlyMode)

        init {
            btnResume.setOnClickListener {
                // The resume button starts full authentication only when RoRwSwitchLogic finds it
                // needed.
                RoRwSwitchLogic.startFullAuthIfNeeded(m_activity) {
                    // Nothing to do once authentication has completed
                }
            }
        }

        /**
         * The read-only text comes from the item's caption; other items leave it unchanged.
         */
        override fun onBindViewHolder(item: NavMenuItem?) {
            (item as? NavMenuGeneralItem)?.dataHolder?.let {
                tvReadOnlyMode.text = it.caption()
            }
        }
    }

    /**
     * Up to four action slots filled from the item's actions() in order. Slots 1 and 2 are never
     * hidden here, while slots 3 and 4 are hidden when there are too few actions.
     */
    @Suppress("ViewHolder")
    inner class TopActionsViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.nav_menu_top_actions, parent, false), this@NavMenuItemsAdapter) {

        val m_action1Container: View = itemView.findViewById(R.id.action_1_container)
        val m_action1IconImage: ImageView = m_action1Container.findViewById(R.id.action_icon_image)
        val m_action1Text: TextView = m_action1Container.findViewById(R.id.action_text)
        val m_action1NotificationDot: View = m_action1Container.findViewById(R.id.notification_dot)
        val m_action1TwsNotificationButton: TwsNotificationButton = m_action1Container.findViewById(R.id.twsNotificationButton)

        val m_action2Container: View = itemView.findViewById(R.id.action_2_container)
        val m_action2IconImage: ImageView = m_action2Container.findViewById(R.id.action_icon_image)
        val m_action2Text: TextView = m_action2Container.findViewById(R.id.action_text)
        val m_action2NotificationDot: View = m_action2Container.findViewById(R.id.notification_dot)
        val m_action2TwsNotificationButton: TwsNotificationButton = m_action2Container.findViewById(R.id.twsNotificationButton)

        val m_action3Container: View = itemView.findViewById(R.id.action_3_container)
        val m_action3IconImage: ImageView = m_action3Container.findViewById(R.id.action_icon_image)
        val m_action3Text: TextView = m_action3Container.findViewById(R.id.action_text)
        val m_action3NotificationDot: View = m_action3Container.findViewById(R.id.notification_dot)
        val m_action3TwsNotificationButton: TwsNotificationButton = m_action3Container.findViewById(R.id.twsNotificationButton)

        val m_action4Container: View = itemView.findViewById(R.id.action_4_container)
        val m_action4IconImage: ImageView = m_action4Container.findViewById(R.id.action_icon_image)
        val m_action4Text: TextView = m_action4Container.findViewById(R.id.action_text)
        val m_action4NotificationDot: View = m_action4Container.findViewById(R.id.notification_dot)
        val m_action4TwsNotificationButton: TwsNotificationButton = m_action4Container.findViewById(R.id.twsNotificationButton)

        override fun onBindViewHolder(item: NavMenuItem?) {
            if (item == null) {
                return
            }
            (item as NavMenuGeneralItem).apply {
                // Padding on the notification buttons is reset on every bind.
                listOf(m_action1TwsNotificationButton, m_action2TwsNotificationButton, m_action3TwsNotificationButton, m_action4TwsNotificationButton).forEach {
                    it.setPadding(0, 0, 0, 0)
                }
                // An action whose aQaId() is "Notifications" shows the notification button in
                // place of the icon, and the slot's tap is forwarded to it with performClick.
                if (actions().size > 0) {
                    val action = actions()[0] as MenuItemDataHolder
                    m_action1TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action1IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action1TwsNotificationButton.updateNotificationButton()
                        m_action1Container.setOnClickListener { m_action1TwsNotificationButton.performClick() }
                    } else {
                        // Other actions must have an icon resource; a null srcResId() throws here.
                        m_action1IconImage.setImageResource(action.srcResId()!!)
                        m_action1Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action1Text.text = action.caption()
                    m_action1Container.isActivated = action.isActivated(m_activity)
                    m_action1NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                }
                if (actions().size > 1) {
                    val action = actions()[1] as MenuItemDataHolder
                    m_action2TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action2IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action2TwsNotificationButton.updateNotificationButton()
                        m_action2Container.setOnClickListener { m_action2TwsNotificationButton.performClick() }
                    } else {
                        m_action2IconImage.setImageResource(action.srcResId()!!)
                        m_action2Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action2Text.text = action.caption()
                    m_action2Container.isActivated = action.isActivated(m_activity)
                    m_action2NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                }
                // Slots 3 and 4 also set their container visible, so a recycled row that hid them
                // shows them again.
                if (actions().size > 2) {
                    val action = actions()[2] as MenuItemDataHolder
                    m_action3Container.visibility = View.VISIBLE
                    m_action3TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action3IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action3TwsNotificationButton.updateNotificationButton()
                        m_action3Container.setOnClickListener { m_action3TwsNotificationButton.performClick() }
                    } else {
                        m_action3IconImage.setImageResource(action.srcResId()!!)
                        m_action3Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action3Text.text = action.caption()
                    m_action3Container.isActivated = action.isActivated(m_activity)
                    m_action3NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                } else {
                    m_action3Container.visibility = View.GONE
                }
                if (actions().size > 3) {
                    val action = actions()[3] as MenuItemDataHolder
                    m_action4Container.visibility = View.VISIBLE
                    m_action4TwsNotificationButton.visibility = if (action.aQaId() == "Notifications") View.VISIBLE else View.GONE
                    m_action4IconImage.visibility = if (action.aQaId() != "Notifications") View.VISIBLE else View.GONE
                    if (action.aQaId() == "Notifications") {
                        m_action4TwsNotificationButton.updateNotificationButton()
                        m_action4Container.setOnClickListener { m_action4TwsNotificationButton.performClick() }
                    } else {
                        m_action4IconImage.setImageResource(action.srcResId()!!)
                        m_action4Container.setOnClickListener { onChildItemClick(action) }
                    }
                    m_action4Text.text = action.caption()
                    m_action4Container.isActivated = action.isActivated(m_activity)
                    m_action4NotificationDot.visibility = if (showRedDot(action)) View.VISIBLE else View.GONE
                } else {
                    m_action4Container.visibility = View.GONE
                }
            }
        }

        /**
         * The red dot needs a count that is not null, not "" and not "0", on an action that is not
         * the notifications one. For example, "3" shows the dot, while "0" does not.
         */
        fun showRedDot(action: MenuItemDataHolder): Boolean {
            return action.counterAccessor()?.count() != "0" && action.counterAccessor()?.count() != "" && action.counterAccessor()?.count() != null && action.aQaId() != "Notifications";
        }

        /**
         * A no-op, so the row itself never takes on activation; only the slot containers are
         * marked.
         */
        override fun setActivated(activated: Boolean) {
        }

        /**
         * Slot taps go to the selection listener.
         */
        fun onChildItemClick(holder: MenuItemDataHolder) {
            m_itemSelectedListener?.onChildItemClick(holder)
        }
    }

    /**
     * A nested class that reaches the adapter through m_adapter, which must be a
     * NavMenuItemsAdapter. Clicks read adapterPosition at tap time, not at bind time.
     */
    class TwoFactorViewHolder(inflater: LayoutInflater, container: ViewGroup, adapter: SelectableAdapter) :
        MultiViewTypeAdapter.ViewHolder<Any?>(inflater.inflate(R.layout.nav_menu_item_twofactor, container, false), adapter) {
        val iconIV: ImageView = itemView.findViewById(R.id.iconImageView)
        val contentTV: LinkTextView = itemView.findViewById(R.id.contentTextView)
        val primaryBtn: TextView = itemView.findViewById(R.id.primaryActionButton)
        val secondaryBtn: TextView = itemView.findViewById(R.id.secondaryActionButton)

        init {
            val constraintSet = ConstraintSet()
            // The constraints from a separate layout resource replace those of the inflated
            // layout, whose root must be a ConstraintLayout.
            constraintSet.load(itemView.context, R.layout.nav_menu_item_twofactor_constraints)
            constraintSet.applyTo(itemView as ConstraintLayout)
            // Removes the row's own click listener; only the link and the two buttons react.
            itemView.setOnClickListener(null)
            val parentAdapter = m_adapter as NavMenuItemsAdapter
            contentTV.linkClickCallback({ -> parentAdapter.onTwoFactorUrlClick(adapterPosition) }, true)
            primaryBtn.setOnClickListener { parentAdapter.onTwoFactorActionClick(adapterPosition, true) }
            // The secondary button runs the primary action when the primary button is hidden,
            // matching the text that bind puts on it.
            secondaryBtn.setOnClickListener { parentAdapter.onTwoFactorActionClick(adapterPosition, primaryBtn.visibility == View.GONE) }
        }

        override fun onBindViewHolder(item: Any?) {
            onBindViewHolder(item as NavMenuItem?)
        }

        /**
         * A secondaryBtnText of 0 means a single button. For example, with 0 the secondary button
         * shows primaryBtnText and the primary button is hidden; with a non-zero value both are
         * shown, each with its own text.
         */
        fun onBindViewHolder(item: NavMenuItem?) {
            val twoFAItem = item as NavMenuTwoFactorItem
            iconIV.setImageResource(twoFAItem.iconResId)
            iconIV.imageTintList = twoFAItem.iconTint
            contentTV.text = twoFAItem.contentText
            contentTV.stripUnderLines()
            if (twoFAItem.secondaryBtnText != 0) {
                secondaryBtn.setText(twoFAItem.secondaryBtnText)
                primaryBtn.visibility = View.VISIBLE
                primaryBtn.setText(twoFAItem.primaryBtnText)
            } else {
                secondaryBtn.setText(twoFAItem.primaryBtnText)
                primaryBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Hosts a RestWebAppFragment of the given class under the given tag inside the row. The
     * fragment only exists while the drawer is visible and is removed on the adapter's onPause.
     */
    inner class WebAppViewHolder(container: ViewGroup, val m_tag: String, val m_fragmentClass: Class<*>) : MultiViewTypeAdapter.ViewHolder<Any?>(m_layoutInflater.inflate(R.layout.nav_menu_item_webapp, container, false), this@NavMenuItemsAdapter),
        OnPauseListener {
        var m_fragment: RestWebAppFragment<*>? = null

        override fun onBindViewHolder(item: Any?) {
            onBindViewHolder(item as NavMenuItem?)
        }

        fun attachFragment() {
            // The fragment is only created when there is none and the start drawer is visible, so
            // a row attached while the drawer is hidden stays empty until it is attached again.
            if (m_fragment == null && m_navDrawer.drawerLayout().isDrawerVisible(Gravity.START)) {
                // The fragment class must have a public no-argument constructor, because
                // newInstance calls it through reflection.
                m_fragment = m_fragmentClass.newInstance() as RestWebAppFragment<*>
                // Committed at once and allowed after state has been saved, so the fragment is in
                // place before the row is drawn.
                m_activity.supportFragmentManager.beginTransaction().replace(R.id.webapp_root, m_fragment!!, m_tag)
                    .commitNowAllowingStateLoss()
                // The holder adds itself for pause only when it has made a fragment, matching the
                // one removal in onPause.
                m_onPauseListeners.add(this)
            }
        }

        fun onBindViewHolder(item: NavMenuItem?) {
        }

        /**
         * Removes the fragment and clears the field, so the next attachFragment makes a new one.
         */
        override fun onPause() {
            if (m_fragment != null) {
                m_activity.supportFragmentManager.beginTransaction().remove(m_fragment!!).commitNowAllowingStateLoss()
                m_fragment = null
            }
        }
    }

}

/**
 * A tap on a set-up entry: the drawer opens what the entry names.
 */
private fun onSetupItemClick(adapter: NavMenuItemsAdapter, holder: MenuItemDataHolder, view: View) {
    // The tapped view is not used; only the data holder reaches the drawer.
    adapter.m_navDrawer.onItemClick(holder)
}
