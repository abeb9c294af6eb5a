/*
 * Receives resolved links and, given a REST URL, asks CarbonOffsetsDataManager to fetch the carbon
 * library for an account; otherwise it fails the callback.
 */
package cylerel.shared.carbonoffsets

import android.content.Context
import com.connection.util.BaseUtils
import links.ILinksProcessor
import links.LinkData
import utils.ICallback

class CarbonLibraryLinksProcessor(val context: Context,
                                          val account:String,
                                          val callback: ICallback<Any>) : ILinksProcessor {
    override fun fail(error: String?) {
        callback.fail(error)
    }

    override fun onLinks(links: MutableMap<String, MutableList<LinkData>>) {
        val rest_api = links.get("rest_api");
        // Only the first "rest_api" entry counts; an absent key, an empty list or a null url from
        // that entry all leave url null.
        val url = rest_api?.firstOrNull()?.url()

        if (BaseUtils.isNotNull(url)) {
            CarbonOffsetsDataManager.sendLibraryRequest(url!!, context, account, callback);
        } else {
            callback.fail("CarbonOffsetsDataManager: Could not get LinksRequestMessage.REST_API url for Carbon Activity Summary request.")
        }
    }

}
