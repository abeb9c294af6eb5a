/*
 * A fullscreen, themed base for post-trade screens that each host a single fragment. SMS ads and
 * navigation CES are turned off.
 */
package cylerel.activity.orders

import android.content.Intent
import android.os.Bundle

import cylerel.activity.base.BaseSingleFragmentActivity

abstract class BasePostTradeExperienceActivity<U : BasePostTradeExperienceFragment<*>> : BaseSingleFragmentActivity<U>() {

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Runs before super so that fullscreen is already set when the base activity's setup runs.
        setFeatureFullscreen()
        super.onCreateGuarded(savedInstanceState)
    }

    override fun onNewIntentGuarded(intent: Intent) {
        super.onNewIntentGuarded(intent)
        // Restart the activity with the new intent instead of reusing this instance
        finish()
        startActivity(intent)
    }

    override fun allowSmsToIbKeyAds(): Boolean = false

    override fun canShowNavigationCes() = false

    override fun supportsTheming() = true
}
