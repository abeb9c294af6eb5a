/*
 * Subclasses the news subscription so it builds a NewsURLLogic bound to itself and the web-app
 * init data, and reports a fixed logger name.
 */
package cylerel.impact.melneno.restapiwebapp.news2

import cylerel.activity.melneno.restapiwebapp.news2.BaseNewsSubscription
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.web.RestWebAppDataHolder

class ImpactNewsSubscription(key: BaseSubscription.SubscriptionKey, initData: RestWebAppDataHolder) :
    BaseNewsSubscription(key, initData) {
    override fun newLogicInstance(): NewsURLLogic {
        return NewsURLLogic(this, webAppInitData())
    }

    override fun loggerName(): String {
        return "ImpactNewsSubscription"
    }
}
