/*
 * Fetches A/B feature flags for impact builds, keeps them in m_featuresMap and saves the raw
 * response in Config. requestFeaturesIfNeeded first loads any saved response. If more than a day
 * has passed since the last successful check, it queues performRequestFeatures on AWorker. That
 * method either starts a request through doHttpRequest or joins one already pending, registering
 * the caller as a listener. m_resApiCallBack merges the parsed features, saves the response and
 * check time, clears the pending flag and notifies listeners. A failure zeroes the check time so
 * the next call tries again.
 */
package cylerel.shared.app

import com.connection.util.BaseUtils

import control.AllowedFeatures
import control.AppServiceType
import control.AppType

import cylerel.shared.activity.login.LanguageManager
import cylerel.shared.persistent.Config

import http.BaseHTTPRequestTask
import http.HTTPRequester

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import utils.AbFeatures
import utils.BaseDeviceInfo
import utils.CoreSettings
import utils.FeaturesHelper
import utils.ICallback

/**
 * Helper class which actually fetches the features from REST API and store it in memory.
 */
object RestFeaturesHelper : AbFeatures("RestFeaturesHelper->") {
    /**
     * 86,400,000 milliseconds.
     */
    @JvmField
    val ONE_DAY = TimeUnit.DAYS.toMillis(1)
    /**
     * Fixed to UTC so the literal 'Z' suffix is correct; the locale is read once, when the object
     * is initialised.
     */
    @JvmField
    val ISO_DATE_TIME =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", LanguageManager.getCurrentLocale())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Features only accumulate through putAll; cleanupConfigSate is the only place that removes
     * them.
     */
    @JvmField
    val m_featuresMap = ConcurrentHashMap<String, String>()

    @JvmField
    val m_resApiCallBack: ICallback<Any> = object : ICallback<Any> {
        override fun done(`object`: Any) {
            done(`object` as ByteArray?)
        }

        // Zeroing the check time makes the next requestFeaturesIfNeeded see more than a day
        // elapsed and request again; listeners are still notified.
        override fun fail(s: String) {
            logger().err("Failed to load AB features, reason: $s")
            requestPending().set(false)
            Config.impactWelcomeAbFeatureCheckTime(0)
            notifyListeners(true)
        }

        // With a non-null body, the raw text is saved and featuresSaved is set even if parsing
        // yields nothing. The check time moves forward only when the parsed map passes the isNull
        // check.
        fun done(bytes: ByteArray?) {
            val rawResponse = if (bytes != null) String(bytes, Charset.defaultCharset()) else null
            logger().log("received A/B features (raw):" + (rawResponse ?: "Null"), true)
            if (rawResponse != null) {
                val abFeatures = parseAbFeaturesResponse(rawResponse)
                if (!BaseUtils.isNull(abFeatures)) {
                    m_featuresMap.putAll(abFeatures)
                    Config.impactWelcomeAbFeatureCheckTime(System.currentTimeMillis())
                    logger().log("received A/B features (parsed):")
                    for (feature in abFeatures) {
                        logger().log("\t" + feature.key + " = " + feature.value)
                    }
                }
                requestPending().set(false)
                Config.abFeatures(rawResponse)
                featuresSaved(true)
            }
            notifyListeners(true)
        }
    }

    /**
     * Non-impact builds answer at once. Otherwise, a last check 25 hours ago gives 90,000,000 >
     * 86,400,000, so a request is queued on the worker; a check within the day answers at once.
     */
    override fun requestFeaturesIfNeeded(callback: FeaturesHelper.IFeatureCallback) {
        if (!AllowedFeatures.impactBuild()) {
            callback.onReceiveData()
            return
        }
        loadFeaturesFromConfig()
        val lastCheckTime = Config.impactWelcomeAbFeatureCheckTime()
        val timePassedSinceTheLastCheck = System.currentTimeMillis() - lastCheckTime
        if (timePassedSinceTheLastCheck > ONE_DAY) {
            val worker = AWorker.instance()
            worker?.addTask { performRequestFeatures(callback) }
        } else {
            callback.onReceiveData()
        }
    }

    /**
     * When a request starts or one is pending, the callback is registered as a listener. If
     * features are already saved, it is also called directly. Any throwable calls the callback and
     * wipes all saved feature state.
     */
    private fun performRequestFeatures(callback: FeaturesHelper.IFeatureCallback) {
        try {
            if (shouldRequestFeatures()) {
                requestPending().set(true)
                doHttpRequest()
                addListener(callback)
            } else if (requestPending().get()) {
                logger().log("Adding AB features listener for pending request", true)
                addListener(callback)
            }
            if (featuresSaved()) {
                logger().log("Returning saved AB features", true)
                callback.onReceiveData()
            }
        } catch (t: Throwable) {
            logger().err("Failed.", t)
            callback.onReceiveData()
            cleanupConfigSate()
        }
    }

    /**
     * Helps to initialize the Http request event.
     */
    @Throws(JSONException::class)
    fun doHttpRequest() {
        // The public network uses the proxy path; otherwise the public path is used.
        val url = if (Config.isPublicNetwork())
            CoreSettings.restBaseUrl() + "/tws.proxy/abtesting2/features"
        else
            CoreSettings.restBaseUrl() + "/public/abtesting/features"
        val body = createPayLoad()
        val bodyData = body.toByteArray(StandardCharsets.UTF_8)

        // Content-Length is the UTF-8 byte count of the body, which can exceed its character
        // count.
        val headersMap = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
            "User-Agent" to "Mozilla/5.0",
            "Content-Length" to bodyData.size.toString()
        )
        logger().log("requestABFeatures: $url->$body", true)
        val httpRequester = HTTPRequester.getInstance()
        httpRequester.sendRequest(
            BaseHTTPRequestTask(
                httpRequester,
                url,
                body,
                headersMap,
                null
            ),
            m_resApiCallBack
        )
    }

    /**
     * Creates JSON Payload, which useful for posting data to ABTest API
     */
    @Throws(JSONException::class)
    fun createPayLoad(): String {
        // Builds {type, datetime, context {applicationId, userId from the adid},
        // applicationFilters {language, country, buildVersion}}.
        val locale = LanguageManager.getCurrentLocale()
        val dataMap = JSONObject()
        dataMap.put("type", "featuresMsg")
        dataMap.put("datetime", ISO_DATE_TIME.format(Date()))
        val context = JSONObject()
        context.put(
            "applicationId",
            AppType.currentApp().nameForExternalService(AppServiceType.AB_FEATURE_REST)
        )
        context.put(
            "userId",
            Config.adid()
        )
        dataMap.put("context", context)
        val filter = JSONObject()
        filter.put("language", locale.language)
        filter.put("country", getCountry(locale))
        filter.put(
            "buildVersion",
            BaseDeviceInfo.instance().buildIdForExtSrv()
        )
        dataMap.put("applicationFilters", filter)
        return dataMap.toString()
    }

    fun parseAbFeaturesResponse(response: String): Map<String, String> {
        val features = HashMap<String, String>()
        try {
            val schema = JSONObject(response)
            // Expects the features under context.features, each read as a string. Any error is
            // logged, and whatever entries were read before it are returned, possibly none.
            val featureMap = schema.getJSONObject("context").getJSONObject("features")
            val keys = featureMap.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = featureMap.getString(key)
                features[key] = value
            }
        } catch (t: Throwable) {
            logger().err("Failed to parse $response", t)
        }
        return features
    }

    /**
     * Fills the map from the saved raw response, so features are available before or without a
     * network call.
     */
    fun loadFeaturesFromConfig() {
        val responseJson = Config.abFeatures()
        if (!BaseUtils.isNull(responseJson)) {
            val abFeatures = parseAbFeaturesResponse(responseJson!!)
            if (!BaseUtils.isNull(abFeatures)) {
                m_featuresMap.putAll(abFeatures)
            }
        }
    }

    /**
     * Returns the three-letter country code of the locale. If that lookup throws, for example when
     * the locale has no such code, it falls back to "USA".
     */
    fun getCountry(locale: Locale): String {
        return try {
            locale.isO3Country
        } catch (e: Exception) {
            val warning = e.toString()
            logger().warning(warning)
            "USA"
        }
    }

    /**
     * Resets the saved response, check time, in-memory map, saved flag and listeners, so the next
     * request starts from nothing.
     */
    fun cleanupConfigSate() {
        Config.abFeatures("")
        Config.impactWelcomeAbFeatureCheckTime(0)
        m_featuresMap.clear()
        featuresSaved(false)
        clearListeners()
    }
}
