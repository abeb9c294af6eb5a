/*
 * Hosts the welcome screen as an IbKeyActivity that draws full-screen behind a transparent status
 * bar and is locked to portrait on phones. On a fresh launch whose intent carries the sign-up
 * flag, it opens the sign-up screen at once; the companion startActivity sets that flag. When the
 * user is not logged in, it proceeds in the current startup mode and, for a promotion
 * notification, passes a callback that shows the promotion bottom sheet. The back key opens an
 * exit-app dialog instead of leaving the screen.
 */
package cylerel.impact.welcome

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import control.AllowedFeatures

import cylerel.activity.base.ActivityStackCollapser
import cylerel.activity.ibkey.IbKeyActivity
import cylerel.activity.promotion.PromotionBottomSheetDialogFragment
import cylerel.app.R
import cylerel.app.TwsApp
import cylerel.impact.welcome.signup.SignUpActivity
import cylerel.shared.app.AppStartupParamsMgr
import cylerel.shared.util.BaseUIUtil
import cylerel.util.UIUtil

import utils.S

class ImpactWelcomeActivity : IbKeyActivity<ImpactWelcomeHostFragment>() {
    override fun createHostFragment(): ImpactWelcomeHostFragment {
        return ImpactWelcomeHostFragment()
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Window flags and orientation are applied before the base onCreateGuarded runs.
        super.setFeatureFullscreen()
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        if (!BaseUIUtil.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreateGuarded(savedInstanceState)
        val startupIntent = intent
        // The savedInstanceState null check stops sign-up from reopening when the activity is
        // recreated, for example after rotation, even though the same intent with the flag is
        // delivered again.
        if (savedInstanceState == null && startupIntent.getBooleanExtra(OPEN_SIGN_UP, false)) {
            S.log("ImpactWelcomeActivity.onCreateGuarded: request to start SignUp screen", true)
            startActivity(SignUpActivity.createIntent(this))
        }
    }

    override fun processNotLoggedInStartupMode(currentMode: AppStartupParamsMgr.StartupMode) {
        currentMode.proceedInMode(this, callbackForNonLoginStartupMode())
    }

    /**
     * Returns null when there is no current mode or the mode is anything other than
     * PROMOTION_NOTIFICATION, so proceedInMode then gets no callback.
     */
    private fun callbackForNonLoginStartupMode(): Runnable? {
        val mode = AppStartupParamsMgr.currentMode() ?: return null
        return when (mode) {
            AppStartupParamsMgr.StartupMode.PROMOTION_NOTIFICATION -> Runnable {
                PromotionBottomSheetDialogFragment.show(
                    supportFragmentManager
                )
            }
            else -> {
                null
            }
        }
    }

    /**
     * Each call collapses the activity stack down to this activity as a side effect. Showing is
     * then allowed only if startup was correct and a full collapse is not being simulated.
     */
    override fun allowedToShow(): Boolean {
        ActivityStackCollapser.instance()
            .collapsingToActivity(this)
        return TwsApp.correctStartUp() && !BaseUIUtil.s_simulateCollapseAll
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed here. Dialog id 2 is shown and true is returned, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(2)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        // Id 2 matches the id passed to showDialog in onKeyDown. Other ids fall through to the
        // base class.
        if (id == 2) {
            return UIUtil.createExitAppDialog(this)
        }
        return super.onCreateDialog(id, args)
    }

    override fun getThemeId(): Int {
        return if (AllowedFeatures.globalTrader())
            R.style.Theme_ImpactBase_Dark_GlobalTrader
        else
            R.style.Theme_ImpactBase_Dark_Impact
    }

    override fun bindToLoginSubscription(): Boolean {
        return true
    }

    /**
     * The empty override leaves back handling to onKeyDown.
     */
    override fun setupBackPressed() {
        //Do nothing
    }

    companion object {
        private const val OPEN_SIGN_UP = "cylerel.app.regam.open.sing_up"

        /**
         * JvmOverloads also generates a one-argument form for Java callers, where openSignUp is
         * false. The flag is stored under OPEN_SIGN_UP for onCreateGuarded to read.
         */
        @kotlin.jvm.JvmStatic
        @kotlin.jvm.JvmOverloads
        fun startActivity(context: Context, openSignUp: Boolean = false) {
            val intent = Intent(context, ImpactWelcomeActivity::class.java)
            intent.putExtra(OPEN_SIGN_UP, openSignUp)
            context.startActivity(intent)
        }
    }
}
