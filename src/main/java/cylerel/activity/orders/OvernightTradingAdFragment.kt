/*
 * Shows an overnight trading ad as a single-sign-on REST web app inside a fragment with its scroll
 * bars hidden. newInstance puts the given URL into a RestWebAppDataHolder and stores it in the
 * fragment arguments under a fixed key. newSubscriptionInstance builds the matching
 * OvernightTradingAdSubscription from a subscription key and a holder.
 */
package cylerel.activity.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.web.RestWebAppDataHolder
import melneno.WebAppType

class OvernightTradingAdFragment : RestWebAppFragment<OvernightTradingAdSubscription>() {
    override fun webappType(): WebAppType = WebAppType.RestApi_SSO
    override fun loggerName(): String = "OvernightTradingAdFragment"

    override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, activityDataHolder: RestWebAppDataHolder?): OvernightTradingAdSubscription {
        return OvernightTradingAdSubscription(key, activityDataHolder)
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class inflates the layout first, so the web view can be reached only after this
        // call.
        val view = super.onCreateViewGuarded(inflater, container, savedInstanceState)
        // If no web view is available, the safe call skips hiding the scroll bars and the view is
        // still returned.
        webView()?.apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
        return view
    }


    override fun getWebDrivenLayout(): Int {
        return R.layout.web_driven_layout_section
    }


    companion object {
        @JvmStatic
        val TAG: String = "OvernightTradingAdFragmentTag"

        @JvmStatic
        fun newInstance(url: String): OvernightTradingAdFragment {
            val fragment = OvernightTradingAdFragment()

            val args = Bundle()
            // The same Bundle object is attached here and filled below, so the values put into it
            // later still end up in the fragment's arguments.
            fragment.arguments = args

            val holder = RestWebAppDataHolder()
            holder.baseUrl(url)
            // The URL is stored only under this literal key, so anything that reads the holder
            // must use exactly the same string.
            args.putParcelable("cylerel.activity.webapp.url.data", holder)

            return fragment
        }
    }
}
