package cylerel.impact.lens.imp

import android.content.Context
import android.content.Intent

import cylerel.activity.base.BaseSingleFragmentActivity

/**
 * The Impact lens screen; subclasses (the financial lens) supply the page they show. The impact
 * lens page itself is not part of this slice, so this screen opens empty.
 *
 * @param F type of the page fragment
 */
open class ImpactImpLensWebAppActivity<F> : BaseSingleFragmentActivity<F>() {

    override fun createFragment(): F? = null

    companion object {
        fun getStartIntent(context: Context): Intent = Intent(context, ImpactImpLensWebAppActivity::class.java)
    }
}
