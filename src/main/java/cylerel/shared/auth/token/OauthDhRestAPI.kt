/*
 * Runs an OAuth login that ends in a Diffie-Hellman key agreement with a REST auth service.
 * requestAuthorization posts the provider name and device metadata, and its callback hands the
 * returned authorization URL and id to the DhRestApiCallback. The caller then passes the deep-link
 * auth code to requestDhUserInfo, whose callback derives client DH values from the server's
 * parameters and posts them to the sessions endpoint. The sessions callback gives the caller the
 * hex shared key and the user name, each passed through StringUtils.encryptWithMac. The steps
 * share provider, telemetryHolder, dhResponse and the user-info callback's fields, so they must
 * run in that order on one instance.
 */
package cylerel.shared.auth.token

import AlvoVik.ProtocolUtilWeb
import android.os.Build
import com.connection.auth2.AuthenticationHandler
import com.connection.auth2.Util
import com.connection.auth2.XYZSessionToken
import com.connection.util.BaseUtils
import com.connection.util.BigInteger as ConnBigInteger
import com.google.gson.GsonBuilder
import com.ib.utils.IbCommonUtils
import control.LoginTelemetryDataHolder
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.Config
import cylerel.shared.persistent.MiscUrlStorage
import cylerel.shared.util.BaseUIUtil
import http.BaseHTTPRequestTask
import http.HTTPRequester
import java.math.BigInteger
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import login.UserCredentials
import org.json.JSONObject
import utils.BaseDeviceInfo
import utils.CoreSettings
import utils.ICallback
import utils.NamedLogger
import utils.S
import utils.SimulationValueHolder
import utils.StringUtils

/**
 * webLogin decides whether a redirect URI is sent and which provider variant the region lookup
 * returns.
 */
class OauthDhRestAPI(val webLogin: Boolean, val callback: DhRestApiCallback) {
    /**
     * Provider name taken from the authorization response; while null, provider() falls back to
     * the region lookup.
     */
    private var provider: String? = null
    /**
     * Set by requestAuthorization; reportTelemetry does nothing until then.
     */
    private var telemetryHolder: LoginTelemetryDataHolder? = null

    /**
     * Returns the cached provider when BaseUtils.isNotNull accepts it, otherwise the local or
     * default region's provider for this login mode and environment.
     */
    fun provider(params: OauthDeepLinkParams): String {
        if (BaseUtils.isNotNull(provider)) {
            return provider!!
        }
        return OauthRegionProvider.findLocalRegionOrDefault(params).regionProvider(
            webLogin,
            isProdEnv()
        )
    }

    private fun isProdEnv() = Config.hsbcEnvironment().equals("hsbc-prod", ignoreCase = true)

    fun requestAuthorization(params: OauthDeepLinkParams) {
        // Clears the previous run's provider so this request's name comes from the region lookup.
        provider = null
        telemetryHolder = CoreSettings.provideOauthDhLoginTelemetryMgr().startSsoTelemetry()

        val jsonParams = JSONObject()
            .put("providerName", provider(params))
        // Only web logins get a redirectUri, because redirectUrl() is null otherwise.
        redirectUrl()?.let { jsonParams.put("redirectUri", redirectUrl()) }

        val clientMetadata = JSONObject()
        val instance = BaseDeviceInfo.instance()
        clientMetadata.put("deviceInfo", instance.hardwareInfo())
        clientMetadata.put("appVersion", instance.buildId())
        clientMetadata.put("os", instance.osVersion())
        // Sent as "brand,model"; notNull keeps a missing Build value from reaching the string.
        clientMetadata.put("hardware", "${BaseUtils.notNull(Build.BRAND)},${BaseUtils.notNull(Build.MODEL)}")
        jsonParams.put("clientMetadata", clientMetadata)
        jsonParams.put("platform", "aos")

        doRestRequest(RequestType.Authentication, jsonParams, m_authorizationCallBack)
    }

    /**
     * App-scheme URI for web login, null for other logins.
     */
    private fun redirectUrl() =
        if (webLogin)
            "comexampletrader://entertk/"
        else
            null

    private val m_authorizationCallBack: DhRestCallBack =
        object : DhRestCallBack(RequestType.Authentication, callback) {
            override fun done(result: ByteArray) {
                callback.progress(type)
                val json = JSONObject(String(result))
                if (m_log.extLogEnabled())
                    m_log.log("Authorization->done:$json", true)

                // A var so the simulation branch below can replace it; optString gives an empty
                // string, not null, for a missing key.
                var authorizationId = json.optString("authorizationId")
                val authorizationUrl = json.optString("authorizationUrl")

                // Replaces the region-based name, so later provider() calls (for example in
                // requestDhUserInfo) reuse the server's choice.
                provider = json.optString("providerName")

                // Recorded before validation, so a missing id is still set as the session.
                CoreSettings.provideOauthDhLoginTelemetryMgr().setUserSession(authorizationId)

                if (BaseUtils.isNotNull(authorizationId) && BaseUtils.isNotNull(authorizationUrl)) {
                    // Only in daily or dev builds with the simulation flag on: the reversed id
                    // hands the caller a mismatched id for later requests.
                    if (SimulationValueHolder.dailyOrDev() && Config.dhAuthFailSimulation()) {
                        m_log.warning("Simulated AUTH ID corruption")
                        authorizationId = authorizationId.reversed()
                    }
                    callback.onAuthorizationStarted(authorizationUrl, authorizationId)
                } else {
                    val err = "Authorization-> authorizationId is missing"
                    callback.fail(err)
                    m_log.err(err)
                }
            }
        }

    /**
     * Serialises provider, auth code and authorization id into JSON with Gson, wraps it via the
     * holder's authInfoJson and uploads it with the outcome and apiUrl(). It runs on sessions
     * success and from every DhRestCallBack failure.
     */
    fun reportTelemetry(isSuccess: Boolean) {
        val holder = telemetryHolder ?: return
        CoreSettings.provideOauthDhLoginTelemetryMgr().reportSsoTelemetryAndUpload(
            holder.authInfoJson(
                GsonBuilder().create().toJson(
                    OauthTelemetryHolder(
                        provider,
                        m_userInfoCallBack.m_authCode,
                        m_userInfoCallBack.m_authorizationId
                    )
                )
            ), isSuccess, apiUrl()
        )
    }

    /**
     * Holds the authorization id and code written by requestDhUserInfo before its request is sent;
     * done and reportTelemetry read them.
     */
    private val m_userInfoCallBack = object : DhRestCallBack(RequestType.Userinfo, callback) {
        var m_authorizationId: String? = null
        var m_authCode: String? = null

        override fun done(result: ByteArray) {
            callback.progress(type)
            val json = JSONObject(String(result))
            // getJSONObject throws when "userInfo" is absent, unlike the optString calls used
            // elsewhere.
            val userName = json.getJSONObject("userInfo").optString("userName")
            // Unless secret logging is on, every occurrence of the user name in the logged JSON is
            // replaced by its masked form.
            val logStr = if (AuthenticationHandler.logAuthSecrets())
                json.toString()
            else
                json.toString().replace(
                    userName,
                    IbCommonUtils.maskUserSensitiveData(userName)
                )
            m_log.log("Userinfo->done:$logStr", true)

            val dhInitParameters = json.getJSONObject("dhInitParameters")
            // Throws NoSuchAlgorithmException if the server's "alg" names a digest MessageDigest
            // does not support.
            val dhResponse = SsoDh.generateDhToken(dhInitParameters)
            requestDhSessions(userName, dhResponse, m_authorizationId)

            // Kept so the sessions callback can read K when that response arrives.
            this@OauthDhRestAPI.dhResponse = dhResponse
        }
    }

    /**
     * Client side of the key exchange: the server supplies p, g, A and challenge c as hex strings
     * plus a digest algorithm name.
     */
    abstract class SsoDh {
        companion object {
            @Throws(NoSuchAlgorithmException::class)
            fun generateDhToken(dhInitParameters: JSONObject): SsoDhResponse {
                val alg = dhInitParameters.optString("alg")
                // BigInteger(s, 16) throws NumberFormatException for an empty or non-hex string,
                // so a missing key fails here.
                val pValue = BigInteger(dhInitParameters.optString("p"), 16)
                val gValue = BigInteger(dhInitParameters.optString("g"), 16)
                val aValue = BigInteger(dhInitParameters.optString("A"), 16)
                val challenge = BigInteger(dhInitParameters.optString("c"), 16)

                // Private exponent b is uniformly random in [0, 2^256).
                val b = BigInteger(256, SecureRandom())
                // B = g^b mod p; e.g. p=23, g=5, b=6 gives 15625 mod 23 = 8.
                val bValue = gValue.modPow(b, pValue)

                // K is a digest of the shared secret A^b mod p, not the secret itself.
                val kValue = calculateK(aValue, b, pValue, alg)

                val challengeResponse = calculateChallengeResponse(challenge, kValue, alg)

                return SsoDhResponse(bValue, kValue, challengeResponse)
            }

            @Throws(NoSuchAlgorithmException::class)
            fun calculateK(
                A: BigInteger,
                b: BigInteger,
                p: BigInteger,
                algo: String
            ): BigInteger {
                // Shared secret; e.g. A=19, b=6, p=23 gives 19^6 mod 23 = 2, whose byte form is
                // then trimmed and hashed.
                val kValueInt = A.modPow(b, p)
                val messageDigest = MessageDigest.getInstance(algo)
                val kValueArray = kValueInt.toByteArray()
                val kValueTrim = Util.trim(kValueArray)
                messageDigest.update(kValueTrim)
                // Signum 1 makes the digest a non-negative number regardless of its top bit.
                return BigInteger(1, messageDigest.digest())
            }

            fun calculateChallengeResponse(
                challenge: BigInteger,
                K: BigInteger,
                algo: String
            ): BigInteger {
                // The digest covers trimmed challenge bytes followed by trimmed K bytes, so the
                // order of this array matters.
                val cTrim = Util.trim(challenge.toByteArray())
                val kTrim = Util.trim(K.toByteArray())
                return ProtocolUtilWeb.messageDigestFromBytesBI(algo, arrayOf(cTrim, kTrim))
            }
        }
    }

    /**
     * B and challengeResponse go to the server; K stays on the client and becomes the session key.
     */
    class SsoDhResponse(val B: BigInteger, val K: BigInteger, val challengeResponse: BigInteger)

    /**
     * Null until a user-info response has been processed.
     */
    var dhResponse: SsoDhResponse? = null

    /**
     * Stores id and code in the callback before sending so done and telemetry can use them.
     */
    fun requestDhUserInfo(linkParams: OauthDeepLinkParams, authorizationId: String) {
        m_userInfoCallBack.m_authorizationId = authorizationId
        val authCode = linkParams.authCode
        m_userInfoCallBack.m_authCode = authCode
        val jsonParams = JSONObject()
            .put("authorizationCode", authCode)
            .put("providerName", provider(linkParams))
            .put("authorizationId", authorizationId)
        doRestRequest(RequestType.Userinfo, jsonParams, m_userInfoCallBack)
    }

    private val m_sessionsCallBack: DhRestCallBack =
        object : DhRestCallBack(RequestType.Sessions, callback) {
            override fun done(result: ByteArray) {
                callback.progress(type)
                val json = JSONObject(String(result))
                // Snapshot of the DH result; without one the sessions response cannot be completed
                // and the caller gets fail.
                val sr = dhResponse
                if (sr != null) {
                    // BigInteger.toString(16) yields lowercase hex without leading zeros.
                    val dhK = sr.K.toString(16)
                    val userName = json.optString("userName")
                    val encryptedK = StringUtils.encryptWithMac(dhK)
                    val encryptedUserName = StringUtils.encryptWithMac(userName)
                    callback.success(
                        encryptedK,
                        encryptedUserName
                    )

                    // A failure while formatting the token for the log is only logged, and an
                    // empty string is used in the success line.
                    val tokenLog = try {
                        XYZSessionToken.logToken(ConnBigInteger(dhK, 16))
                    } catch (ex: Exception) {
                        S.err(ex)
                        ""
                    }
                    if (m_log.extLogEnabled()) {
                        val logStr = if (AuthenticationHandler.logAuthSecrets())
                            json.toString()
                        else
                            json.toString().replace(
                                userName,
                                IbCommonUtils.maskUserSensitiveData(userName)
                            )
                        m_log.log("Sessions->done:$logStr", true)
                    }
                    m_log.log(
                        "succeeded: ${
                            IbCommonUtils.maskUserSensitiveData(userName)
                        } & $tokenLog", true
                    )
                    // Telemetry is reported after the caller has been told of success.
                    reportTelemetry(true)
                } else {
                    callback.fail("Sessions->done: internal error, NO response found")
                }
            }
        }

    private fun requestDhSessions(
        userName: String,
        dhResponse: SsoDhResponse,
        authorizationId: String?
    ) {
        // The telemetry manager only receives the user name in encrypted form.
        CoreSettings.provideOauthDhLoginTelemetryMgr().setUserName(UserCredentials.encrypt(userName))
        val jsonParams = JSONObject()
            .put("userName", userName)
            .put("B", dhResponse.B.toString(16))
            .put("CR", dhResponse.challengeResponse.toString(16))
            .put("authorizationId", authorizationId)
        doRestRequest(RequestType.Sessions, jsonParams, m_sessionsCallBack)
    }

    /**
     * Builds JSON headers, logs the masked body, and sends the request through HTTPRequester to
     * apiUrl() plus the type's path, delivering the response bytes to callback.
     */
    private fun doRestRequest(type: RequestType, json: JSONObject?, callback: ICallback<ByteArray>) {
        // Kotlin's toByteArray uses UTF-8, so the length counts bytes, not characters.
        val contentLength = json?.toString()?.toByteArray()?.size
        val headers = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
            "User-Agent" to "Mozilla/5.0",
            "Content-Length" to contentLength.toString()
        )

        if (null != json) {
            val userName = json.optString("userName")
            // The request's user name (empty when the body has none) is registered as a secret
            // before the body is logged.
            BaseUIUtil.registerNewSecret(userName)
            val logStr = if (AuthenticationHandler.logAuthSecrets())
                json.toString()
            else
                json.toString().replace(
                    userName,
                    IbCommonUtils.maskUserSensitiveData(userName)
                )
            m_log.log("${type.path}->req:$logStr", true)
        }

        val instance = HTTPRequester.getInstance()

        val task =
            object : BaseHTTPRequestTask(instance, apiUrl() + type.path, json?.toString(), headers, null) {
                override fun isResponseOK(i: Int): Boolean {
                    // Accepts 201 Created in addition to the codes the base task treats as OK.
                    return super.isResponseOK(i) || i == HttpURLConnection.HTTP_CREATED
                }

                override fun loggerName(): String {
                    return "OauthDhRestAPI.anonymous"
                }
            }


        instance.sendRequest(task, callback)
    }

    /**
     * Inner so failures can reach telemetryHolder and reportTelemetry; each subclass supplies only
     * done.
     */
    private abstract inner class DhRestCallBack constructor(
        val type: RequestType,
        val callback: DhRestApiCallback
    ) : ICallback<ByteArray> {
        /**
         * Prefixes the request path to the reason, logs it, forwards it to the caller, records it
         * on the telemetry holder and reports failed telemetry.
         */
        override fun fail(reason: String) {
            val errString = "${type.path}->failed:$reason"
            m_log.err(errString)
            callback.fail(errString)
            telemetryHolder?.reason(errString)
            reportTelemetry(false)
            // Only in daily or dev builds when cleartext HTTP was refused: shows a hint dialog on
            // the UI thread after 1000 ms, skipped if no activity is on top.
            if (BaseDeviceInfo.instance().isDailyOrDevBuild() && reason.contains("Cleartext HTTP traffic")) {
                BaseTwsPlatform.invokeInUIThread({
                    val activity = SharedFactory.topMostActivity() ?: return@invokeInUIThread
                    BaseUIUtil.createDialogBuilder(activity)
                        .setTitle("OAuth 2.0 & DH env issue")
                        .setMessage("Simple HTTP traffic is restricted.\n" +
                                "To open it go to \"android/AndroidManifest.xml\"" +
                                " and set android:usesCleartextTraffic=\"true\"")
                        .setPositiveButton("OK", null)
                        .create().show()
                }, 1000)
            }
        }
    }

    companion object {
        private val m_log = NamedLogger("OauthDhRestAPI.")

        /**
         * On a public network uses the stored endpoint when it is non-null and accepted by
         * isNotNull, otherwise a fixed default; off it, a fixed development host.
         */
        fun apiUrl(): String =
            if (Config.isPublicNetwork()) {
                MiscUrlStorage.ibrokerAuthEndPoint()
                    ?.takeIf { BaseUtils.isNotNull(it) }
                    ?: "https://api.broker.example/auth.web/api/v1"
            }
            else
                "http://devhost.example:19192/auth.core/api/v1"
    }

    /**
     * Each path is appended to apiUrl() and prefixes log and failure messages.
     */
    enum class RequestType(val path: String) {
        Providers("/providers"), Authentication("/authorizations"), Userinfo("/userinfo"), Sessions("/dh/sessions")
    }

    /**
     * progress is called at the start of each response handler, before success, fail or
     * onAuthorizationStarted.
     */
    interface DhRestApiCallback {
        fun onAuthorizationStarted(authorizationUrl: String, authorizationId: String)
        fun success(encryptedK: String, encryptedUserName: String)
        fun fail(reason: String)
        fun progress(type: RequestType)
    }
}
