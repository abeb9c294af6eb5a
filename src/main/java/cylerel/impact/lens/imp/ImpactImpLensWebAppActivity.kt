package cylerel.impact.lens.imp

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cylerel.activity.base.BaseSingleFragmentActivity
import cylerel.impact.finlens.ImpactFinLensContainerFragment
import cylerel.shared.web.Lens
import cylerel.shared.web.RestWebAppDataHolder

/**
 * The Impact lens screen: the impact lens web app (IMPACT_LENS) in the Impact lens container;
 * subclasses (the financial lens) supply their own page.
 *
 * @param F type of the page fragment
 */
open class ImpactImpLensWebAppActivity<F> : BaseSingleFragmentActivity<F>() {

    @Suppress("UNCHECKED_CAST")
    override fun createFragment(): F? {
        val args = intent.extras ?: Bundle()
        val data = args.getParcelable<RestWebAppDataHolder>(WEB_APP_DATA) ?: RestWebAppDataHolder()
        args.putParcelable(WEB_APP_DATA, data.lensCodeName(Lens.IMPACT.codeName()))
        return ImpactFinLensContainerFragment().apply { arguments = args } as F
    }

    companion object {
        private const val WEB_APP_DATA = "cylerel.activity.webapp.url.data"

        fun getStartIntent(context: Context): Intent = Intent(context, ImpactImpLensWebAppActivity::class.java)
    }
}
