/*
 * Loads links of one type into the bound fragment through a MenuExpandableLinksHelper, at most
 * once per subscription, and only when that fragment is an ILinksListProvider. onSubscribe, bind
 * and requestData share the dataRequested flag. Whichever of them first finds both an active
 * subscription and a provider fragment starts the load. onUnsubscribe clears the flag so the next
 * subscribe loads again.
 */
package cylerel.activity.navmenu.accountmenu

import android.app.Activity
import androidx.core.os.bundleOf
import cylerel.activity.base.IBaseFragment
import cylerel.activity.navmenu.MenuExpandableLinksHelper
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.links.ILinksListProvider

class AccountMenuSubFragmentSubscription(
    key: BaseSubscription.SubscriptionKey,
    val helper: MenuExpandableLinksHelper,
    private val linksType: String
) : BaseSubscription(key, true) {

    private var dataRequested: Boolean = false

    override fun onSubscribe() {
       requestData()
    }

    override fun bind(activity: Activity?) {
    }

    override fun bind(baseFragment: IBaseFragment) {
        super.bind(baseFragment)
        (baseFragment as? ILinksListProvider)?.let {
            // onBind runs on every bind, even when the load has already been started.
            helper.onBind(it)
            if (subscribed() && !dataRequested) {
                helper.init(it, bundleOf("cylerel.activity.links.linksType" to linksType))
                dataRequested = true
            }
        }
    }

    override fun onUnsubscribe() {
        dataRequested = false
    }

    override fun unbind(activity: Activity?) {
    }

    override fun unbind(baseFragment: IBaseFragment) {
        // The helper is released before the base unbind detaches the fragment.
        helper.unbind()
        super.unbind(baseFragment)
    }

    fun requestData() {
        if (dataRequested) {
            return
        }
        (fragment() as? ILinksListProvider)?.let {
            helper.init(it, bundleOf("cylerel.activity.links.linksType" to linksType))
            dataRequested = true
        }
    }

}
