/*
 * Starts the discover web-app screen. getStartIntent stores a "no_collapse" extra, a titled
 * RestWebAppDataHolder and a nested bundle from DiscoverFragment.createArguments. createFragment
 * later unpacks only that nested bundle into the fragment's arguments.
 */
package cylerel.activity.melneno.restapiwebapp.discover

import android.content.Context
import android.content.Intent
import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity
import cylerel.app.R
import cylerel.shared.web.RestWebAppDataHolder

class DiscoverActivity : RestWebAppActivity<DiscoverFragment>() {
    override fun createFragment(): DiscoverFragment = DiscoverFragment().apply {
        // Only the nested bundle becomes the arguments, not all extras. If that extra is absent
        // the arguments are null, and DiscoverFragment's requireArguments() then throws.
        arguments = this@DiscoverActivity.intent.getBundleExtra(FRAGMENT_ARGS)
    }

    companion object {
        private const val FRAGMENT_ARGS = "DiscoverActivity.fragmentArgs"

        @JvmStatic
        fun getStartIntent(context: Context, containerId: String?): Intent = Intent(context, DiscoverActivity::class.java).apply {
            // The value is the string "true", not a boolean.
            putExtra("no_collapse", "true")
            putExtra("cylerel.activity.webapp.url.data", RestWebAppDataHolder().title(context.getString(R.string.NAVMENU_DISCOVER)))
            putExtra(FRAGMENT_ARGS, DiscoverFragment.createArguments(containerId))
        }
    }
}
