/*
 * Holds one process-wide user access rights (UAR) response and uses it to filter link lists, but
 * only for white-labeled builds with UAR link processing enabled. init loads any stored response
 * and then requests a fresh one under a 2-second timeout. Whichever of processSuccess or
 * processFail wins the compareAndSet on responseReceived drains the queued callbacks. getOrWaitUAR
 * queues callers until that flag is set, which lets getOrRequestLinks wait for the rights before
 * it filters the links it fetched. cleanUp resets the flag, the queue and the response so a later
 * init starts a new cycle.
 */
package cylerel.shared.uar

import android.content.Context

import com.connection.util.BaseUtils

import control.Control
import control.LinksCache

import cylerel.shared.persistent.UserPersistentStorage
import cylerel.shared.web.ImpactRemoteAPI

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import links.ILinksProcessor
import links.LinkData
import links.LinkType
import links.LinksDescriptor

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import utils.BaseUrlLogic
import utils.CoreSettings
import utils.ICallback
import utils.S

/**
 * Works with the UAR service and filters links by the user's access rights.
 */
object UARDataManager {
    /**
     * Set once per request cycle by the first of processSuccess or processFail, and cleared by
     * init and cleanUp. The object itself is the lock that orders queuing a callback against
     * flipping the flag.
     */
    @JvmField
    var responseReceived = AtomicBoolean(false)

    /**
     * Callers waiting for the response. Being copy-on-write, a drain loop iterates a snapshot, so
     * other threads can add or clear entries during it.
     */
    @JvmField
    val callbacks: MutableList<ICallback<UARResponse?>> = CopyOnWriteArrayList()

    /**
     * This is either the stored response loaded by init or the latest one accepted by
     * updateResponse. While it is null, checkPermission and isAccountManagementAvailable allow
     * everything.
     */
    var uarResponse: UARResponse? = null
        private set

    /**
     * Volatile so that the API callbacks, which may run on another thread, see the timer created
     * by runTimeoutTask.
     */
    @Volatile
    private var timeoutTimer: Timer? = null

    /**
     * When UAR applies to the type, this waits for the response and then replaces that type's list
     * with the filtered one; otherwise the links pass through unfiltered. Every result and every
     * failure reaches linkProcessor on the UI thread.
     */
    fun getOrRequestLinks(linkType: String, linkProcessor: ILinksProcessor) {
        if (isUarProcessingAllowed(linkType)) {
            getOrWaitUAR(object : ICallback<UARResponse?> {
                override fun done(response: UARResponse?) {
                    LinksCache.instance()
                        .requestLinks(linkType, true, object : ILinksProcessor {
                            override fun onLinks(links: MutableMap<String, MutableList<LinkData>?>) {
                                val linksData = links[linkType]
                                // A missing or empty list is passed on untouched rather than
                                // replaced by a filtered empty list.
                                if (!linksData.isNullOrEmpty()) {
                                    val uarApprovedLinks =
                                        removeWhiteBrandRestrictedLinks(linksData, response)
                                    links[linkType] = uarApprovedLinks
                                }
                                CoreSettings.invokeInUiThread { linkProcessor.onLinks(links) }
                            }

                            override fun fail(msg: String?) {
                                S.err(".getOrRequestLinks: failed to getOrRequestLinks. Reason: $msg")
                                CoreSettings.invokeInUiThread { linkProcessor.fail(msg) }
                            }
                        })
                }

                // This is reached only when processFail had no stored response; with a stored one,
                // the done path above runs instead.
                override fun fail(msg: String?) {
                    CoreSettings.invokeInUiThread { linkProcessor.fail(msg) }
                }
            })
        } else {
            LinksCache.instance().requestLinks(linkType, object : ILinksProcessor {
                override fun onLinks(links: MutableMap<String, MutableList<LinkData>?>) {
                    CoreSettings.invokeInUiThread { linkProcessor.onLinks(links) }
                }

                override fun fail(msg: String?) {
                    CoreSettings.invokeInUiThread { linkProcessor.fail(msg) }
                }
            })
        }
    }

    /**
     * Returns the cached links of the given type, filtered by UAR when it applies.
     */
    fun getCachedLinks(linkType: String): MutableList<LinkData>? {
        val linksData = LinksCache.instance().cache()[linkType]
        if (linksData == null || linksData.isEmpty()) {
            return linksData
        }
        // The first entry's success flag and subType stand for the whole list, so a failed list is
        // returned unfiltered.
        val linkDataCheck = linksData[0]
        if (!linkDataCheck.isSuccess) {
            return linksData
        }

        if (isUarProcessingAllowed(linkDataCheck.subType())) {
            // This does not wait for the request, so while uarResponse is still null the caller
            // gets an empty list.
            return removeWhiteBrandRestrictedLinks(linksData, uarResponse)
        }
        return linksData
    }

    /**
     * The check and the add share the lock that the drain methods take before they flip the flag.
     * A callback found waiting is run later by processSuccess or processFail; otherwise it runs at
     * once on the calling thread.
     */
    fun getOrWaitUAR(callback: ICallback<UARResponse?>) {
        synchronized(responseReceived) {
            if (!responseReceived.get()) {
                callbacks.add(callback)
                return
            }
        }
        callback.done(uarResponse)
    }

    /**
     * Checks if [UserAccessRight] is allowed to the user.
     */
    fun checkPermission(userAccessRight: UserAccessRight): Boolean {
        // A local copy makes the null check and the contains call read the same reference.
        val uarResponse = uarResponse
        return uarResponse == null || uarResponse.userAccessRights.contains(userAccessRight)
    }

    /**
     * Verifies if any account management feature is available for the user.
     */
    fun isAccountManagementAvailable() =
        uarResponse?.userAccessRights?.any { it in UserAccessRight.ACCOUNT_MANAGEMENT_PERMISSIONS }
            ?: true

    fun updateResponse(uar: String?) {
        val response = UARResponse(uar)
        // A failed response is dropped only when an earlier one exists. With nothing stored, it is
        // kept and passed to processSuccess, so filtering later yields empty lists. A malformed
        // string throws JSONException out of the UARResponse constructor.
        if (!response.isSuccess && uarResponse != null) {
            processFail("UARDataManager: service returned an unsuccessful UAR response.")
            return
        }
        uarResponse = response
        processSuccess(response)
        saveUARResponse(response)
    }

    /**
     * After 2000 ms the timer cancels itself and calls processFail. If the response has already
     * been handled, the compareAndSet there fails and nothing happens.
     */
    fun runTimeoutTask() {
        val timer = Timer()
        timeoutTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                processFail("User Access Rights request timed out.")
            }
        }, 2000L)
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object. Codes for which
     * getByKey returns null are skipped.
     */
    fun parseUserAccessRights(userAccessRightsArray: JSONArray?): List<UserAccessRight> {
        val accessRights = mutableListOf<UserAccessRight>()
        if (userAccessRightsArray == null) {
            return accessRights
        }
        val len: Int = userAccessRightsArray.length()

        if (len > 0) {
            for (i in 0 until len) {
                val accessRightJSON = userAccessRightsArray.getJSONObject(i)
                val accessRightString = accessRightJSON.optString("rightCode")
                val accessRight = UserAccessRight.getByKey(accessRightString)
                accessRight?.let { accessRights.add(it) }
            }
        }
        return accessRights
    }

    /**
     * All three conditions must hold: the feature flag, a white-labeled build, and a link type
     * marked UAR-applicable.
     */
    fun isUarProcessingAllowed(linkType: String): Boolean {
        return Control.instance().allowedFeatures()
            .allowUarLinksProcessing() && Control.whiteLabeled() && linkTypeRequiresUarProcessing(
            linkType
        )
    }

    /**
     * A string that LinkType.getByLinkType does not resolve counts as not needing UAR.
     */
    fun linkTypeRequiresUarProcessing(linkTypeString: String): Boolean {
        val linkType: LinkType? = LinkType.getByLinkType(linkTypeString)
        return linkType != null && linkType.isUarApplicable
    }

    /**
     * Keeps only the links which are allowed by the UAR response.
     *
     * @return links, which are allowed to be displayed, or an empty list when the
     * response is missing, failed or has no access rights.
     */
    fun removeWhiteBrandRestrictedLinks(
        linksList: MutableList<LinkData>?,
        uarResponse: UARResponse?
    ): MutableList<LinkData> {
        // With no access rights at all, even links that require no right are removed.
        if (linksList == null ||
            uarResponse == null ||
            !uarResponse.isSuccess ||
            uarResponse.userAccessRights.isEmpty()
        ) {
            return mutableListOf()
        }

        val approvedLinks = mutableListOf<LinkData>()

        for (linkData in linksList) {
            // Links without a descriptor are dropped, and links whose descriptor requires no right
            // are kept. For example, with rights {A}, links requiring A, B and nothing keep A and
            // nothing.
            val linkDescriptor = LinksDescriptor.getByLinkKey(linkData.id())

            if (linkDescriptor == null) {
                continue
            }

            val linkRequiredUar = linkDescriptor.uar()
            if (linkRequiredUar == null || uarResponse.userAccessRights.contains(linkRequiredUar)) {
                approvedLinks.add(linkData)
            }
        }
        return approvedLinks.toMutableList()
    }

    fun saveUARResponse(uarResponse: UARResponse) {
        UserPersistentStorage.instance()?.userAccessRightsData(uarResponse.jsonString)
    }

    /**
     * Initializes the UAR if it's necessary.
     */
    fun init(context: Context) {
        // These are the same gates as isUarProcessingAllowed minus the link type. When one fails,
        // the flag and the queue are left as they are.
        if (!Control.instance().allowedFeatures()
                .allowUarLinksProcessing() || !Control.whiteLabeled()
        ) {
            return
        }

        val uarDataFromStorage = UserPersistentStorage.instance()?.userAccessRightsData()

        // The stored response is loaded first so that processFail has a fallback when the request
        // fails or times out.
        if (BaseUtils.isNotNull(uarDataFromStorage)) {
            uarResponse = UARResponse(uarDataFromStorage)
        }

        // Can't process without username.
        if (!BaseUtils.isNotNull(BaseUrlLogic.userName())) {
            return
        }

        // The flag is reset before the timer and the request so that their outcome can flip it and
        // drain callers queued from now on.
        responseReceived.set(false)

        runTimeoutTask()
        ImpactRemoteAPI.requestUAR(context, object : ICallback<String?> {
            override fun done(uar: String?) {
                // Cancelling may come too late if the timeout already fired; the compareAndSet
                // guard then ignores the second outcome.
                timeoutTimer?.cancel()
                try {
                    updateResponse(uar)
                    if (Control.logAll()) {
                        S.log("Received UAR JSON: $uar", true)
                    }
                } catch (e: JSONException) {
                    // updateResponse throws this when the service text is not valid JSON, because
                    // the UARResponse constructor fails.
                    processFail("Service response ($uar) processing error: ${e.message}")
                }
            }

            override fun fail(fail: String?) {
                timeoutTimer?.cancel()
                processFail("UARDataManager: failed to get UAR data from the API. Reason: $fail")
            }
        });
    }

    fun processSuccess(uarResponse: UARResponse?) {
        // Only the first of success, failure or timeout gets past this check, so the queue is
        // drained at most once per cycle.
        if (synchronized(responseReceived) { responseReceived.compareAndSet(false, true) }) {
            for (callback in callbacks) {
                callback.done(uarResponse)
            }
            callbacks.clear()
        }
    }

    /**
     * On failure, queued callers still get done with the stored response when one exists; fail is
     * called only when none does.
     */
    fun processFail(msg: String?) {
        if (synchronized(responseReceived) { responseReceived.compareAndSet(false, true) }) {
            // If a stored UAR response exists use it instead of fail.
            if (uarResponse != null) {
                for (callback in callbacks) {
                    callback.done(uarResponse)
                }
                callbacks.clear()

                S.err("UARDataManager: requesting UAR failed. Using stored UAR Response.")
                S.err(msg)
            } else {
                S.err("UARDataManager: requesting UAR failed. No stored UAR response. Proceeding with fail.")
                for (callback in callbacks) {
                    callback.fail(msg)
                }
                callbacks.clear()
            }
        }
    }

    /**
     * Taking the same lock as getOrWaitUAR means callers arriving afterwards are queued until the
     * next init produces a result.
     */
    fun cleanUp() {
        synchronized(responseReceived) {
            responseReceived.set(false)
            callbacks.clear()
            uarResponse = null
        }
    }

    /**
     * Each default argument is derived from the one before it: json, success, payload, user, the
     * rights array and then the parsed rights. A null or missing part gives isSuccess false and an
     * empty rights list, while a malformed string makes JSONObject throw JSONException.
     */
    class UARResponse(
        val jsonString: String?,
        @JvmField
        val json: JSONObject? = jsonString?.let {
            JSONObject(jsonString)
        },
        val isSuccess: Boolean = json?.optBoolean("success") ?: false,
        @JvmField
        val payload: JSONObject? = json?.optJSONObject("payload"),
        @JvmField
        val user: JSONObject? = payload?.optJSONObject("user"),
        userAccessRightsArray: JSONArray? = user?.optJSONArray("userHasAccessRights"),
        val userAccessRights: List<UserAccessRight> =
            parseUserAccessRights(userAccessRightsArray)
    )
}
