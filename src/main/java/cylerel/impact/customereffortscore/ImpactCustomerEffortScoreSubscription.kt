/*
 * Runs the customer effort score web app for one configuration id. newLogicInstance supplies URL
 * logic that adds a type parameter and a Base64 cesProvision built from
 * CesConfigurationManager.createRequestBody. A "refetchConfig" message from the web app and the
 * platform finishing the web app both go through finishWebApp, which starts a configuration
 * refetch and then dismisses the fragment.
 */
package cylerel.impact.customereffortscore

import cylerel.activity.base.BaseActivity
import cylerel.activity.customereffortscore.CustomerEffortScoreWebAppFragment
import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import cylerel.shared.activity.base.BaseSubscription
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.Base64
import utils.BaseUrlLogic
import melneno.RestWebAppType

/**
 * m_cesTrigger is passed on as the configuration id whose stored JSON is embedded in the URL.
 */
class ImpactCustomerEffortScoreSubscription(
    key: BaseSubscription.SubscriptionKey,
    private val m_cesTrigger: String
) : RestWebAppSubscription(key, null) {

    override fun newLogicInstance(): RestWebAppUrlLogic {
        return CustomerEffortScoreUrlLogic(
            this,
            m_cesTrigger
        )
    }

    @Throws(JSONException::class)
    override fun preProcessCustomSentData(
        rawMessage: JSONObject,
        action: String?
    ): String? {
        // This action is consumed here and returns null instead of being delegated. It acts only
        // while an activity is attached, and passes true as the completion flag.
        if ("refetchConfig" == action) {
            activity()?.let {
                finishWebApp(true)
            }
            return null
        }
        return super.preProcessCustomSentData(rawMessage, action)
    }

    /**
     * A finish started by the platform passes false as the completion flag.
     */
    override fun onFinishWebApp(activity: BaseActivity<*>) {
        finishWebApp(
            userWantsToCompleteApplication = false,
        )
    }

    /**
     * Does nothing when no fragment is attached. The refetch needs the fragment's context and runs
     * before dismiss. Note that requestConfigurations clears the stored configurations
     * immediately, before the new response arrives.
     */
    fun finishWebApp(userWantsToCompleteApplication: Boolean) {
        (fragment() as CustomerEffortScoreWebAppFragment?)
            ?.let { fragment ->
                fragment.context
                    ?.let { context ->
                        CesConfigurationManager.requestConfigurations(context)
                    }

                fragment.dismiss(
                    userWantsToCompleteApplication,
                )
            }
    }

    class CustomerEffortScoreUrlLogic(
        webAppProvider: RestWebAppUrlLogic.IRestWebappProvider,
        private val m_cesConfigurationId: String
    ) : CombinatorLinkRequesterURLLogic(
        webAppProvider,
        RestWebAppType.CES_and_RATING2,
        null
    ) {
        override fun addSourceParam(): Boolean {
            return true
        }

        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoResponseParamsHolder): StringBuilder {
            // The type and cesProvision parameters are appended after everything the base logic
            // composes.
            return super.composeURL(holder).apply {
                BaseUrlLogic.appendParam(
                    this,
                    "type",
                    "effort"
                )
                BaseUrlLogic.appendParam(
                    this,
                    "cesProvision",
                    createCesProvision()
                )
            }
        }

        /**
         * Because the request body carries the current time in sstm, the encoded value differs on
         * each call.
         */
        fun createCesProvision(): String {
            return Base64.encode(
                CesConfigurationManager
                    .createRequestBody(m_cesConfigurationId)
                    .toString()
            )
        }
    }
}
