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

    /** False on the in-house network, where the REST calls go to the development host. */
    fun isPublicNetwork(): Boolean = getBoolean("public_network", true)

    fun isPublicNetwork(publicNetwork: Boolean) = putBoolean("public_network", publicNetwork)

    /** Debug switch: make the OAuth (DH) login fail on purpose. */
    fun dhAuthFailSimulation(): Boolean = getBoolean("dh_auth_fail_simulation", false)

    fun dhAuthFailSimulation(simulate: Boolean) = putBoolean("dh_auth_fail_simulation", simulate)

    /** Version code of the app the previous run was, or -1 before the first run. */
    fun lastRunAppVersion(): Long = prefs().getLong("last_run_app_version", -1L)

    fun lastRunAppVersion(version: Long) = prefs().edit().putLong("last_run_app_version", version).apply()
}
