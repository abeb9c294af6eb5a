/*
 * Stores customer effort score survey configurations keyed by their ccid, remembers which triggers
 * have already been shown, and counts navigation steps to decide when the navigation survey may
 * appear. requestConfigurations empties the map and, when the SSO web-app type is allowed, fetches
 * a JSON array from the remote API and fills the map on the UI thread. showForKey and
 * getConfigurationById read that map, and markAsShown suppresses a trigger until cleanup.
 * createRequestBody builds the payload for both the fetch and the survey URL. The session start
 * time and screen counter persist across calls until cleanup resets them.
 */
package cylerel.impact.customereffortscore

import android.content.Context
import androidx.fragment.app.FragmentManager
import control.AllowedFeatures
import control.LoginTelemetryManager
import cylerel.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet
import cylerel.shared.activity.login.LanguageManager
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.web.ImpactRemoteAPI
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseDeviceInfo
import utils.ICallback
import utils.S
import utils.iterator

object CesConfigurationManager {

    /**
     * Configurations keyed by ccid; each fetch empties the map before it is refilled.
     */
    private val m_configurations = mutableMapOf<String, JSONObject>()
    /**
     * Only the presence of a key matters, because the stored value is always true.
     * requestConfigurations does not clear this map, so a shown survey stays suppressed after a
     * refetch until cleanup.
     */
    private val m_shown = mutableMapOf<String, Boolean>()

    /**
     * A value of -1 means no session has started yet; isNavigationCesRequestsMet sets it on its
     * first call.
     */
    private var m_sessionStart: Long = -1
    private var m_visitedScreens = 0

    fun requestConfigurations(context: Context) {
        // The map is cleared before the feature check, so when fetching is not allowed the manager
        // holds no configurations and showForKey returns false for every trigger.
        m_configurations.clear()

        val needToRequestConfig =
            RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2.isAllowed

        if (!needToRequestConfig) {
            return
        }

        ImpactRemoteAPI.fetchCESConfiguration(
            context,
            createRequestBody().toString(),
            object : ICallback<JSONArray> {
                override fun done(result: JSONArray) {
                    // Results are written on the UI thread, and the map itself has no locking.
                    BaseTwsPlatform.invokeInUIThread {
                        if (S.extLogEnabled()) {
                            S.log("CES configuration response: $result", true)
                        }
                        for (rawConfiguration in result.iterator<JSONObject>()) {
                            // getString throws JSONException when an entry has no ccid; if two
                            // entries share a ccid, the later one wins.
                            val ccid = rawConfiguration.getString("ccid")
                            m_configurations[ccid] = rawConfiguration
                        }
                    }
                }

                override fun fail(s: String?) {
                    S.err("Customer effort score configuration fetch failed. Reason: ${s.orEmpty()}")
                }
            }
        )
    }

    /**
     * When configId is given but nothing is stored under it, getConfigurationById returns null,
     * and org.json's put with a null value removes the key, so cesConfig is simply absent.
     */
    fun createRequestBody(configId: String? = null): JSONObject {
        val requestBody = JSONObject()
        requestBody.put("sstm", System.currentTimeMillis())
        requestBody.put("lang", LanguageManager.getCurrentAppLang())
        requestBody.put("device", LoginTelemetryManager.deviceName())
        requestBody.put("version", BaseDeviceInfo.instance().buildId())
        if (configId != null) {
            requestBody.put("cesConfig", getConfigurationById(configId))
        }
        return requestBody
    }

    fun cleanup() {
        m_configurations.clear()
        m_shown.clear()
        m_sessionStart = -1
        m_visitedScreens = 0
    }

    /**
     * True only if a configuration exists for the trigger and markAsShown has not been called for
     * it since the last cleanup.
     */
    fun showForKey(trigger: String): Boolean {
        return m_configurations.containsKey(trigger)
                && !m_shown.containsKey(trigger)
    }

    fun markAsShown(trigger: String) {
        m_shown[trigger] = true
    }

    fun getConfigurationById(configId: String): JSONObject? {
        return m_configurations[configId]
    }

    fun displayNavigationCESIfNeeded(manager: FragmentManager) {
        // Because of short-circuit evaluation, impact builds return before the check, so the
        // screen counter does not advance there.
        if (AllowedFeatures.impactBuild() || !isNavigationCesRequestsMet()) {
            return
        }

        BaseCustomerEffortScoreBottomSheet.showIfTriggerMatches(
            "593637324",
            manager,
        )
    }

    /**
     * Each call counts as one visited screen and starts the session clock on the first call. For
     * example, the 8th call at 5 minutes returns true, but at 3 minutes it returns false. The
     * counter keeps growing, so any later call made after the 4-minute mark also returns true. The
     * time test is strict (>) and the screen test is inclusive (>=).
     */
    fun isNavigationCesRequestsMet(): Boolean {
        val now = Calendar.getInstance().timeInMillis
        if (m_sessionStart < 0) {
            m_sessionStart = now
        }

        val minTime: Long = 4 * 60 * 1000 // At least 4 minutes have passed
        val minScreens = 8 // Minimum of 8 screens visited

        val visitedScreens = ++m_visitedScreens
        return now -  m_sessionStart > minTime
                && visitedScreens >= minScreens
    }

    @Suppress("MaxLineLength")
    @Throws(JSONException::class)
    fun injectMockDataForTesting() {
        m_configurations["367669969"] =
            JSONObject("""{"trigger":{"c":"","e":""},"question":{"tag":"place_an_order","text":"It was easy to place an order."},"aq":"MAX 3","ccid":"367669969"}""")
        m_configurations["367669982"] =
            JSONObject("""{"trigger":{"c":"","e":""},"question":{"tag":"add_scanner_to_watchlist","text":"It was easy to add a new scanner to my watchlist."},"aq":"MAX 3","ccid":"367669982"}""")
        m_configurations["593637324"] =
            JSONObject("""{"trigger":{"c":"","e":""},"question":{"tag":"nav_phase_3","text":"It was easy to find this - phase_3."},"aq":"MAX 3","ccid":"593637324"}""")
    }
}
