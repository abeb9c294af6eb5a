package cylerel.shared.persistent

import android.content.Context
import android.content.SharedPreferences

import cylerel.shared.interfaces.SharedFactory

/**
 * App-wide settings, kept in the application's "config" SharedPreferences. Java calls
 * Config.INSTANCE.x(), Kotlin calls Config.x(). Each getter has a same-named setter.
 */
object Config {
    private const val PREFS_NAME = "config"

    private fun prefs(): SharedPreferences =
        SharedFactory.getTwsApp().instance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun getString(key: String): String? = prefs().getString(key, null)

    private fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    private fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs().getBoolean(key, defaultValue)

    private fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    /**
     * This object itself, so that Kotlin code written as Config.INSTANCE.x() compiles too (Java
     * reaches the same object through the static INSTANCE field).
     */
    val INSTANCE: Config
        get() = this

    /** The user who logged in last. */
    fun username(): String? = getString("username")

    fun username(username: String?) = putString("username", username)

    /** Whether the last login was to the paper (simulated) account. */
    fun isPaperTrading(): Boolean = getBoolean("paper_trading", false)

    fun isPaperTrading(paperTrading: Boolean) = putBoolean("paper_trading", paperTrading)

    /** The e-mail address alerts are sent to. */
    fun email(): String? = getString("email")

    fun email(email: String?) = putString("email", email)

    /** The second-factor token each user chose last, encoded by the login screen. */
    fun userLastSecondFactorMap(): String? = getString("user_last_second_factor_map")

    fun userLastSecondFactorMap(map: String?) = putString("user_last_second_factor_map", map)

    /** Whether the user turned on extended logging. */
    fun extendedLog(): Boolean = getBoolean("extended_log", false)

    fun extendedLog(extendedLog: Boolean) = putBoolean("extended_log", extendedLog)

    /** The last A/B features response, kept raw. */
    fun abFeatures(): String? = getString("ab_features")

    fun abFeatures(response: String?) = putString("ab_features", response)

    /** Whether a lost connection logs in again by itself, with the stored session token. */
    fun autoReconnect(): Boolean = getBoolean("auto_reconnect", true)

    fun autoReconnect(autoReconnect: Boolean) = putBoolean("auto_reconnect", autoReconnect)

    /** Whether the Impact build opens the option chain rather than the options wizard. */
    fun impactOptionsDefaultToChain(): Boolean = getBoolean("impact_options_default_to_chain", false)

    fun impactOptionsDefaultToChain(toChain: Boolean) = putBoolean("impact_options_default_to_chain", toChain)

    /** Whether the user went back to the old navigation menu. */
    fun showLegacyMenu(): Boolean = getBoolean("show_legacy_menu", false)

    fun showLegacyMenu(showLegacyMenu: Boolean) = putBoolean("show_legacy_menu", showLegacyMenu)

    /** Whether the feedback form was offered once the user went back to the old navigation menu. */
    fun legacyNavMenuFeedbackShown(): Boolean = getBoolean("legacy_nav_menu_feedback_shown", false)

    fun legacyNavMenuFeedbackShown(shown: Boolean) = putBoolean("legacy_nav_menu_feedback_shown", shown)

    /** Whether the navigation menu offers the privacy mode switch. */
    fun privacyMode(): Boolean = getBoolean("privacy_mode", true)

    /** Whether the user who logged in last has an IBKR Lite (not Pro) account. */
    fun liteUser(): Boolean = getBoolean("lite_user", false)

    /** Whether the menus show the Lite/Pro account icon. */
    fun liteProIconAllowed(): Boolean = getBoolean("lite_pro_icon_allowed", true)

    /** Whether the device id that IB Key was activated with has changed since. */
    fun isUuidChanged(): Boolean = getBoolean("uuid_changed", false)

    fun isUuidChanged(changed: Boolean) = putBoolean("uuid_changed", changed)

    /** A link the server sent at login, by its key ("faq", "fyifaq", ...); null if none came. */
    fun serverLinksUrl(key: String): String? = getString("server_link_$key")

    fun serverLinksUrl(key: String, url: String?) = putString("server_link_$key", url)

    /** The HSBC OAuth environment: "hsbc-prod" or "hsbc-qa". */
    fun hsbcEnvironment(): String? = prefs().getString("hsbc_environment", "hsbc-prod")

    fun hsbcEnvironment(environment: String?) = putString("hsbc_environment", environment)

    /** The HSBC region chosen last. */
    fun hsbcRegionCode(): String? = getString("hsbc_region_code")

    fun hsbcRegionCode(regionCode: String?) = putString("hsbc_region_code", regionCode)

    /** Test builds: the key store alias ("TST", ...) whose key is reported missing; null for none. */
    fun generateKeysFatalErrorSimulation(): String? = getString("generate_keys_fatal_error_simulation")

    /** False on the in-house network, where the REST calls go to the development host. */
    fun isPublicNetwork(): Boolean = getBoolean("public_network", true)

    fun isPublicNetwork(publicNetwork: Boolean) = putBoolean("public_network", publicNetwork)

    /** Whether the connection to the trading server uses SSL. */
    fun useSsl(): Boolean = getBoolean("use_ssl", false)

    fun useSsl(useSsl: Boolean) = putBoolean("use_ssl", useSsl)

    /** Debug switch: make the OAuth (DH) login fail on purpose. */
    fun dhAuthFailSimulation(): Boolean = getBoolean("dh_auth_fail_simulation", false)

    fun dhAuthFailSimulation(simulate: Boolean) = putBoolean("dh_auth_fail_simulation", simulate)

    /** Version code of the app the previous run was, or -1 before the first run. */
    fun lastRunAppVersion(): Long = prefs().getLong("last_run_app_version", -1L)

    fun lastRunAppVersion(version: Long) = prefs().edit().putLong("last_run_app_version", version).apply()

    /** Chart type key of the last chart shown (line, bar, candle); null until one is chosen. */
    fun chartType(): String? = getString("chart_type")

    fun chartType(chartType: String?) = putString("chart_type", chartType)

    /** The chart period chosen last; null when a bar size was chosen instead. */
    fun chartPeriod(): String? = getString("chart_period")

    fun chartPeriod(chartPeriod: String?) = putString("chart_period", chartPeriod)

    /** The chart period chosen last, or the given default when none is stored. */
    fun getChartPeriod(defaultPeriod: String?): String? = chartPeriod() ?: defaultPeriod

    /** What changed the chart period last (for instance "SUBSCRIPTION_CHANGER"). */
    fun chartPeriodChanger(): String? = getString("chart_period_changer")

    fun chartPeriodChanger(changer: String?) = putString("chart_period_changer", changer)

    /** The period of the full-screen chart. */
    fun defaultFullChartPeriod(): String? = getString("default_full_chart_period")

    fun defaultFullChartPeriod(period: String?) = putString("default_full_chart_period", period)

    /** The bar size chosen last; null when a chart period was chosen instead. */
    fun barSize(): String? = getString("bar_size")

    fun barSize(barSize: String?) = putString("bar_size", barSize)

    /** Whether charts include data from outside regular trading hours. */
    fun chartORTH(): Boolean = getBoolean("chart_orth", false)

    fun chartORTH(orth: Boolean) = putBoolean("chart_orth", orth)

    fun chartIndicators(): Boolean = getBoolean("chart_indicators", true)

    fun chartIndicators(show: Boolean) = putBoolean("chart_indicators", show)

    fun chartAnnotations(): Boolean = getBoolean("chart_annotations", true)

    fun chartAnnotations(show: Boolean) = putBoolean("chart_annotations", show)

    /** Whether charts show the user's studies. */
    fun chartStudies(): Boolean = getBoolean("chart_studies", true)

    fun chartStudies(show: Boolean) = putBoolean("chart_studies", show)

    /** The study settings the server sent last. */
    fun chartStudyConfig(): String? = getString("chart_study_config")

    fun chartStudyConfig(config: String?) = putString("chart_study_config", config)

    fun chartStudyGroupConfig(): String? = getString("chart_study_group_config")

    fun chartStudyGroupConfig(config: String?) = putString("chart_study_group_config", config)

    /** Whether the chart shows the live orders of the contract. */
    fun showLiveOrder(): Boolean = getBoolean("show_live_order", true)

    fun showLiveOrder(show: Boolean) = putBoolean("show_live_order", show)

    /** The app language the user chose ("*" for automatic); null before the first run stored it. */
    fun language(): String? = getString("language")

    fun language(language: String?) = putString("language", language)

    /** The language the user asked for last, to be applied on the next start. */
    fun requestedLanguage(): String? = getString("requested_language")

    fun requestedLanguage(language: String?) = putString("requested_language", language)

    /** Set when the language was changed and the app still runs in the old one. */
    fun languageChanged(): Boolean = getBoolean("language_changed", false)

    fun languageChanged(changed: Boolean) = putBoolean("language_changed", changed)

    /** Whether the web option chain still offers the hint about spreads (shown once). */
    fun legacyOptionChainsFirstTime(): Boolean = getBoolean("legacy_option_chains_first_time", true)

    fun legacyOptionChainsFirstTime(firstTime: Boolean) = putBoolean("legacy_option_chains_first_time", firstTime)

    /** Whether the user went back to the legacy (native) option chain. */
    fun showLegacyOptionChains(): Boolean = getBoolean("show_legacy_option_chains", false)

    fun showLegacyOptionChains(show: Boolean) = putBoolean("show_legacy_option_chains", show)

    /** Whether the web option chain offers to go back to the legacy chain. */
    fun switchToLegacyOptionsChainEnabled(): Boolean = getBoolean("switch_to_legacy_options_chain_enabled", true)

    fun switchToLegacyOptionsChainEnabled(enabled: Boolean) = putBoolean("switch_to_legacy_options_chain_enabled", enabled)

    /** Whether the order status screen opens after an order was sent. */
    fun postOrderStatusScreen(): Boolean = getBoolean("post_order_status_screen", true)

    fun postOrderStatusScreen(show: Boolean) = putBoolean("post_order_status_screen", show)

    /** Whether the order status screen shows its details part open. */
    fun postTradeShowMoreDetails(): Boolean = getBoolean("post_trade_show_more_details", false)

    fun postTradeShowMoreDetails(show: Boolean) = putBoolean("post_trade_show_more_details", show)

    /** Whether the order status screen advertises recurring investments. */
    fun showRecurringInvestmentPostTradeAds(): Boolean = getBoolean("show_recurring_investment_post_trade_ads", true)

    fun showRecurringInvestmentPostTradeAds(show: Boolean) = putBoolean("show_recurring_investment_post_trade_ads", show)

    /** The portfolio tab (page symbol) selected last. */
    fun portfolioSelectedTabName(): String? = getString("portfolio_selected_tab_name")

    fun portfolioSelectedTabName(tabName: String?) = putString("portfolio_selected_tab_name", tabName)

    /** The ids of the fourth contract details screen's tabs in the order the user set, comma-separated; null: the usual order. */
    fun cd4TabsOrder(): String? = getString("cd4_tabs_order")

    fun cd4TabsOrder(ids: String?) = putString("cd4_tabs_order", ids)

    /** Whether order lists name the company when the contract has no other description. */
    fun showCompanyName(): Boolean = getBoolean("show_company_name", true)

    fun showCompanyName(show: Boolean) = putBoolean("show_company_name", show)

    /** How the paper-trading login went last (0 = not tried). */
    fun paperTradingLogonState(): Int = prefs().getInt("paper_trading_logon_state", 0)

    fun paperTradingLogonState(state: Int) = prefs().edit().putInt("paper_trading_logon_state", state).apply()

    /** Where the development web-app server is, to load web apps without single sign-on. */
    fun reuters2NoSsoCustomUrl(): String? = getString("reuters2_no_sso_custom_url")

    fun reuters2NoSsoCustomUrl(url: String?) = putString("reuters2_no_sso_custom_url", url)

    /** Whether the push (IB push) service logs in detail. */
    fun ibPushExtendedLog(): Boolean = getBoolean("ib_push_extended_log", false)

    fun ibPushExtendedLog(extended: Boolean) = putBoolean("ib_push_extended_log", extended)

    /** Whether the debug shortcuts are on. */
    fun debugKeys(): Boolean = getBoolean("debug_keys", false)

    fun debugKeys(on: Boolean) = putBoolean("debug_keys", on)

    /** Whether the trade push notification advert was already shown on the settings screen. */
    fun tradePushAdvOnSettingsShown(): Boolean = getBoolean("trade_push_adv_on_settings_shown", false)

    fun tradePushAdvOnSettingsShown(shown: Boolean) = putBoolean("trade_push_adv_on_settings_shown", shown)

    /** Whether the IB Key entries are in the navigation menu. */
    var isIbKeyInNavMenu: Boolean
        get() = getBoolean("ib_key_in_nav_menu", false)
        set(value) = putBoolean("ib_key_in_nav_menu", value)

    /** Whether the user closed the banner that announces the end of the legacy menu. */
    fun navMenuDeprecationBannerDismissed(): Boolean = getBoolean("nav_menu_deprecation_banner_dismissed", false)

    fun navMenuDeprecationBannerDismissed(dismissed: Boolean) = putBoolean("nav_menu_deprecation_banner_dismissed", dismissed)

    /** Theme: 0 light, 1 dark, 2 as the system's night mode. */
    fun theme(): Int = prefs().getInt("theme", 0)

    fun theme(theme: Int) = prefs().edit().putInt("theme", theme).apply()

    /** Whether the Impact UI uses the system fonts instead of its own. */
    fun systemFonts(): Boolean = getBoolean("system_fonts", false)

    fun systemFonts(on: Boolean) = putBoolean("system_fonts", on)

    /** Whether price ticks use inverted colors (down green, up red). */
    fun invertedTickColors(): Boolean = getBoolean("inverted_tick_colors", false)

    fun invertedTickColors(on: Boolean) = putBoolean("inverted_tick_colors", on)

    fun increasedContrast(): Boolean = getBoolean("increased_contrast", false)

    fun increasedContrast(on: Boolean) = putBoolean("increased_contrast", on)

    /** Whether the HSBC login screen lets the user choose the HSBC region (AU, UAE). */
    fun hsbcShowRegionSelector(): Boolean = getBoolean("hsbc_show_region_selector", true)

    fun hsbcShowRegionSelector(show: Boolean) = putBoolean("hsbc_show_region_selector", show)

    /** Whether a paid (live or paper) login has succeeded on this device. */
    fun paidWasLogged(): Boolean = getBoolean("paid_was_logged", false)

    fun paidWasLogged(logged: Boolean) = putBoolean("paid_was_logged", logged)
    /** When the misc URLs were last updated from the URL delivery service (ms). */
    fun miscUrlsUpdateTime(): Long = prefs().getLong("misc_urls_update_time", 0L)

    fun miscUrlsUpdateTime(time: Long) = prefs().edit().putLong("misc_urls_update_time", time).apply()

    /** Whether the last misc URLs update from the service succeeded. */
    fun miscUrlsRestSync(): Boolean = getBoolean("misc_urls_rest_sync", false)

    fun miscUrlsRestSync(sync: Boolean) = putBoolean("misc_urls_rest_sync", sync)

    /** Whether the invitation to the Mobile Trading Assistant was taken up. */
    fun mtaShown(): Boolean = getBoolean("mta_shown", false)

    fun mtaShown(shown: Boolean) = putBoolean("mta_shown", shown)

    /** When the A/B features were last received (ms); 0 asks for them again. */
    fun impactWelcomeAbFeatureCheckTime(): Long = prefs().getLong("ab_feature_check_time", 0L)

    fun impactWelcomeAbFeatureCheckTime(time: Long) = prefs().edit().putLong("ab_feature_check_time", time).apply()

    /** The id of this installation that outside services know the user by; made once. */
    fun adid(): String = getString("adid") ?: java.util.UUID.randomUUID().toString().also { putString("adid", it) }

    /** The book trader's font size, an index into booktrader_fonts. */
    fun bookTraderFont(): Int = prefs().getInt("book_trader_font", 1)

    fun bookTraderFont(index: Int) = prefs().edit().putInt("book_trader_font", index).apply()

    /** Whether the order ticket offers recurring investments; off once the user has a plan. */
    fun showRecurringInvestmentOrderAds(): Boolean = getBoolean("show_recurring_investment_order_ads", true)

    fun showRecurringInvestmentOrderAds(show: Boolean) = putBoolean("show_recurring_investment_order_ads", show)

    /** Orders are sent with a confirmation dialog instead of the slide to submit. */
    fun basicDisplayMode(): Boolean = getBoolean("basic_display_mode", false)

    fun basicDisplayMode(on: Boolean) = putBoolean("basic_display_mode", on)

    /** Whether the live orders list shows the orders of every status, not only the working ones. */
    fun showAllOrders(): Boolean = getBoolean("show_all_orders", false)

    fun showAllOrders(show: Boolean) = putBoolean("show_all_orders", show)

    /** Whether futures show whether they roll (their expiry type) in the lists. */
    fun futureRoll(): Boolean = getBoolean("future_roll", false)

    /** Whether the order ticket shows the account's buying power and funds on hold. */
    fun orderEditShowAccountData(): Boolean = getBoolean("order_edit_show_account_data", true)

    fun orderEditShowAccountData(show: Boolean) = putBoolean("order_edit_show_account_data", show)

    /** Whether the order ticket shows the price chart pane (the chart trader). */
    fun priceChartInOrderEntry(): Boolean = getBoolean("price_chart_in_order_entry", false)

    fun priceChartInOrderEntry(show: Boolean) = putBoolean("price_chart_in_order_entry", show)

    /** Whether the order ticket shows the Ask iBot row. */
    fun askIbotInOrderEntry(): Boolean = getBoolean("ask_ibot_in_order_entry", true)

    fun askIbotInOrderEntry(show: Boolean) = putBoolean("ask_ibot_in_order_entry", show)
    /** Whether the user went on from the Impact welcome screen to the login. */
    fun welcomeSecreen(shown: Boolean) = putBoolean("welcome_screen_passed", shown)

    /** [debug] Seconds each IB Key action waits before it runs (0: none). */
    fun ibKeySleep(): Int = prefs().getInt("ibkey_sleep", 0)

    /** [debug] Whether IB Key works against the QA server environment. */
    fun ibKeyQaMode(): Boolean = getBoolean("ibkey_qa_mode", false)

    /** Whether contract details show Buy before Sell (swapped from the usual Sell, Buy). */
    fun buySellReversed(): Boolean = getBoolean("buy_sell_reversed", false)

    fun buySellReversed(reversed: Boolean) = putBoolean("buy_sell_reversed", reversed)

    /** Whether the user went back from the fourth contract details screen to the legacy one. */
    fun showLegacyContractDetails(): Boolean = getBoolean("show_legacy_contract_details", false)

    fun showLegacyContractDetails(show: Boolean) = putBoolean("show_legacy_contract_details", show)
}
