/*
 * Main login activity for the simulated-trading variant, wiring ImpactLoginActLogic (held as
 * m_logic) into BaseMainLoginActivity. On creation it sets up the toolbar and turns SSL on outside
 * development builds. Login errors go first to the base class, then to the logic. Each resume
 * defers to any startup mode; otherwise it tries auto login unless a login has already started,
 * then, when logic exists, shows any delayed message, clears the password and deletes the crash
 * report.
 */
package cylerel.impact.login

import android.os.Bundle
import com.connection.util.BaseError
import control.AllowedFeatures
import cylerel.activity.login.BaseMainLoginActivity
import cylerel.app.Client
import cylerel.app.R
import cylerel.shared.activity.login.BaseLoginActLogic
import cylerel.shared.app.AppStartupParamsMgr
import cylerel.shared.app.TwsUncaughtExceptionHandler
import cylerel.shared.persistent.Config
import cylerel.shared.persistent.UserPersistentStorage
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.getApplicationThemeId
import cylerel.shared.util.isDarkTheme
import utils.BaseDeviceInfo

open class ImpactLoginActivity : BaseMainLoginActivity<ImpactLoginActLogic?>() {

    override fun getThemeId(): Int {
        return getApplicationThemeId(this)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        initToolbar(R.id.impact_login_toolbar)
        // Only true is ever written, so development builds keep whatever SSL setting Config
        // already holds.
        val shouldUseSsl = !BaseDeviceInfo.instance().isDevelopmentVersion
        if (shouldUseSsl) {
            Config.useSsl(shouldUseSsl)
        }
    }

    override fun initStatusBar() {
        val color = BaseUIUtil.getColorFromTheme(this, R.attr.impact_content)
        tintStatusBar(color, !isDarkTheme(this))
    }

    override fun onLoginError(errorReason: BaseError) {
        super.onLoginError(errorReason)
        m_logic?.onLoginError(errorReason)
    }

    override fun initUsername() {
        // When useHsbcUi is on, the base username setup is skipped entirely.
        if (!AllowedFeatures.useHsbcUi()) {
            super.initUsername()
        }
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

    open override fun provideLoginLogic(): ImpactLoginActLogic? {
        return ImpactLoginActLogic(this)
    }

    override fun createMaintenanceBottomSheet(): TwsBottomSheetDialogFragment? {
        return ImpactMaintenanceBottomSheetFragment.newInstance()
    }


    /**
     * If startup user name logic has error reason - show error message under username field.
     * If error is password related - under password field.
     * After error is shown, run the given runnable. All of this happens on the UI thread.
     */
    fun showLoginErrorInAppStartupMode(runnable: Runnable?, e: BaseError?, startupMode: AppStartupParamsMgr.StartupMode) {
        // If m_logic is null when the posted runnable runs, neither the error text nor the given
        // runnable is executed.
        runOnUiThread(Runnable { m_logic?.showLoginErrorInAppStartupMode(runnable, e, startupMode) })
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // A true result from handleStartupMode ends the resume early, skipping auto login and the
        // cleanup below.
        if (handleStartupMode()) {
            return
        }
        // Don't start auto login if login has already been started
        if (!Client.instance().isLoginStarted) {
            // Persistent user storage is reset before credentials are read from allowLogin(). If
            // attemptAutoLogin accepts them, m_autoLoginInProgress is set; otherwise
            // checkLogoutWithKeepTokens runs.
            UserPersistentStorage.reset()

            val credentials = Client.instance().loginSubscription().allowLogin()

            if (BaseLoginActLogic.attemptAutoLogin(null, credentials, null)) {
                m_autoLoginInProgress = true
            } else {
                checkLogoutWithKeepTokens()
            }
        }


        if (m_logic != null) {
            Client.instance().loginSubscription().showDelayedMessageIfExists()

            // Clear password from the UI
            clearPasswordIfNeeded()

            TwsUncaughtExceptionHandler.deleteCrashReport()
        }
    }
}
