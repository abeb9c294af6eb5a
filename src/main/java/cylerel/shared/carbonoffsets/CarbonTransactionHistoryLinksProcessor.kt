/*
 * Receives resolved links and sends a carbon offsets transaction history request for an account
 * via CarbonOffsetsDataManager, or fails the callback when no REST URL is found.
 */
package cylerel.shared.carbonoffsets

import android.content.Context
import com.connection.util.BaseUtils
import links.ILinksProcessor
import links.LinkData
import utils.ICallback

class CarbonTransactionHistoryLinksProcessor(val context: Context,
                                             val account:String,
                                             val callback: ICallback<Any>) : ILinksProcessor {
    override fun fail(error: String?) {
        callback.fail(error)
    }

    override fun onLinks(links: MutableMap<String, MutableList<LinkData>>) {
        val rest_api = links.get("rest_api");
        // Takes the first "rest_api" entry only; a missing key or an empty list yields a null url.
        val url = rest_api?.firstOrNull()?.url()

        if (BaseUtils.isNotNull(url)) {
            CarbonOffsetsDataManager.sendTransactionHistoryRequest(url!!, context, account, callback);
        } else {
            callback.fail("CarbonOffsetsDataManager: Could not get LinksRequestMessage.REST_API url for Carbon Offsets Transaction History request.")
        }
    }

}
