/*
 * Builds and hosts the disclosures web-app screen. getStartIntent packs a RestWebAppDataHolder
 * with a localized title and an optional relative URL and extra parameters into the intent.
 * createFragment then passes the whole extras bundle to the fragment as its arguments, so the
 * holder reaches the fragment under the key it was stored with.
 */
package cylerel.activity.melneno.restapiwebapp.disclosures

import android.content.Context
import android.content.Intent
import cylerel.activity.melneno.restapiwebapp.RestWebAppActivity
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.web.RestWebAppDataHolder

class DisclosuresActivity : RestWebAppActivity<DisclosuresFragment>() {

    override fun createFragment(): DisclosuresFragment {
        val fragment = DisclosuresFragment()
        // A null intent leaves the fragment with null arguments.
        fragment.arguments = intent?.extras
        return fragment
    }

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context, relUrl: String?, extraParams: String?): Intent {
            val intent = Intent(context, DisclosuresActivity::class.java)
            val holder = RestWebAppDataHolder().title(L.getString(R.string.DISCLOSURE))
            // Null or blank values are skipped, so "" or "  " leaves the holder's default
            // untouched instead of setting an empty value.
            if (!relUrl.isNullOrBlank()) {
                holder.relUrl(relUrl)
            }
            if (!extraParams.isNullOrBlank()) {
                holder.extraParamsFormatted(extraParams)
            }
            intent.putExtra("cylerel.activity.webapp.url.data", holder)
            return intent
        }
    }

}
