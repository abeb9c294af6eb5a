/*
 * Builds the keyed rows of the account navigation menu, each a MenuItemDataHolder that says how
 * the row looks and opens: an intent, a fragment class, a launch lambda, an SSO action or a links
 * descriptor. buildMenuItems first copies in getBottomNavItems, then adds rows that depend on
 * feature flags, paid or read-only status, config values and IBKey activation, all read at call
 * time. Titles and intents are fixed when the map is built. Badge counters and launch lambdas run
 * later, on each count() call or tap, so they see current data and the activity on top at that
 * moment. applyCeilingForCounterBadges turns raw count strings into badge text.
 */
package cylerel.activity.navmenu.accountmenu

import AlvoVik.IBKey
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.ib.ibkey.model.IbKeyBaseTransactionModel
import contract.SecType
import control.AllowedFeatures
import control.Control
import cqe.CQEManager
import cylerel.activity.account.AccountActivity
import cylerel.activity.alerts.AlertsListActivity
import cylerel.activity.base.BaseActivity
import cylerel.activity.closeallpositions.CloseAllPositionsActivity
import cylerel.activity.config.SettingsActivity
import cylerel.activity.debug.DebugActivity
import cylerel.activity.deposit.DepositBottomSheetFragment
import cylerel.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment
import cylerel.activity.homepage.HomepageActivity
import cylerel.activity.homepage.HomepageFragment
import cylerel.activity.ibkey.debitcard.IbKeyCardPreAuthActivity
import cylerel.activity.ibkey.debitcard.IbKeyCardPreAuthController
import cylerel.activity.ibkey.directdebit.IbKeyDdActivity
import cylerel.activity.liveorders.OrdersTradesFragment
import cylerel.activity.navmenu.MenuItemDataHolder
import cylerel.activity.portfolio.PortfolioContainerActivity
import cylerel.activity.portfolio.PortfolioContainerFragment
import cylerel.activity.portfolio.PortfolioPages
import cylerel.activity.quotes.QuotesFragment
import cylerel.activity.tradelaunchpad.TwsTradeLaunchpadFragment
import cylerel.activity.melneno.restapiwebapp.markets.MarketsWebAppContainerFragment
import cylerel.app.Client
import cylerel.app.R
import cylerel.ibkey.model.IBKeyPlatformAccessor
import cylerel.ibkey.model.TwsIbKeyMainModel
import cylerel.ibkey.model.debitcard.IbKeyCardModel
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.activity.config.SettingScreen
import cylerel.shared.app.BaseClient
import cylerel.shared.friendreferral.FriendReferralConfig
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder
import cylerel.shared.orderstrades.OrdersTradesPageType
import cylerel.shared.persistent.Config
import cylerel.shared.persistent.UserPersistentStorage
import cylerel.shared.selectcontract.RedirectTarget
import cylerel.shared.util.QueryContractStarter
import links.LinksDescriptor
import portfolio.TradeLaunchpadDataManager
import ssoserver.SsoAction
import utils.BaseDeviceInfo
import utils.FeaturesHelper
import utils.SharedUtils
import utils.allowClosePositionForSelectedAccount
import utils.allowConvertCurrencyForSelectedAccount
import utils.allowDepositFunds
import utils.allowWithdrawFunds

/**
 * Stateless singleton apart from settingsCounterAccessor, which one instance shares across every
 * map that buildMenuItems returns.
 */
object AccountMenuItemProvider {

    /**
     * Gives a non-numeric "SHOW" badge only while the trade push advertisement is allowed and not
     * yet marked shown in settings; otherwise null, meaning no badge.
     */
    private val settingsCounterAccessor = object : MenuItemDataHolder.ICounterAccessor {
        override fun count(): String? {
            if (FeaturesHelper.instance().allowShowTradePushNotificationAdv() && !Config.INSTANCE.tradePushAdvOnSettingsShown()) {
                return "SHOW"
            }
            return null
        }
    }

    /**
     * Turns a raw count string into badge text: "" gives null, "0" gives null, "7" gives "7",
     * "150" gives "99+", "abc" or "-3" give "". Any digits-only value bigger than an Int makes
     * parseInt throw, and the catch leaves result at "99+".
     */
    fun applyCeilingForCounterBadges(counterValue: String): String? {
        val maxValue = 99
        val overflowValue = "99+"
        // Starts at the overflow text so a digit string too long for an Int, such as
        // "99999999999", still returns "99+" after the exception is swallowed.
        var result: String? = overflowValue

        if (counterValue.isEmpty()) {
            return null
        }

        // isDigitsOnly rejects signs and spaces, so "-5" and " 5" go to the else branch and become
        // "".
        if (TextUtils.isDigitsOnly(counterValue)) {
            try {
                val intValue = Integer.parseInt(counterValue)
                result = if (intValue == 0) {
                    null
                } else if (intValue > maxValue) {
                    overflowValue
                } else {
                    // Returns the input string unchanged, so leading zeros survive: "007" stays
                    // "007", not "7".
                    counterValue
                }
            } catch (ignored: NumberFormatException) {
            }
        } else {
            // Non-numeric input gives an empty string, not null, so callers can tell it apart from
            // "no badge".
            result = ""
        }

        return result
    }

    /**
     * Returns a HashMap, so the row order is not kept; only the keys identify rows. Each call
     * builds new holders from the current flag and config state.
     */
    fun buildMenuItems(context: Context): Map<String, MenuItemDataHolder> {
        val menuItems: MutableMap<String, MenuItemDataHolder> = HashMap()

        // Bottom navigation entries go in first. None of their keys clash with the account keys
        // added below, so nothing here overwrites them.
        menuItems.putAll(getBottomNavItems(context))

        // Account Selector
        menuItems["ACCOUNT_SELECTOR"] = MenuItemDataHolder()

        // Account Summary View
        menuItems["ACCOUNT_SUMMARY"] = MenuItemDataHolder()

        // All Balance Section
        if (PortfolioPages.pageEnabled(PortfolioPages.BALANCES)) {
            // An intent with no component, used only to carry the portfolio page name; the row
            // opens PortfolioContainerFragment on the balances page. When that page is disabled,
            // the else branch opens AccountActivity instead.
            val intent = Intent()
            intent.putExtra("cylerel.activity.tabbed.page.name", PortfolioPages.BALANCES.symbol())
            menuItems["ALL_BALANCES"] = MenuItemDataHolder(
                    L.getString(R.string.ALL_BALANCES),
                    subtitle = null,
                    fragmentClass = PortfolioContainerFragment::class.java,
                    intent = intent)
        } else {
            // Uses the same "no_collapse" extra as most other account rows in this method.
            menuItems["ALL_BALANCES"] = MenuItemDataHolder(
                    L.getString(R.string.ALL_BALANCES),
                    subtitle = null,
                    intent = Intent(context, AccountActivity::class.java).putExtra("no_collapse", "true"))
        }

        // Deposit Funds
        if (allowDepositFunds()) {
            // The top activity is looked up when the row is tapped, not when the map is built. If
            // there is none, the tap does nothing.
            menuItems["DEPOSIT_FUNDS"] = MenuItemDataHolder(
                    title = L.getString(R.string.DEPOSIT_FUNDS),
                    launchAction = {
                        val activity = SharedFactory.topMostActivity()
                        if (activity != null) {
                            DepositBottomSheetFragment.depositOrShowDialog(activity)
                        }
                    })
        }

        // Withdraw Funds
        if (allowWithdrawFunds()) {
            // Has no intent or lambda; the row opens through
            // LinksDescriptor.TRANSFER_FUNDS_WITHDRAWAL.
            menuItems["WITHDRAW_FUNDS"] = MenuItemDataHolder(
                    title = L.getString(R.string.WITHDRAW),
                    icon = R.drawable.ic_shortcuts_withdraw,
                    logId = "account_withdraw",
                    linksDescriptor = LinksDescriptor.TRANSFER_FUNDS_WITHDRAWAL)
        }

        // Convert Currency
        if (allowConvertCurrencyForSelectedAccount()) {
            // The safe cast means a top activity that is not a FragmentActivity makes the tap do
            // nothing, because the bottom sheet needs its supportFragmentManager.
            menuItems["CONVERT_CURRENCY"] = MenuItemDataHolder(
                    title = L.getString(R.string.CONVERT),
                    icon = R.drawable.convert_currency,
                    launchAction = {
                        val fragmentActivity = SharedFactory.topMostActivity() as? FragmentActivity
                        if (fragmentActivity != null) {
                            ConvertOrCloseCurrencyBottomSheetFragment.convertCurrencyOrShowDialog(fragmentActivity.supportFragmentManager, fragmentActivity, "AccountMenu")
                        }
                    })
        }

        // Close All Positions
        if (allowClosePositionForSelectedAccount()) {
            // Needs a BaseActivity on top, because RoRwSwitchLogic.startActivityRwMode takes one.
            // The intent itself is built from the context captured when the map was built.
            menuItems["CLOSE_ALL_POSITIONS"] = MenuItemDataHolder(
                    title = L.getString(R.string.CLOSE_POSITIONS),
                    icon = R.drawable.ic_cd4_close_position,
                    launchAction = {
                        val activity = SharedFactory.topMostActivity() as? BaseActivity<*>
                        if (activity != null) {
                            val intent = Intent(context, CloseAllPositionsActivity::class.java)
                            intent.putExtra("no_collapse", "true")
                            RoRwSwitchLogic.startActivityRwMode(activity, intent, null)
                        }
                    })
        }

        //read-only mode
        if (BaseClient.instance().isReadOnlyPaidUser) {
            // A title-only row, added only for read-only paid users.
            menuItems["SESSION_PAUSED"] = MenuItemDataHolder(title = L.getString(R.string.YOUR_ARE_IN_READ_ONLY_MODE))
        }

        // Debugs
        if (Config.INSTANCE.debugKeys() && BaseDeviceInfo.instance().isDevelopmentVersion) {
            // Needs both the debug-keys config flag and a development build; either one alone
            // leaves the row out.
            menuItems["DEBUG"] = MenuItemDataHolder(
                    title = "Debug",
                    icon = R.drawable.config,
                    feature = "DebugSettings",
                    intent = Intent(context, DebugActivity::class.java).putExtra("no_collapse", "true"))
        }

        //event contracts
        if (Control.instance().allowedFeatures().eventContractsAllowed()) {
            // Opens through an SSO action rather than an intent, with an A/B-chosen subtitle.
            menuItems["EVENT_TRADER"] = MenuItemDataHolder(
                    title = L.getString(R.string.EVENT_TRADER_DESC),
                    subtitle = FeaturesHelper.ABStrings.forecastTraderLabel(),
                    icon = R.drawable.ic_event_trader,
                    ssoAction = SsoAction.eventTrader(),
                    feature = "EventTrader")
        }

        // Configurations
        menuItems["CONFIG"] = MenuItemDataHolder(
                title = L.getString(R.string.SETTINGS_SUBTITLE),
                subtitle = L.getString(R.string.SETTINGS),
                icon = R.drawable.ic_configuration,
                intent = Intent(context, SettingsActivity::class.java).putExtra("no_collapse", "true"),
                counterAccessor = settingsCounterAccessor,
                feature = "Configuration")

        // Transactions
        menuItems["TRANSACTIONS"] = MenuItemDataHolder(
                title = L.getString(if (OrdersTradesPageType.CHECK_HISTORY.enabled() || OrdersTradesPageType.DIRECT_DEBITS.enabled()) R.string.TRANSACTIONS_SUBTITLE_WITH_BANKING else R.string.TRANSACTIONS_SUBTITLE),
                subtitle = L.getString(R.string.TRANSACTIONS),
                icon = R.drawable.ic_transactions,
                fragmentClass = if (UserPersistentStorage.instance()?.bottomNavMenuHasTransactions() == true) OrdersTradesFragment::class.java else null,
                intent = OrdersTradesIntentBuilder.buildForNavMenu(context).putExtra("no_collapse", "true"),
                counterAccessor = object : MenuItemDataHolder.ICounterAccessor {
                    // Reads the counter holder on every call, so the badge follows live order
                    // counts without rebuilding the menu.
                    override fun count(): String? {
                        val counterValueHolder = TradeLaunchpadDataManager.instance().counterValueHolderWithSimulation
                        // The inner return leaves count() with the ceiling-applied value. If the
                        // holder or its orders value is null, the safe calls give null and no
                        // badge shows.
                        return counterValueHolder?.orders()?.let {
                            return applyCeilingForCounterBadges(it)
                        }
                    }
                },
                feature = "TradesAndTrades")

        //Alerts
        if (Client.instance().isPaidUser) {
            // Only paid users get the alerts row with its live alert counter.
            menuItems["ALERTS"] = MenuItemDataHolder(
                    title = L.getString(R.string.ALERTS_SUBTITLE),
                    subtitle = L.getString(R.string.ALERTS),
                    icon = R.drawable.ic_create_alert,
                    intent = Intent(context, AlertsListActivity::class.java).putExtra("no_collapse", "true"),
                    counterAccessor = object : MenuItemDataHolder.ICounterAccessor {
                        override fun count(): String? {
                            val counterValueHolder = TradeLaunchpadDataManager.instance().counterValueHolderWithSimulation
                            // Same rule as the transactions badge: null holder or count gives no
                            // badge; otherwise the value passes through
                            // applyCeilingForCounterBadges, so "120" shows as "99+".
                            return counterValueHolder?.alertsCount()?.let {
                                return applyCeilingForCounterBadges(it)
                            }
                        }
                    },
                    feature = "Alerts")
        }

        //Crypto Plus
        if (Control.instance().allowedFeatures().allowCrypto() && Control.instance().allowedFeatures().allowCryptoPlus()) {
            // Both allowCrypto and allowCryptoPlus must be true.
            menuItems["CRYPTO_PLUS"] = MenuItemDataHolder(
                    title = L.getString(R.string.CRYPTO_PLUS_SUBTITLE),
                    subtitle = L.getString(R.string.CRYPTO_PLUS),
                    icon = R.drawable.ic_crypto,
                    ssoAction = SsoAction.CRYPTO,
                    feature = "CryptoPlus")
        }

        //Message Center
        if (Client.instance().isPaidUser && AllowedFeatures.allowMessageCenter()) {
            // The header is set on the result of copy(), not on SsoAction.MESSAGE_CENTER itself.
            menuItems["MESSAGE_CENTER"] = MenuItemDataHolder(
                    title = L.getString(R.string.MESSAGE_CENTER_SUBTITLE),
                    subtitle = L.getString(R.string.MESSAGE_CENTER),
                    icon = R.drawable.ic_message_center,
                    ssoAction = SsoAction.MESSAGE_CENTER.copy().header(L.getString(R.string.MESSAGE_CENTER)),
                    feature = "MessageCenter")
        }

        // Two Factor Authentication
        if (Config.INSTANCE.isIbKeyInNavMenu) {
            // The dollar sign is escaped, so the literal text "${keyApp}" goes to
            // getWhiteLabeledString instead of being a Kotlin template. White-labeled builds get a
            // generic icon.
            val twoFactorsAuth = MenuItemDataHolder(
                    title = L.getWhiteLabeledString(R.string.TWO_FACTOR_SUBTITLE_WITH_KEY_PARAM, "\${keyApp}"),
                    subtitle = L.getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE),
                    icon = if (Control.whiteLabeled()) R.drawable.ic_two_factor_authentication else R.drawable.ic_ibkey,
                    feature = "AccountMenuTwoFactor",
                    launchAction = twoFactorAction@{
                        // If there is no top activity, the lambda returns early and nothing opens.
                        val activity: Activity = SharedFactory.topMostActivity() ?: return@twoFactorAction
                        // When a challenge can be made and an intent comes back, it opens and the
                        // lambda returns. Otherwise, or if the intent is null, control falls
                        // through to the security settings screen.
                        if (SharedUtils.canGenerateTwoFactorChallenge()) {
                            val intent = TwsIbKeyMainModel.showIbKeyChallengeAuthenticate(context)
                            if (intent != null) {
                                intent.putExtra("no_collapse", "true")
                                activity.startActivity(intent)
                                return@twoFactorAction
                            }
                        }
                        SettingsActivity.startConfigurationActivityWithSubScreen(activity, SettingScreen.SECURITY)
                    })
            menuItems["ACCOUNT_MENU_TWO_FACTOR"] = twoFactorsAuth
            //bank
            val jsonConfig = IbKeyBaseTransactionModel.moreLogs()
            val platformAccessor = IBKeyPlatformAccessor(SharedFactory.getTwsApp().instance())
            // banking entry is offered only once IBKey is activated
            if (IBKey.isAppActivatedLite(jsonConfig, platformAccessor)) {
                // The debit card flag only picks between the combined and card-only texts below.
                // Whether a row appears depends on the card list and the direct debit flag.
                val isDebitCardAllowed = AllowedFeatures.allowIbKeyDebitCard(jsonConfig, platformAccessor)
                val isDirectDebitAllowed = AllowedFeatures.allowIbKeyDirectDebit(jsonConfig, platformAccessor)
                val debitCards = IbKeyCardModel.getDebitCards(platformAccessor)

                // The banking row needs at least one debit card or direct debit. With no cards and
                // direct debit not allowed, no IBKEY_BANKING row is added.
                if (!debitCards.isEmpty() || isDirectDebitAllowed) {
                    val intent: Intent
                    val description: String
                    val headline: String

                    // Case trace: both allowed gives the card pre-auth screen with the combined
                    // text; direct debit only gives IbKeyDdActivity; cards present but direct
                    // debit not allowed gives the card pre-auth screen with card-only text, even
                    // when isDebitCardAllowed is false.
                    if (isDirectDebitAllowed && isDebitCardAllowed) {
                        intent = IbKeyCardPreAuthActivity.createStartIntent(context, null, IbKeyCardPreAuthController.IbKeyCardPreAuthMode.LEAF_MODE)
                        intent.putExtra("no_collapse", "true")
                        description = L.getString(R.string.IBKEY_DEBITCARD_BANKING_TITLE)
                        headline = L.getString(R.string.BANKING_DIRECT_DEBIT_CARD_DESCRIPTION)
                    } else if (isDirectDebitAllowed) {
                        // Passes the literals 1 and true to createStartIntent as they stand.
                        intent = IbKeyDdActivity.createStartIntent(context, 1, true)
                        intent.putExtra("no_collapse", "true")
                        description = L.getString(R.string.IBKEY_DEBITCARD_BANKING_TITLE)
                        headline = L.getString(R.string.BANKING_DIRECT_DEBIT_DESCRIPTION)
                    } else {
                        intent = IbKeyCardPreAuthActivity.createStartIntent(context, null, IbKeyCardPreAuthController.IbKeyCardPreAuthMode.LEAF_MODE)
                        intent.putExtra("no_collapse", "true")
                        description = L.getString(R.string.IBKEY_DEBITCARD_BANKING_TITLE)
                        headline = L.getString(R.string.BANKING_DEBIT_CARD_DESCRIPTION_)
                    }

                    // headline becomes the title and description the subtitle. The subtitle is the
                    // same banking title in all three branches; only the headline changes.
                    menuItems["IBKEY_BANKING"] = MenuItemDataHolder(
                            title = headline,
                            subtitle = description,
                            icon = R.drawable.ic_banking,
                            intent = intent,
                            feature = "DebitCards"
                    )
                }
            }
        }

        // Statements And Tax
        if (AllowedFeatures.allowStatementsAndTax()) {
            // Opens AccountMenuSubActivity on its StatementsAndTax sub screen.
            menuItems["STATEMENTS_AND_TAX"] = MenuItemDataHolder(
                    subtitle = L.getString(R.string.STATEMENTS_AND_TAX),
                    title = L.getString(R.string.STATEMENTS_AND_TAX_SUBTITLE),
                    icon = R.drawable.ic_statements,
                    intent = AccountMenuSubActivity.createIntent(context, AccountMenuSubActivity.SubScreenType.StatementsAndTax).putExtra("no_collapse", "true"),
                    feature = "StatementsAndTax")
        }

        // Transfer Positions
        if (Client.instance().isPaidUser) {
            // Paid users only. Opens through LinksDescriptor.TRANSFER_POSITIONS rather than an
            // intent.
            menuItems["TRANSFER_POSITIONS"] = MenuItemDataHolder(
                    subtitle = L.getString(R.string.TRANSFER_POSITIONS),
                    title = L.getString(R.string.TRANSFER_POSITIONS_SUBTITLE),
                    icon = R.drawable.ic_transfer_positions,
                    feature = "TransferPositions",
                    linksDescriptor = LinksDescriptor.TRANSFER_POSITIONS)
        }

        // Help, or Help and Feedback when feedback is allowed
        val helpAndFeedback = AllowedFeatures.allowFeedback()
        // Always added. allowFeedback picks both the title and subtitle texts, while the intent
        // opens the same HelpAndFeedBack sub screen either way.
        menuItems["HELP_AND_FEEDBACK"] = MenuItemDataHolder(
                subtitle = L.getString(if (helpAndFeedback) R.string.HELP_AND_FEEDBACK else R.string.HELP),
                title = L.getString(if (helpAndFeedback) R.string.HELP_AND_FEEDBACK_SUBTITLE else R.string.HELP_SUBTITLE),
                icon = R.drawable.ic_help_cropped,
                intent = AccountMenuSubActivity.createIntent(context, AccountMenuSubActivity.SubScreenType.HelpAndFeedBack).putExtra("no_collapse", "true"),
                feature = "HelpAndFeedback")

        // Supplies the row's availability, caption, icon and start intent.
        val friendReferralConfig = FriendReferralConfig(context)

        if (friendReferralConfig.isAvailable) {
            // Adds the extra through the startIntent property; the row then reads startIntent a
            // second time for its intent.
            friendReferralConfig.startIntent.putExtra("no_collapse", "true")
            menuItems["FRIEND_REFERRAL"] = MenuItemDataHolder(title = L.getString(friendReferralConfig.captionResId), icon = friendReferralConfig.iconResId, intent = friendReferralConfig.startIntent)
        }

        // Added only while the pending task descriptor reports valid; the counter below reads the
        // task count again on every call.
        if (CQEManager.getInstance().portalPendgingTaskDescriptor().isValid) {
            menuItems["PENDING_PORTAL_TASKS"] = MenuItemDataHolder(
                    title = L.getString(R.string.REQUIRED_TO_BEGIN_TRADING),
                    subtitle = L.getString(R.string.CQE_PENDING_TASKS),
                    icon = R.drawable.ic_pending_tasks,
                    intent = Intent().putExtra("PENDING_PORTAL_TASKS", true),
                    counterAccessor = object : MenuItemDataHolder.ICounterAccessor {
                        override fun count(): String? {
                            val taskCount = CQEManager.getInstance().portalPendgingTaskDescriptor().qty()
                            // Same ceiling rule as applyCeilingForCounterBadges but on an Int: 150
                            // gives "99+", 3 gives "3", 0 or a negative count gives null.
                            return if (taskCount > 99) "99+" else if (taskCount > 0) taskCount.toString() else null
                        }
                    },
                    emphasis = Int.MIN_VALUE + 1)
        }

        // Compared with false, so a null Config.INSTANCE or a null result leaves the banner out;
        // only an explicit false adds it.
        if (Config.INSTANCE?.navMenuDeprecationBannerDismissed() == false) {
            menuItems["NAV_MENU_DEPRECATION_BANNER"] = MenuItemDataHolder()
        }

        // Log Out Row
        menuItems["LOG_OUT"] = MenuItemDataHolder()

        // Always holds ACCOUNT_SELECTOR, ACCOUNT_SUMMARY, ALL_BALANCES, CONFIG, TRANSACTIONS,
        // HELP_AND_FEEDBACK and LOG_OUT, plus the bottom navigation rows, whatever the flags say.
        return menuItems
    }

    /**
     * Returns the bottom navigation rows in a fixed order: HOMEPAGE when allowed, then PORTFOLIO,
     * TRADE, SEARCH, QUOTES, MARKETS and ORDERS_TRADES. Most of them carry "open_in_root" and a
     * fragment class for in-place display.
     */
    fun getBottomNavItems(context: Context): Map<String, MenuItemDataHolder> {
        // LinkedHashMap keeps the insertion order of the bottom navigation items
        val menuItems = LinkedHashMap<String, MenuItemDataHolder>()
        // The homepage row is the only bottom navigation row that depends on a check; all the
        // others are always added.
        if (HomepageFragment.isHomePageAllowed()) {
            menuItems["HOMEPAGE"] = MenuItemDataHolder(
                    title = L.getString(R.string.HOMEPAGE),
                    subtitle = L.getString(R.string.HOMEPAGE_SHORT),
                    icon = R.drawable.home_outlined,
                    intent = Intent(context, HomepageActivity::class.java).putExtra("HOMEPAGE_EXTRA", "HOMEPAGE_EXTRA").putExtra("open_in_root", true),
                    fragmentClass = HomepageFragment::class.java,
                    feature = "Home page",
                    iconSelected = R.drawable.home_filled)
        }
        menuItems["PORTFOLIO"] = MenuItemDataHolder(
                title = L.getString(R.string.PORTFOLIO),
                subtitle = L.getString(R.string.PORTFOLIO_SHORT),
                icon = R.drawable.portfolio_outlined,
                intent = Intent(context, PortfolioContainerActivity::class.java).putExtra("open_in_root", true),
                fragmentClass = PortfolioContainerFragment::class.java,
                feature = "Portfolio",
                iconSelected = R.drawable.portfolio_filled)

        // Has a fragment class but no intent.
        menuItems["TRADE"] = MenuItemDataHolder(
                title = L.getString(R.string.TRADE_VERB),
                subtitle = L.getString(R.string.TRADE_VERB_SHORT),
                icon = R.drawable.trade,
                fragmentClass = TwsTradeLaunchpadFragment::class.java,
                feature = "TradeLaunchpad")

        //search (supported sectypes except index)
        val secTypesSearch = ArrayList(SecType.supportedSearchableSecTypes())

        //index is the initial sectype
        val initials = arrayOf(SecType.IND.toString())
        // secTypesSearch is an ArrayList copy, so removing IND does not change the list that
        // supportedSearchableSecTypes returned. If IND is not in the list, remove returns false
        // and nothing changes.
        secTypesSearch.remove(SecType.IND) // exclude Index from full search lookup

        // Index is passed as the initial sec type, while the encoded list without IND is the full
        // set searched, with the default redirect target.
        menuItems["SEARCH"] = MenuItemDataHolder(
                title = L.getString(R.string.SEARCH),
                subtitle = L.getString(R.string.SEARCH),
                icon = R.drawable.ic_impact_search,
                intent = QueryContractStarter.queryContractIntentWithRedirect(context, initials, SecType.encodeFromList(secTypesSearch), RedirectTarget.DEFAULT)
                        .putExtra("open_in_root", true).putExtra("no_collapse", "true").putExtra("cylerel.intent.collapse.stack.on.done", true),
                feature = "Search")

        // The activity class comes from the shared class provider; the watchlists row opens
        // QuotesFragment.
        menuItems["QUOTES"] = MenuItemDataHolder(
                title = L.getString(R.string.WATCHLISTS),
                subtitle = L.getString(R.string.WATCHLISTS_SHORT),
                icon = R.drawable.watchlist_outlined,
                intent = Intent(context, SharedFactory.getClassProvider().quotesActivity).putExtra("open_in_root", true),
                fragmentClass = QuotesFragment::class.java,
                feature = "Watchlists",
                iconSelected = R.drawable.watchlist_filled)

        menuItems["MARKETS"] = MenuItemDataHolder(
                title = L.getString(R.string.MARKETS),
                subtitle = L.getString(R.string.MARKETS_SHORT),
                icon = R.drawable.markets_outlined,
                intent = Intent(context, SharedFactory.getClassProvider().marketsWebAppActivity.javaClass).putExtra("open_in_root", true),
                fragmentClass = MarketsWebAppContainerFragment::class.java,
                feature = "Markets",
                iconSelected = R.drawable.markets_filled)

        // A second orders and trades entry, distinct from the account TRANSACTIONS key. It always
        // uses OrdersTradesFragment, with a root-opening, transparent builder intent and the
        // "noFilter" filter.
        menuItems["ORDERS_TRADES"] = MenuItemDataHolder(
                title = L.getString(R.string.TRANSACTIONS),
                subtitle = L.getString(R.string.TRANSACTIONS),
                icon = R.drawable.ic_transactions,
                fragmentClass = OrdersTradesFragment::class.java,
                intent = OrdersTradesIntentBuilder(null).openInRoot(true).transparent(true).build(context).putExtra("no_collapse", "true"),
                feature = "TradesAndTrades",
                filter = "noFilter")

        // The LinkedHashMap keeps insertion order here, but buildMenuItems copies these rows into
        // a HashMap, so that order is lost in its result.
        return menuItems
    }
}
