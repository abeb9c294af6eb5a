package cylerel.activity.navmenu

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import control.AllowedFeatures
import control.Control
import cylerel.activity.base.BaseActivity
import cylerel.activity.base.PrivateHotKeyManager
import cylerel.activity.ibkey.debitcard.BitmapFragment
import cylerel.activity.ibkey.debitcard.IbKeyCardAdapter
import cylerel.activity.melneno.restapiwebapp.ads.AdsFragment
import cylerel.app.R
import cylerel.shared.ui.ExpandableAdapter
import cylerel.shared.ui.MultiViewTypeAdapter
import cylerel.shared.ui.SelectableAdapter
import cylerel.shared.util.BaseUIUtil
import kotlin.LazyThreadSafetyMode
import links.LinkType
import utils.S
import utils.TimedCounter

open class NavMenuItemsAdapter(
    activity: BaseActivity,
    navDrawer: NavigationDrawer
) : ExpandableAdapter(true) {

    companion object

    inner class SpacingViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.nav_menu_item_spacing, parent, false),
        this@NavMenuItemsAdapter
    ) {
        /**
         * The spacing layout is static, so there is nothing to bind.
         */
        override fun onBindViewHolder(item: NavMenuItem) {
        }
    }

    inner class DividerViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
        m_layoutInflater.inflate(R.layout.divider_with_vertical_spacing, parent, false),
        this@NavMenuItemsAdapter
    ) {
        override fun onBindViewHolder(item: NavMenuItem) {
            // Every divider shares the one m_hotkeyListener and its single counter, so taps on
            // different dividers all count toward the same five-click burst.
            itemView.setOnClickListener(m_hotkeyListener)
        }
    }

    interface OnDrawerStateChangedListener {
        fun onDrawerStateChanged()
    }

    interface OnDrawerClosedListener {
        fun onDrawerClosed()
    }

    interface OnItemSelectedListener {
        fun onChildItemClick(item: Any?)
        fun onTwoFactorClick(action: MenuItemTwoFactorHolder.Action)
        fun onTotalValueInfoIconClick()
        fun openUrl(url: String)
    }

    /**
     * Uses the basic holder unchanged; only the layout id passed in differs.
     */
    inner class NavMenuItemFriendRefViewHolder(i: Int, parent: ViewGroup) : NavMenuItemBasicViewHolder(i, parent)

    inner class CompleteApplicationViewHolder(parent: ViewGroup) : MultiViewTypeAdapter.ViewHolder<NavMenuItem>(
            m_layoutInflater.inflate(R.layout.nav_menu_item_complete_application, parent, false),
            this@NavMenuItemsAdapter
    ) {
        /**
         * The layout is static, so there is nothing to bind.
         */
        override fun onBindViewHolder(item: NavMenuItem) {
        }
    }

    /**
     * A nested class, not inner, so it holds no adapter reference beyond the one passed in.
     */
    class DebitCardViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        adapter: SelectableAdapter,
        bitmapFragment: BitmapFragment,
    ) : IbKeyCardAdapter.ViewHolder(inflater, parent, adapter, bitmapFragment)

    var m_itemSelectedListener: OnItemSelectedListener? = null
    val m_layoutInflater: LayoutInflater
    val m_activity: BaseActivity
    val m_navDrawer: NavigationDrawer

    /**
     * Created on first access, which happens only when a DEBIT_CARD row is built in
     * onCreateViewHolder, so menus without that row never add the fragment. NONE is used because
     * no lock is taken and the value is read from the main thread only.
     */
    val m_bitmapFragment: BitmapFragment by lazy(LazyThreadSafetyMode.NONE) { crateBitmapFragment() }

    /**
     * Entries may be null.
     */
    val m_onPauseListeners = ArrayList<OnPauseListener?>()
    val m_hotkeyListener: View.OnClickListener

    /**
     * Makes the group visible and routes its clicks through onSetupItemClick. A null icon id or
     * caption leaves the previous image or text in place.
     */
    fun setupItem2(group: ViewGroup, view: ImageView, view1: TextView, holder: MenuItemDataHolder) {
        group.visibility = View.VISIBLE
        group.setOnClickListener { v: View -> onSetupItemClick(this, holder, v) }
        holder.srcResId()?.let { view.setImageResource(it.toInt()) }

        // obtain caption for the item
        holder.caption()?.let { view1.text = it }
    }

    var m_tradeListHelper: TradeListMenuExpandableHelper
    var m_accountListHelper: AccountListMenuExpandableHelper
    var m_transfersListHelper: TransferListMenuExpandableHelper
    var m_researchListHelper: MenuExpandableLinksHelper
    var m_helpListHelper: HelpListMenuExpandableHelper
    var m_drawerStateChangedListeners: MutableList<OnDrawerStateChangedListener>
    var m_drawerClosedListeners: MutableSet<OnDrawerClosedListener>

    init {
        m_layoutInflater = LayoutInflater.from(activity)
        m_activity = activity
        m_navDrawer = navDrawer
        m_hotkeyListener = object : View.OnClickListener {
            // opens the private hotkey dialog after 5 clicks within 2 seconds
            val m_fifthClickCounter = TimedCounter(
                5,
                {
                    if (!BaseUIUtil.s_isPrivateHotKeyManagerInaccessible) {
                        try {
                            PrivateHotKeyManager.showHotkeyDialog(m_activity)
                        } catch (e: Exception) {
                            // Once the dialog throws, this process-wide flag stays set, so every
                            // later five-click burst skips the dialog instead of failing again.
                            BaseUIUtil.s_isPrivateHotKeyManagerInaccessible = true
                            S.err("PrivateHotKeyManager access error: $e", e)
                        }
                    }
                },
                2000L
            )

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
     * Looks up the tagged fragment first so that, after the activity is recreated, the retained
     * instance is reused instead of a second one being added under the same tag. commitNow
     * attaches it before the card holder receives it.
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
     * Every value returned by getItemViewType must have a branch here; an unmatched type throws
     * rather than returning an empty holder.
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

            // Each EXPANDED_* branch builds an Intent carrying only the links type, and passes the
            // section helper created once in init. All holders of that type therefore share one
            // helper.
            i == NavMenuItem.Type.EXPANDED_TRADE.value -> {
                val tradeIntent = Intent()
                tradeIntent.putExtra("cylerel.activity.links.linksType", "trade")
                ExpandedIServerViewHolder(parent, tradeIntent, m_tradeListHelper)
            }

            i == NavMenuItem.Type.EXPANDED_ACCOUNT.value -> {
                val accountIntent = Intent()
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
                val linkType: String =
                        if (Control.whiteLabeled()) "private_label" else LinkType.ABOUT_NEW.linkType()
                helpIntent.putExtra("cylerel.activity.links.linksType", linkType)
                ExpandedIServerViewHolder(parent, helpIntent, m_helpListHelper)
            }

            i == NavMenuItem.Type.SPACING.value -> {
                SpacingViewHolder(parent)
            }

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

            // Both types use the same holder, so they must bind identically.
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

            // Reuses the general item holder with a different layout rather than adding a holder
            // class.
            i == NavMenuItem.Type.ACCOUNT_MENU_PROMINENT_REDIRECT_ITEM.value -> {
                AccountMenuGeneralItemViewHolder(parent, R.layout.account_menu_prominent_redirect_item)
            }

            else -> {
                throw IllegalArgumentException("onCreateViewHolder() called with unknown viewType = $i")
            }
        }
        return holder
    }

    /**
     * Every root data element must be a NavMenuItem; anything else fails with ClassCastException
     * here.
     */
    override fun getItemViewType(i: Int): Int {
        val navMenuItem = getData(i) as NavMenuItem
        val type = navMenuItem.type.value
        return type
    }

    /**
     * Listeners run in registration order. The list keeps duplicates, so a listener added twice is
     * called twice. Adding or removing one from inside the callback throws
     * ConcurrentModificationException.
     */
    fun onDrawerStateChanged() {
        var drawerStateChangedListener: OnDrawerStateChangedListener
        for (drawerStateChangedListener2 in m_drawerStateChangedListeners) {
            drawerStateChangedListener = drawerStateChangedListener2
            drawerStateChangedListener.onDrawerStateChanged()
        }
    }

    /**
     * The set drops duplicate registrations and keeps insertion order, so each closed listener
     * runs once per close.
     */
    fun onDrawerClosed() {
        for (drawerClosedListener in m_drawerClosedListeners) {
            drawerClosedListener.onDrawerClosed()
        }
    }

    /**
     * Activation is cleared before the new list is installed, so it is not carried onto rows of
     * the new list.
     */
    override fun setRootData(list: List<*>?, vararg expandedPositions: Int) {
        clearActivation()
        super.setRootData(list, *expandedPositions)
    }

    /**
     * No-op while no item-selected listener is set.
     */
    private fun openUrl(url: String) {
        m_itemSelectedListener?.openUrl(url)
    }

    /**
     * i is an adapter position. NO_POSITION is logged and ignored, and a missing listener drops
     * the click silently.
     */
    fun onTwoFactorActionClick(i: Int, isPrimary: Boolean) {
        if (i == RecyclerView.NO_POSITION) {
            S.err("TwoFactor menu item has been clicked in NavMenu, but it's position is NO_POSITION")
            return
        }

        if (m_itemSelectedListener == null)
            return

        // The row at i must be a NavMenuTwoFactorItem, otherwise the cast throws.
        val menuItem = (getData(i) as NavMenuTwoFactorItem).menuItemTwoFactorHolder

        val action: MenuItemTwoFactorHolder.Action?
        if (isPrimary) {
            action = menuItem.primaryAction
        } else {
            action = menuItem.secondaryAction
        }

        // A null action for the chosen button is logged instead of being forwarded.
        action?.let { m_itemSelectedListener!!.onTwoFactorClick(it) } ?:
            S.err("${if (isPrimary) "PrimaryAction" else "SecondaryAction"} " +
                    "in TwoFactor menu item has been clicked in NavMenu, but related Action is null")
    }

}
