/*
 * Discover web-app fragment of type RestApi_SSO. createArguments stores a container id, and
 * newSubscriptionInstance reads it back to build a DiscoverSubscription, so the id travels from
 * the start intent into the URL logic. The instance is retained across configuration changes.
 */
package cylerel.activity.melneno.restapiwebapp.discover

import android.os.Bundle
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.web.RestWebAppDataHolder
import melneno.WebAppType

class DiscoverFragment : RestWebAppFragment<DiscoverSubscription>() {

    override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, holder: RestWebAppDataHolder): DiscoverSubscription {
        // Bundle.getString with a default returns "" both for a missing key and for a stored null,
        // so createArguments(null) ends up as containerId "".
        val containerId: String = requireArguments().getString(ARGS_CONTAINER_ID, "")
        return DiscoverSubscription(key, holder, containerId)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Keeps this fragment object across activity recreation on configuration change.
        retainInstance = true
    }

    override fun loggerName() = "DiscoverFragment"

    override fun webappType(): WebAppType = WebAppType.RestApi_SSO

    companion object {
        private const val ARGS_CONTAINER_ID = "DiscoverActivity.containerId"

        @JvmStatic
        fun createArguments(containerId: String?): Bundle = Bundle().apply {
            putString(ARGS_CONTAINER_ID, containerId)
        }
    }
}
