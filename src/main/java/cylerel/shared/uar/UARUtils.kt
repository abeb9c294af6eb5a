/*
 * Shows a button only when its descriptor's link survives the UAR filtering in
 * UARDataManager.getOrRequestLinks, and hides it when the links request fails. The container
 * overload looks up the button by id and delegates to the view overload.
 */
package cylerel.shared.uar

import android.view.View

import cylerel.shared.util.LinksUtils

import links.ILinksProcessor
import links.LinkData
import links.LinksDescriptor

abstract class UARUtils {
    companion object {
        /**
         * Shows the button when its link is available for the user.
         * Hides the button when the links request fails.
         */
        @JvmStatic
        fun setupButtonRespectingUAR(
            button: View,
            linkDescriptor: LinksDescriptor,
            listener: View.OnClickListener?
        ) {
            // The same type string is used for the request and for picking the list out of the
            // returned map.
            val linkTypeStr: String = linkDescriptor.linkType().linkType()
            val linkId: String = linkDescriptor.linkId()
            UARDataManager.getOrRequestLinks(linkTypeStr, object : ILinksProcessor {
                override fun onLinks(linksMap: MutableMap<String, MutableList<LinkData>?>) {
                    val linksData = linksMap[linkTypeStr]
                    // If the map has no list for the type, the button's visibility is left
                    // unchanged.
                    if (linksData == null) {
                        return
                    }
                    // The button is made visible, and the listener set, only when the id is found;
                    // a filtered-out link leaves the current visibility as it is.
                    if (LinksUtils.linksListContainsId(linksData, linkId)) {
                        button.visibility = View.VISIBLE
                        if (listener != null) {
                            button.setOnClickListener(listener)
                        }
                    }
                }

                override fun fail(msg: String?) {
                    button.visibility = View.GONE
                }
            })
        }

        fun setupButtonRespectingUAR(
            container: View,
            buttonId: Int,
            linkDescriptor: LinksDescriptor,
            listener: View.OnClickListener
        ) {

            // requireViewById throws if the container has no view with this id.
            val buttonView = container.requireViewById<View>(buttonId)
            setupButtonRespectingUAR(buttonView, linkDescriptor, listener)
        }
    }
}
