/*
 * Hosts the symbol search fragment full-screen and starts it for a result through an
 * ActivityResultLauncher. Caller data travels as intent extras under the companion keys. The
 * fragment receives the whole extras bundle as its arguments and reads those same keys back.
 */
package cylerel.activity.trades.symbolsearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import cylerel.activity.base.BaseSingleFragmentActivity

class SymbolSearchActivity : BaseSingleFragmentActivity<SymbolSearchFragment>() {
    override fun supportsWideScreen(): Boolean {
        return true
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        setFeatureFullscreen()
        super.onCreateGuarded(savedInstanceState)
    }

    override fun supportsTheming(): Boolean {
        return true
    }

    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }

    override fun createFragment(): SymbolSearchFragment {
        // The whole extras bundle becomes the fragment's arguments, so the fragment reads the
        // companion keys directly from them.
        return SymbolSearchFragment.newInstance(this.intent.extras)
    }

    companion object {
        const val SYMBOLS = "SYMBOL_SEARCH_FILTERS"
        const val SELECTED_SYMBOLS = "SELECTED_SYMBOL_SEARCH_FILTERS"
        const val DATES = "SYMBOL_SEARCH_DATES"
        const val CAPPED = "SYMBOL_SEARCH_CAPPED"

        @JvmStatic
        fun startActivityForResult(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>,
            symbols: String?,
            selectedSymbols: String?,
            timeperiod: String?,
            capped: Boolean?
        ) {
            val intent = Intent(activity, SymbolSearchActivity::class.java)
            // With null symbols no extras are added at all, so the fragment gets null arguments
            // and loads no list.
            if (symbols != null) {
                intent.putExtra("cylerel.activity.transparent", true)
                intent.putExtra(SYMBOLS, symbols)
                intent.putExtra(SELECTED_SYMBOLS, selectedSymbols)
                intent.putExtra(DATES, timeperiod)
                intent.putExtra(CAPPED, capped)
            }
            launcher.launch(intent)
        }
    }
}
