/*
 * Builds the legacy menu's entries as a map from key to entry, starting from the account menu's
 * entries and then adding or replacing entries according to allowed features, server web apps,
 * paid status, build type and config. BaseMenuItemsProvider.getMenuItems stores the result, and
 * the two lookup functions read TwsMenuItemProvider's last build with no activity, so they never
 * build and see an empty map before the first build. The IB Key entries reuse the account menu's
 * "ACCOUNT_MENU_TWO_FACTOR" action, so they must be added after the account menu's entries.
 */
package cylerel.activity.navmenu

import android.content.Context
import android.content.Intent
import com.ib.ibkey.model.IbKeyBaseTransactionModel
import com.ib.ibkey.model.IbKeyRecoveryMigrateManager
import control.AllowedFeatures
import control.Control
import cylerel.activity.account.AccountFragment
import cylerel.activity.base.BaseActivity
import cylerel.activity.navmenu.accountmenu.AccountMenuItemProvider
import cylerel.app.Client
import cylerel.app.R
import cylerel.ibkey.model.IBKeyPlatformAccessor
import cylerel.ibkey.model.debitcard.CardItem
import cylerel.ibkey.model.debitcard.IbKeyCardModel
import cylerel.shared.activity.scanners.AScannersManager
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.Config
import cylerel.shared.util.QueryContractStarter
import cylerel.shared.web.RestWebAppDataHolder
import melneno.RestWebAppDescriptor
import melneno.RestWebAppType
import ssoserver.SsoAction

/**
 * Entries of the legacy navigation menu (Config.showLegacyMenu()): the account menu's entries
 * (the portfolio also under "POTFOLIO_POSITIONS", the key TwsNavigationDrawer lists), and the
 * legacy menu's own, each where the user's features allow it, opening what the app opens for that
 * tool (MobileTool): notifications, IBot, feedback, account, order ticket, option exercise, the
 * lenses, scanners, trading assistant, account management, video, news, trade worldwide, the
 * searchable news web app (where the server offers it), calendar,
 * the IB Key two-factor entry and debit cards, and the log-out row with the privacy toggle.
 */
object MenuItemsProvider : BaseMenuItemsProvider() {

    override fun buildMenuItems(context: Context): Map<String, MenuItemDataHolder> {
        // LinkedHashMap keeps the account menu's order, and putting an existing key again replaces
        // its entry without moving it. So a key the account menu already has, such as "ACCOUNT",
        // stays at its first position.
        val items = LinkedHashMap(AccountMenuItemProvider.buildMenuItems(context))
        // The same holder object goes under both keys. If the account menu has no "PORTFOLIO"
        // entry, neither key is added.
        items["PORTFOLIO"]?.let { items["POTFOLIO_POSITIONS"] = it }
        val features = Control.instance().allowedFeatures()
        val classes = SharedFactory.getClassProvider()
        // Needs both web news and SSO, whereas "VIDEO" below needs only allowWebNews().
        val webNews = features.allowWebNews() && AllowedFeatures.canRequestSSO()
        if (features.allowFyi()) {
            items["NOTIFICATIONS"] = MenuItemDataHolder(L.getString(R.string.NOTIFICATIONS), icon = R.drawable.fyi_bell,
                    intent = Intent(context, classes.fyiActivity), aQaId = "Notifications")
        }
        if (features.allowIBBot()) {
            items["IB_BOT"] = MenuItemDataHolder(L.getString(R.string.IBOT), intent = Intent(context, classes.ibBotActivity))
        }
        if (AllowedFeatures.allowFeedback()) {
            // A launch action is checked before any intent or page. The activity is looked up at
            // tap time, so the tap does nothing when the top activity is missing or is not a
            // BaseActivity.
            items["GENERAL_FEEDBACK"] = MenuItemDataHolder(L.getString(R.string.FEEDBACK), icon = R.drawable.ic_feedback, launchAction = {
                (SharedFactory.topMostActivity() as? BaseActivity<*>)?.getOrCreateFeedbackLogic()?.startFeedbackForm("Navigation Menu")
            })
        }
        // Added for every user. It carries both a page and an intent:
        // NavigationDrawer.navigateAway switches the root container to AccountFragment with the
        // intent's extras ("open_in_root" = true) when it can, and otherwise starts the intent.
        items["ACCOUNT"] = MenuItemDataHolder(L.getString(R.string.ACCOUNT), fragmentClass = AccountFragment::class.java,
                intent = Intent(context, classes.accountActivity).putExtra("open_in_root", true))
        // Added for every user. The intent is built once per menu build, not at tap time.
        items["ORDER_TICKET"] = MenuItemDataHolder(L.getString(R.string.ORDER_TICKET), icon = R.drawable.trade,
                intent = QueryContractStarter.searchIntentForOrderCreation(context, 'B', null, false))
        if (features.allowOptionExercise() && !features.disableOptionExercise()) {
            items["OPTION_EXERCISE"] = MenuItemDataHolder(L.getString(R.string.OPTION_EXERCISE), icon = R.drawable.option_ex,
                    intent = Intent(context, classes.optionExerciseListActivity))
        }
        if (features.allowFinLens()) {
            items["FIN_LENS"] = MenuItemDataHolder(L.getString(R.string.FIN_LENS), intent = SharedFactory.getLensHelper().getFinLensStartIntent(context))
        }
        // Shown only when the server's web app list has an IMPACT_LENS descriptor.
        if (RestWebAppDescriptor.byType(RestWebAppType.IMPACT_LENS) != null) {
            items["IMPACT_LENS"] = MenuItemDataHolder(L.getString(R.string.IMPACT_LENS), intent = SharedFactory.getLensHelper().getImpLensStartIntent(context))
        }
        // This and "NEW_SCANNER" share the caption SCANNERS but have separate keys, so both rows
        // can appear.
        if (AScannersManager.allowCloudScanners()) {
            items["SCANNERS"] = MenuItemDataHolder(L.getString(R.string.SCANNERS), intent = Intent(context, classes.scannersListActivity))
        }
        if (features.allowStockScanners()) {
            items["NEW_SCANNER"] = MenuItemDataHolder(L.getString(R.string.SCANNERS), launchAction = {
                SharedFactory.topMostActivity()?.let { SharedFactory.getScannersHelper().startStockScanner(it) }
            })
        }
        if (!AllowedFeatures.impactBuild()) {
            items["MTA"] = MenuItemDataHolder(L.getString(R.string.TRADING_ASSISTANT), intent = Intent(context, classes.mtaActivity))
            items["PORTFOLIO_NEWS"] = MenuItemDataHolder(L.getString(R.string.PORTFOLIO_NEWS),
                    intent = classes.getNewsActivityIntent(context, RestWebAppDataHolder().relUrl("feeds/portfolio")))
        }
        if (Client.instance().isPaidUser) {
            // Has no intent, page, action or link, so a drawer tap reaches the SSO branch of
            // onItemClick and opens the browser.
            items["MANAGE_MY_ACCOUNT"] = MenuItemDataHolder(L.getString(R.string.MANAGE_MY_ACCOUNT), ssoAction = SsoAction.MANAGE_ACCOUNT)
        }
        if (features.allowWebNews()) {
            items["VIDEO"] = MenuItemDataHolder(L.getString(R.string.VIDEO), intent = Intent(context, classes.videoActivity))
        }
        if (webNews) {
            items["NEWS_VIDEO"] = MenuItemDataHolder(L.getString(R.string.NEWS),
                    intent = classes.getNewsActivityIntent(context, RestWebAppDataHolder().relUrl("")))
            // Shares the webNews condition with "NEWS_VIDEO"; either both are added or neither is.
            items["TRADE_WORLDWIDE"] = MenuItemDataHolder(L.getString(R.string.TRADE_WORLDWIDE), icon = R.drawable.ic_impact_global,
                    intent = SharedFactory.getTradeWorldwideHelper().getStartIntent(context))
        }
        // Added only when the server offers the searchable news web app; the entry's title is set
        // on the data put into the intent.
        RestWebAppDescriptor.byType(RestWebAppType.SEARCHABLE_NEWS)?.let {
            items["SEARCHABLE_NEWS"] = MenuItemDataHolder(L.getString(R.string.SEARCHABLE_NEWS), intent = Intent(context, classes.gen2WebViewActivity)
                    .putExtra("cylerel.activity.webapp.url.data", it.restWebAppDataHolder().clone().title(L.getString(R.string.SEARCHABLE_NEWS))))
        }
        // Like the web news entries, the calendar also requires that SSO can be requested.
        if (features.allowCalendar() && AllowedFeatures.canRequestSSO()) {
            items["CALENDAR"] = MenuItemDataHolder(L.getString(R.string.CALENDAR), intent = Intent(context, classes.calendarActivity)
                    .putExtra("cylerel.activity.webapp.url.data", RestWebAppDataHolder()))
        }
        if (Config.INSTANCE.isIbKeyInNavMenu) {
            addIbKeyItems(context, items)
        }
        return items
    }

    /**
     * The two-factor entry (activate IB Key, or answer a challenge with it as the account menu's
     * two-factor entry does) and the debit cards of an activated IB Key.
     */
    private fun addIbKeyItems(context: Context, items: MutableMap<String, MenuItemDataHolder>) {
        // When IB Key is activated and the account menu built a two-factor entry with an action,
        // the primary button reuses that action. In every other case, including activated with no
        // such entry, it starts IB Key registration.
        val activated = IbKeyBaseTransactionModel.isIbKeyActivated()
        val challenge = items["ACCOUNT_MENU_TWO_FACTOR"]?.launchAction()
        val action = if (activated && challenge != null) MenuItemTwoFactorHolder.Action { challenge() } else MenuItemTwoFactorHolder.Action {
            SharedFactory.getIbKeyHelper().startIbKeyRegistration(it, Config.INSTANCE.isUuidChanged(), IbKeyRecoveryMigrateManager.isRecoveryPossible())
        }
        // Only a primary button: a secondary text of 0 and a null action mean none. The
        // "${keyApp}" argument is escaped, so Kotlin passes it literally rather than interpolating
        // it.
        items["IBKEY_TWO_FACTOR"] = MenuItemTwoFactorHolder(L.getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE),
                if (Control.whiteLabeled()) R.drawable.ic_two_factor_authentication else R.drawable.ic_ibkey,
                L.getWhiteLabeledString(R.string.TWO_FACTOR_SUBTITLE_WITH_KEY_PARAM, "\${keyApp}"),
                if (activated) R.string.IBKEY_GENERATE_RESPONSE_ else R.string.NAVMENU_TWOFACTOR_ACTION_ACTIVATE, 0, action, null)
        val device = IBKeyPlatformAccessor(SharedFactory.getTwsApp().instance())
        // The cards are read for every build, but the entry is added only when debit cards are
        // allowed and at least one card exists. Each card is wrapped in a CardItem for the
        // drawer's rows.
        val cards = IbKeyCardModel.getDebitCards(device)
        if (AllowedFeatures.allowIbKeyDebitCard(IbKeyBaseTransactionModel.moreLogs(), device) && cards.isNotEmpty()) {
            items["IBKEY_DEBIT_CARDS"] = MenuItemDebitCardHolder(L.getString(R.string.DEBIT_CARDS), R.drawable.ic_banking, cards.map { CardItem(it) })
        }
    }

    /** Whether the Transfer & Pay section holds the IB Key banking entry: the menu built one. */
    fun hasIbKeyItemInTransferPay(): Boolean = TwsMenuItemProvider.getMenuItems(null, false).containsKey("IBKEY_BANKING")

    /**
     * The icon of a link entry by the link's id: the icon of the menu's entry that opens that
     * link; 0 for none.
     */
    fun matchLinkItemToIcon(linkItem: String?): Int =
        TwsMenuItemProvider.getMenuItems(null, false).values.firstOrNull { it.linksDescriptor?.linkId() == linkItem }?.srcResId() ?: 0
}
