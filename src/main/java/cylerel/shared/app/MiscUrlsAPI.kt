/*
 * Fetches a map of URLs for the given aliases from a REST endpoint and hands it to a MiscUrls
 * callback. Headers carry the external build id, a build type and, for white-labeled apps, a
 * branding style. The alias list becomes repeated query parameters on the url-delivery path. On
 * success the JSON response becomes a string map, and Config records the update time and a
 * successful sync before onDone. On failure the sync flag is set to false and onRestFailed is
 * called.
 */
package cylerel.shared.app

import connect.MiscUrls

import control.AllowedFeatures
import control.Control

import cylerel.shared.persistent.Config

import http.BaseHTTPRequestTask
import http.HTTPRequester

import org.json.JSONObject

import utils.BaseDeviceInfo
import utils.BaseUrlLogic
import utils.CoreSettings
import utils.ICallback
import utils.S

object MiscUrlsAPI {
    @JvmStatic
    fun updateMiscUrls(callback: MiscUrls.IMiscUrlsCallback, vararg aliases: String) {
        val headers = HashMap<String, String>()
        val version = BaseDeviceInfo.instance().buildIdForExtSrv()
        headers["version"] = version
        // globalTrader takes precedence over impact, and any other build reports "android".
        val buildType = if (AllowedFeatures.globalTrader()) {
            "gt"
        } else if (AllowedFeatures.impactNonGlobalTrader()) {
            "impact"
        } else "android"
        headers["buildType"] = buildType
        if (Control.whiteLabeled()) {
            headers["whiteBrandingStyle"] = "Handy Trader"
        }
        val callBack: ICallback<Any> = object : ICallback<Any> {
            override fun done(o: Any) {
                // The requester hands the body over as Any, and it is cast to ByteArray here.
                done(o as ByteArray)
            }

            fun done(bs: ByteArray) {
                val responseStr = String(bs)
                if (S.extLogEnabled() || ADeviceInfo.isDailyOrDev()) {
                    S.log("MiscUrlsAPI.updateMiscUrls Misc urls updated: $responseStr")
                }
                // The response is expected to be one flat JSON object. If parsing throws here,
                // onMiscUrls, the sync bookkeeping and onDone are all skipped.
                val jsonObject = JSONObject(responseStr)
                val miscUrlsMap = jsonObject.keys().asSequence()
                    .map { key -> key to jsonObject.getString(key) }
                    .toMap()
                callback.onMiscUrls(miscUrlsMap)
                // The time and sync flag are recorded only after onMiscUrls returns, and onDone
                // comes last.
                Config.miscUrlsUpdateTime(System.currentTimeMillis())
                Config.miscUrlsRestSync(true)
                callback.onDone()
            }

            override fun fail(str: String?) {
                S.err("MiscUrlsAPI.updateMiscUrls failed to update Misc URLs. Reason: '$str'")
                Config.miscUrlsRestSync(false)
                callback.onRestFailed()
            }
        }
        val httpRequester = HTTPRequester.getInstance()
        val builder = StringBuilder(CoreSettings.restBaseUrl() + "/tws.proxy/url-delivery/urls")
        // Each alias is appended as its own "alias" parameter, so two aliases give two parameters.
        for (alias in aliases) {
            BaseUrlLogic.appendParam(builder, "alias", alias)
        }
        httpRequester.sendRequest(
            RestAPIAccessHTTPTask(
                httpRequester,
                builder.toString(),
                headers
            ), callBack
        )
    }

    /**
     * Passes the headers to the base task with both middle arguments null. Its only override is
     * the logger name.
     */
    class RestAPIAccessHTTPTask(
        httpRequester: HTTPRequester,
        url: String, headers: Map<String, String>?
    ) :
        BaseHTTPRequestTask(httpRequester, url, null, null, headers) {
        override fun loggerName(): String {
            return "MiscUrlAPI.RestAPIAccessHTTPTask"
        }
    }
}
