/*
 * Base for the account menu sub-screens: it builds a preference screen from the PrefHolder list a
 * subclass supplies and keeps that screen in step with feature changes. The subscription created
 * here holds the link helper, built from the subclass's helper() and linksType().
 * addItemsFromLinks and setClicksFromLinks read that helper to turn links into preferences and
 * click handlers. Preferences are built before click listeners on creation and on every
 * notifyChange, because listeners are found by preference key.
 */
package cylerel.activity.navmenu.accountmenu

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.preference.Preference
import control.Control
import control.IFeaturesListener
import cylerel.activity.config.CommonSettingFragmentWithSubscription
import cylerel.activity.navmenu.MenuExpandableLinksHelper
import cylerel.activity.navmenu.TwsMenuItemProvider
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.config.SettingsBuilder
import cylerel.shared.activity.links.BaseLinksLogic
import cylerel.shared.activity.links.ILinksListProvider
import cylerel.shared.util.BaseUIUtil
import java.util.ArrayList

abstract class AccountMenuSubFragment
    : CommonSettingFragmentWithSubscription<AccountMenuSubFragmentSubscription>(), ILinksListProvider {

    open fun state(): BaseLinksLogic.STATE = BaseLinksLogic.STATE.OK

    override fun hasBulletins(): Boolean = false

    override fun createSubscription(key: BaseSubscription.SubscriptionKey)
            : AccountMenuSubFragmentSubscription? {
        return AccountMenuSubFragmentSubscription(key, helper(), linksType())
    }

    // Rebuilds only on a successful feature update while the fragment is at least STARTED, moving
    // the work to the UI thread if needed. Because onPause removes the listener, updates that
    // arrive while paused trigger no rebuild.
    private val listener: IFeaturesListener =
        IFeaturesListener { _, success ->
            if (success && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                BaseUIUtil.invokeInUiThreadIfNeeded { notifyChange() }
            }
        }

    override fun onResume() {
        super.onResume()
        Control.instance().allowedFeatures().addListener(listener)
    }

    override fun onPause() {
        Control.instance().allowedFeatures().removeListener(listener)
        super.onPause()
    }

    abstract fun linksType(): String

    abstract fun helper(): MenuExpandableLinksHelper

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferences()
        setClickListeners()
    }

    abstract fun setClickListeners()

    abstract fun addPreferencesImpl(prefList: ArrayList<SettingsBuilder.PrefHolder>)

    fun addItemsFromLinks(list: ArrayList<SettingsBuilder.PrefHolder>) {
        // The subscription must exist, or the non-null assertion throws. Links are added only when
        // the helper shows dynamic links, and entries with a null id are skipped. Each id becomes
        // the preference key and also selects the icon.
        val helper = getOrCreateSubscription()!!.helper
        if (helper.showDynamicLinks()) {
            for (i in 0 until helper.adapterCount()) {
                val item = helper.getItem(i)
                if (item?.id() != null) {
                    list.add(
                        SettingsBuilder.PrefHolder(
                            item.id(),
                            item.header(),
                            TwsMenuItemProvider.matchLinkItemToIcon(item.id()),
                            SettingsBuilder.SettingType.TINTED,
                        )
                    )
                }
            }
        }
    }

    fun setClicksFromLinks() {
        val helper = getOrCreateSubscription()!!.helper
        if (helper.showDynamicLinks()) {
            for (i in 0 until helper.adapterCount()) {
                val linkData = helper.getItem(i)
                // Uses the same skip rule as addItemsFromLinks, so exactly the ids that became
                // preferences get listeners. A link whose preference is not found is ignored.
                if (linkData?.id() == null) {
                    continue
                }

                findPreference<Preference>(linkData.id())?.apply {
                    onPreferenceClickListener = Preference.OnPreferenceClickListener { pref ->
                        helper.openUrl(pref.context, linkData)
                        true
                    }
                }
            }
        }
    }

    override fun notifyChange() {
        // The old screen is cleared before a fresh one is built. Listeners are then reattached
        // because the new preferences carry none.
        preferenceScreen = null
        addPreferences()
        setClickListeners()
    }

    private fun addPreferences() {
        // The new screen is filled from the subclass's list and only then installed as the
        // fragment's screen.
        val screen = preferenceManager.createPreferenceScreen(preferenceManager.context)
        val list = ArrayList<SettingsBuilder.PrefHolder>()
        addPreferencesImpl(list)
        SettingsBuilder.addSettings(preferenceManager.context, screen, list)
        preferenceScreen = screen
    }
}
