/*
 * Supplies the URL logic for the disclosures web app. newLogicInstance builds an anonymous
 * CombinatorLinkRequesterURLLogic for RestWebAppType.DISCLOSURES, seeded with webAppInitData(). It
 * returns false from eight add* hooks, turning off whatever the base logic would add under each of
 * them.
 */
package cylerel.activity.melneno.restapiwebapp.disclosures

import cylerel.activity.melneno.restapiwebapp.CombinatorLinkRequesterURLLogic
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.web.RestWebAppDataHolder
import melneno.RestWebAppType

class DisclosuresSubscription(key: BaseSubscription.SubscriptionKey, initData: RestWebAppDataHolder) : RestWebAppSubscription(key, initData) {

    override fun loggerName() = "DisclosuresSubscription"

    override fun newLogicInstance(): RestWebAppUrlLogic {
        // Each call creates a fresh logic object, which holds this subscription as its provider.
        return object : CombinatorLinkRequesterURLLogic(this, RestWebAppType.DISCLOSURES, webAppInitData()) {
            override fun addLastMutedReset(): Boolean = false
            override fun addSessionId(): Boolean = false
            override fun addClientInfo(): Boolean = false
            override fun addTimeZone(): Boolean = false
            override fun addEnvironment(): Boolean = false
            override fun addConvertAndDepositSupport(): Boolean = false
            override fun addLeafSupports(): Boolean = false
            override fun addSharingSupports(): Boolean = false

            /**
             * Its own logger name keeps this subclass's log lines apart from the subscription's.
             */
            override fun loggerName() = "DisclosuresSubscription.CombinatorLinkRequesterURLLogic"
        }
    }

}
