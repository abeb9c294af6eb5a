/*
 * Backs the overnight trading ad fragment. It supplies URL logic that asks for theme, platform and
 * build type to be added. When the web app exits, it switches to the UI thread, suppresses the ad
 * on order-edit screens and then finishes the web app.
 */
package cylerel.activity.orders

import cylerel.activity.base.BaseActivity
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.web.RestWebAppDataHolder

class OvernightTradingAdSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, activityDataHolder: RestWebAppDataHolder?) : RestWebAppSubscription(subscriptionKey, activityDataHolder) {
    override fun newLogicInstance(): RestWebAppUrlLogic {
        return OvernightTradingAd()
    }

    override fun exitFromWebApp(exitEvent: String?) {
        runOnUIThread {
            // If the activity is already gone, the exit event is dropped and onFinishWebApp is not
            // called.
            val activity = activity() as BaseActivity<*>?
            if (activity != null) {
                // Only order-edit activities hide the ad, but every non-null activity still gets
                // onFinishWebApp.
                if (activity is BaseOrderEditActivity<*, *>) {
                    activity.hideAndSuppressOvernightTradingAd()
                }
                onFinishWebApp(activity)
            }
        }
    }

    /**
     * This is an inner class so that it can pass the outer subscription's m_webAppInitData and the
     * subscription itself to the base logic.
     */
    inner class OvernightTradingAd() :
        RestWebAppUrlLogic(
            m_webAppInitData, this@OvernightTradingAdSubscription
        ) {

        override fun addTheme(): Boolean {
            return true
        }

        override fun addPlatform(): Boolean {
            return true
        }

        override fun addBuildType(): Boolean {
            return true
        }
    }
}
