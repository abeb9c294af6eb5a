/*
 * Receives resolved links and starts a yearly carbon activity summary request for an account
 * through CarbonOffsetsDataManager, or reports failure to the callback.
 */
package cylerel.shared.carbonoffsets

import android.content.Context
import com.connection.util.BaseUtils
import links.ILinksProcessor
import links.LinkData
import utils.ICallback

class CarbonActivitySummaryLinksProcessor(val context: Context,
                                          val account:String,
                                          val year: Int,
                                          val callback: ICallback<Any>) : ILinksProcessor {
    override fun fail(error: String?) {
        callback.fail(error)
    }

    override fun onLinks(links: MutableMap<String, MutableList<LinkData>>) {
        val rest_api = links.get("rest_api");
        // Only the first entry under "rest_api" is used; a missing key, an empty list or an entry
        // without a URL leaves url null.
        val url = rest_api?.firstOrNull()?.url()

        if (BaseUtils.isNotNull(url)) {
            CarbonOffsetsDataManager.sendActivitySummaryRequest(url!!, context, account, year, callback);
        } else {
            callback.fail("CarbonOffsetsDataManager: Could not get LinksRequestMessage.REST_API url for Carbon Activity Summary request.")
        }
    }

}
