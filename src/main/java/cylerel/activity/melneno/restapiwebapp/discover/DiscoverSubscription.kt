/*
 * Produces the URL logic for the discover web app. DiscoverURLLogic extends LinkRequesterURLLogic
 * for RestWebAppType.DISCOVER and turns on custom params and upgrade state. After the base
 * preparation, prepareInitData writes the container id, the allowed AB features and a font size in
 * pixels into the holder's URI query.
 */
package cylerel.activity.melneno.restapiwebapp.discover

import cylerel.activity.melneno.restapiwebapp.LinkRequesterURLLogic
import cylerel.activity.melneno.restapiwebapp.RestWebAppSubscription
import cylerel.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.i18n.L
import cylerel.shared.web.RestWebAppDataHolder
import utils.FeaturesHelper
import melneno.RestWebAppType

class DiscoverSubscription(
    key: BaseSubscription.SubscriptionKey,
    holder: RestWebAppDataHolder,
    @JvmField val containerId: String,
) : RestWebAppSubscription(key, holder) {

    override fun newLogicInstance(): RestWebAppUrlLogic = DiscoverURLLogic(this, containerId)

    class DiscoverURLLogic(webappProvider: RestWebAppUrlLogic.IRestWebappProvider, @JvmField val containerId: String) :
        LinkRequesterURLLogic(webappProvider, RestWebAppType.DISCOVER) {

        override fun prepareInitData(initData: RestWebAppDataHolder): RestWebAppDataHolder {
            // Base preparation runs first, so the three entries below overwrite any same-named
            // keys it left in the query.
            val holder = super.prepareInitData(initData)

            var query = holder.uriQuery()
            // When the holder has no query yet, a new map is started.
            if (query == null) {
                query = HashMap(2)
            }
            query["container_id"] = containerId
            query["abfeatures"] = FeaturesHelper.instance().writeAllowedAbFeatures()
            // Sent as a pixel count string; for example, a dimension resolving to 48 px gives
            // "48".
            query["font_size"] = L.getDimensionPixels(R.dimen.window_title_text_size).toString()

            // Setting the map back is what attaches a newly created query to the holder.
            holder.uriQuery(query)
            return holder
        }

        override fun addCustomParams(): Boolean = true

        override fun addUpgradeState(): Boolean = true
    }

}
