/*
 * Activity for the full-access login variant, built on BaseFullAccessLoginActivity with
 * ImpactLoginActLogic as its logic and impact_login_activity as its layout. After the base
 * onCreateGuarded has run, it wires the toolbar's navigation view to onBackPressed. It tints the
 * status bar from the theme and leaves the background filter, window background and version hooks
 * empty or returning zero.
 */
package cylerel.impact.login

import android.os.Bundle
import android.view.View
import cylerel.activity.login.BaseFullAccessLoginActivity
import cylerel.app.R
import cylerel.shared.ui.TwsToolbar
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.getApplicationThemeId
import cylerel.shared.util.isDarkTheme

class ImpactFullAccessLoginActivity : BaseFullAccessLoginActivity<ImpactLoginActLogic?>() {

    override fun getThemeId(): Int {
        return getApplicationThemeId(this)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)

        val root: View = contentView()
        // The !! makes a layout without impact_login_toolbar fail here with a
        // NullPointerException. A missing navigation view is tolerated.
        val toolbar: TwsToolbar = root.findViewById<TwsToolbar>(R.id.impact_login_toolbar)!!
        val backIcon: View? = toolbar.getNavigationView()

        if (backIcon != null) {
            backIcon.setOnClickListener(View.OnClickListener { v: View? -> onBackPressed() })
        }
    }


    override fun initStatusBar() {
        val color = BaseUIUtil.getColorFromTheme(this, R.attr.impact_content)
        tintStatusBar(color, !isDarkTheme(this))
    }

    override fun applyBackgroundColorFilter(triggerResize: Boolean) {
    }

    override fun contentLayoutId(): Int {
        return R.layout.impact_login_activity
    }

    override fun windowBackground(): Int {
        return 0
    }

    override fun setVersion(version: CharSequence?) {
    }

    override fun provideLoginLogic(): ImpactLoginActLogic {
        return ImpactLoginActLogic(this)
    }
}
