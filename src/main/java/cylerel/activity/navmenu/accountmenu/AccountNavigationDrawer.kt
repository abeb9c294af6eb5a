/*
 * Builds the account navigation drawer's item list from the holder map returned by
 * TwsMenuItemProvider, and keeps references to a few items so later events can redraw just those
 * rows. Portfolio totals are listened to only while the drawer is open or visible on resume; each
 * partition is pushed into the reused summary item on the UI thread. Account changes and resume go
 * through refreshItemsIfNeeded, which rebuilds the menu and redraws the action buttons and account
 * selector; quote counter updates redraw transactions and alerts. Items that depend on a link
 * appear only once that link is cached; otherwise an async request refreshes the menu when it
 * answers.
 */
package cylerel.activity.navmenu.accountmenu

import account.Account
import account.IAccountListener
import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.connection.util.BaseUtils
import com.ib.utils.IbCommonUtils
import control.Control
import control.LinksCache
import cylerel.activity.base.BaseActivity
import cylerel.activity.navmenu.NavMenuGeneralItem
import cylerel.activity.navmenu.NavMenuItem
import cylerel.activity.navmenu.NavigationDrawer
import cylerel.activity.navmenu.TwsMenuItemProvider
import cylerel.activity.portfolio.PortfolioTotalsManager
import cylerel.app.R
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.uar.UARDataManager
import cylerel.shared.util.LinksUtils
import links.ILinksProcessor
import links.LinkData
import links.LinksDescriptor
import portfolio.IRecentQuoteCountersProcessor
import portfolio.Partition
import portfolio.PartitionAllocationDataAdapter
import portfolio.RecentQuoteCountersCommand
import portfolio.TradeLaunchpadDataManager
import utils.S

class AccountNavigationDrawer(view: View, activity: BaseActivity<*>) : NavigationDrawer(view, activity), PortfolioTotalsManager.PortfolioTotalsListener, IRecentQuoteCountersProcessor {
    /**
     * Account the menu was last refreshed for. It starts null, so a first non-forced refresh with
     * a null account does nothing.
     */
    private var currentAccount: Account? = null
    /**
     * Account events always force a refresh, even when the same account object is reported again.
     */
    private val accountChangeListener = IAccountListener { account -> refreshItemsIfNeeded(account, true) }
    /**
     * Created once and reused across rebuilds, so partition data pushed into it survives
     * refreshMenuItems.
     */
    private var accountSummaryItem: AccountMenuAccountSummaryItem? = null

    /**
     * These references are reassigned on every build and are null when their key is missing from
     * the map, which makes the later notifications no-ops.
     */
    private var accountMenuActionButtonsNavItem: NavMenuItem? = null
    private var accountSelectorNavItem: NavMenuItem? = null
    private var transactionsNavItem: NavMenuItem? = null
    private var alertsNavItem: NavMenuItem? = null

    override fun layoutId(): Int = R.layout.drawer_layout

    init {
        // Runs once per instance from the constructor, so the drawer listener is registered
        // exactly once.
        init()
    }

    /**
     * Listens for the drawer being opened or closed to start or stop portfolio totals updates.
     */
    fun init() {
        addNavigationDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                // Totals are only wanted while the drawer is open; closing it stops the updates.
                PortfolioTotalsManager.addListener(this@AccountNavigationDrawer, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS)
            }

            override fun onDrawerClosed(drawerView: View) {
                PortfolioTotalsManager.removeListener(this@AccountNavigationDrawer)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    /**
     * Item order on screen is the order of the blocks below. Each block is added only when its key
     * is in the map, except the action buttons, which are always present.
     */
    override fun getMenuItemsInternal(activity: Activity?, isLayoutRefresh: Boolean): MutableList<NavMenuItem> {
        val menuItems = ArrayList<NavMenuItem>()

        if (activity == null) {
            // With no activity the menu is empty.
            return ArrayList()
        }

        val menuItemDataHolderMap = TwsMenuItemProvider.getMenuItems(activity, isLayoutRefresh)

        accountSelectorNavItem = menuItemDataHolderMap["ACCOUNT_SELECTOR"]?.let { holder ->
            NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_SELECTOR, holder).also { menuItems.add(it) }
        }

        // deprecation banner
        if (menuItemDataHolderMap["NAV_MENU_DEPRECATION_BANNER"] != null) {
            // The banner is added with a null holder; only the key's presence matters.
            menuItems.add(
                NavMenuGeneralItem(
                    NavMenuItem.Type.NAV_MENU_DEPRECATION_BANNER,
                    null
                )
            )
        }

        // account summary section
        menuItemDataHolderMap["ACCOUNT_SUMMARY"]?.let {
            if (accountSummaryItem == null) {
                accountSummaryItem = AccountMenuAccountSummaryItem()
            }
            // Adds the same instance each time, so the drawer keeps pointing at the item
            // notifyDrawer updates.
            menuItems.add(accountSummaryItem!!)
        }

        // all balances button
        menuItemDataHolderMap["ALL_BALANCES"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ALL_BALANCES, holder))
        }

        // deposit funds button
        menuItemDataHolderMap["DEPOSIT_FUNDS"]?.let { holder ->
            addIfLinkPresent(menuItems, NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_TOP_ACTION_BUTTON, holder),
                LinksDescriptor.TRANSFER_FUNDS_DEPOSIT)
        }

        // account action buttons
        accountMenuActionButtonsNavItem = NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_ACTION_BUTTONS, null)
        menuItems.add(accountMenuActionButtonsNavItem!!)

        // session paused
        menuItemDataHolderMap["SESSION_PAUSED"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.SESSION_PAUSED, holder))
        }

        // pending portal tasks
        menuItemDataHolderMap["PENDING_PORTAL_TASKS"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // debug
        menuItemDataHolderMap["DEBUG"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // event trader button
        menuItemDataHolderMap["EVENT_TRADER"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_PROMINENT_REDIRECT_ITEM, holder))
        }

        // configuration button
        menuItemDataHolderMap["CONFIG"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_COLOR_DOT_ITEM, holder))
        }

        // transactions button
        transactionsNavItem = menuItemDataHolderMap["TRANSACTIONS"]?.let { holder ->
            NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder).also { menuItems.add(it) }
        }

        // ibkey + banking button
        menuItemDataHolderMap["IBKEY_BANKING"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // alerts button
        alertsNavItem = menuItemDataHolderMap["ALERTS"]?.let { holder ->
            NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder).also { menuItems.add(it) }
        }

        // crypto + button
        menuItemDataHolderMap["CRYPTO_PLUS"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // message center button
        menuItemDataHolderMap["MESSAGE_CENTER"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // two factor button
        menuItemDataHolderMap["ACCOUNT_MENU_TWO_FACTOR"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // statements and tax documents button
        menuItemDataHolderMap["STATEMENTS_AND_TAX"]?.let { holder ->
            addIfLinkPresent(menuItems, NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder),
                LinksDescriptor.STATEMENTS_AND_TAX, true)
        }

        // transfer positions button
        menuItemDataHolderMap["TRANSFER_POSITIONS"]?.let { holder ->
            addIfLinkPresent(menuItems, NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder),
                LinksDescriptor.TRANSFER_POSITIONS)
        }

        // help and feedback button
        menuItemDataHolderMap["HELP_AND_FEEDBACK"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.ACCOUNT_MENU_GENERAL_ITEM, holder))
        }

        // Refer a friend button
        menuItemDataHolderMap["FRIEND_REFERRAL"]?.let { holder ->
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.FRIEND_REFERRAL, holder))
        }

        // ad banner
        tryAddAdsMenuItem(menuItems)

        // The LOG_OUT holder itself is unused; its presence only adds the trailing spacing and
        // footer.
        if (menuItemDataHolderMap["LOG_OUT"] != null) {
            // spacing
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.SPACING, null))

            // footer
            menuItems.add(NavMenuGeneralItem(NavMenuItem.Type.FOOTER, null))
        }

        return menuItems
    }

    override fun onResume() {
        super.onResume()
        Control.instance().addAccountListener(accountChangeListener)
        // When the drawer is already open on resume, onDrawerOpened will not fire again, so the
        // listener is re-added here.
        if (drawerLayout().isDrawerVisible(Gravity.START)) {
            PortfolioTotalsManager.addListener(this, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_NAVMENU_FLAGS)
        }
        TradeLaunchpadDataManager.instance().addListener(this)
        // Not forced: the menu rebuilds only if the account changed while paused.
        refreshItemsIfNeeded(Control.instance().account())
    }

    override fun onPause() {
        super.onPause()
        Control.instance().removeAccountListener(accountChangeListener)
        // Removal is unconditional, whether or not the listener was added.
        PortfolioTotalsManager.removeListener(this)
        TradeLaunchpadDataManager.instance().removeListener(this)
    }

    override fun supportsUarProcessing(): Boolean {
        return true
    }

    override fun onPartition(partition: Partition) {
        super.onPartition(partition)
        notifyDrawer(partition)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Rebuilds the items and redraws the summary row, run directly on the UI thread or posted
        // to it.
        val update = Runnable {
            refreshMenuItems()
            accountSummaryItem?.let { notifyItemChanged(it) }
        }
        if (IbCommonUtils.isUiThread()) {
            update.run()
        } else {
            m_activity.runOnUiThread(update)
        }
    }

    private fun notifyDrawer(partition: Partition) {
        // Partitions can arrive off the UI thread, so the item change is posted.
        m_activity.runOnUiThread {
            accountSummaryItem?.let { item ->
                if (PortfolioTotalsManager.isVisible == false) {
                    item.close()
                } else {
                    item.update(partition)
                }
                notifyItemChanged(item, Unit)
            }
        }
    }

    /**
     * The three highlight requests do nothing in this drawer.
     */
    override fun expandScrollHighlightTwoFactor() {
    }

    override fun expandScrollHighlightDebitCards() {
    }

    override fun expandScrollHighlightTransferPay() {
    }

    override fun refreshMenuItems() {
        super.refreshMenuItems()
        (m_activity as? BaseActivity<*>)?.let { baseActivity ->
            baseActivity.twsToolbars.forEach {
                BaseActivity.updateToolbarNavigationView(baseActivity)
            }
        }
    }

    /**
     * Adds the item when its link is present in the cache; if the links are not cached yet,
     * requests them and refreshes the menu once a matching link arrives.
     */
    private fun addIfLinkPresent(
        menuItems: MutableList<NavMenuItem>,
        menuItem: NavMenuItem,
        linkDescriptor: LinksDescriptor,
        needAnyLinkFromType: Boolean = false
    ) {
        // The link type keys the cache, and the link id is what must be present unless any link of
        // the type is enough.
        val linksType = linkDescriptor.linkType().linkType()
        val linkId = linkDescriptor.linkId()

        // A null entry means links of this type are not cached yet.
        val links = LinksCache.instance().cache()[linksType]
        if (links == null) {
            // The item is left out of this build. The callback refreshes the menu, which calls
            // this method again for the item.
            UARDataManager.getOrRequestLinks(linksType, object : ILinksProcessor {
                override fun onLinks(linksMap: Map<String, List<LinkData>>) {
                    val list = linksMap[linksType]
                    if (list != null) {
                        // With needAnyLinkFromType, any successful link of the type qualifies; for
                        // example STATEMENTS_AND_TAX passes true. Otherwise the exact link id must
                        // be in the list.
                        if ((needAnyLinkFromType && list.any { linkData -> linkData.isSuccess }) ||
                            LinksUtils.linksListContainsId(list, linkId)) {
                            refreshMenuItems()
                        }
                    }
                }

                override fun fail(msg: String?) {
                    // On failure the item simply stays absent and the error is logged.
                    S.err("Failed to get links for " + linksType + ". Reason: " + BaseUtils.notNull(msg))
                }
            })
        } else if ((needAnyLinkFromType && links.any { linkData -> linkData.isSuccess })
            || LinksUtils.linksListContainsId(links, linkId)) {
            // Links are already cached, so the item is added synchronously in its place within the
            // build order.
            menuItems.add(menuItem)
        }
    }

    override fun onCounterValues(counters: RecentQuoteCountersCommand.CounterValuesHolder?) {
        // Counter values may arrive on another thread; only the transactions and alerts rows are
        // redrawn, and only if they were built.
        BaseTwsPlatform.invokeInUIThread {
            transactionsNavItem?.let { notifyItemChanged(it) }
            alertsNavItem?.let { notifyItemChanged(it) }
        }
    }

    /**
     * Checks if we have actually something to refresh for the account related part of
     * navigation drawer items.
     *
     * @param account - the account.
     * @param forceRefresh - if true, we will update regardless of current account value.
     */
    private fun refreshItemsIfNeeded(account: Account?, forceRefresh: Boolean = false) {
        // Example: resume with account A after the last refresh used A does nothing, while an
        // account event for A refreshes anyway because it forces.
        if (forceRefresh || currentAccount != account) {
            currentAccount = account
            refreshMenuItems()
            // Only the action buttons and account selector are redrawn explicitly after the
            // rebuild.
            accountMenuActionButtonsNavItem?.let { notifyItemChanged(it) }
            accountSelectorNavItem?.let { notifyItemChanged(it) }
        }
    }
}
