/*
 * Login screen logic for the simulated-trading variant. On construction it shows the simulated
 * watermark, applies any startup-mode changes to hints and labels, finds the two input layouts and
 * checks the username live as it is typed. A login tap is reported to telemetry and passed to the
 * provider as a paid login. Paid credential validation rejects an invalid typed username before
 * handing off to the base class, unless tokens are supplied. The owning activity forwards login
 * errors here, either to reset paper logon state or to place startup-mode error text under the
 * field concerned.
 */
package cylerel.impact.login

import android.text.Editable
import android.text.Html
import android.view.View
import android.widget.TextView
import com.connection.util.BaseError
import com.connection.util.BaseUtils
import com.google.android.material.textfield.TextInputLayout
import control.LoginTelemetryManager
import control.ServerErrorReason
import cylerel.app.R
import cylerel.shared.activity.login.BaseLoginActLogic
import cylerel.shared.activity.login.ILoginActProvider
import cylerel.shared.app.AppStartupParamsMgr
import cylerel.shared.auth.token.UserCredentialsValidationCallback
import cylerel.shared.i18n.L
import cylerel.shared.persistent.Config
import cylerel.shared.ui.TextWatcherAdapter
import cylerel.shared.util.BaseUIUtil

open class ImpactLoginActLogic(provider: ILoginActProvider) : BaseLoginActLogic(provider, R.string.IMPACT_SIMULATED_LOGIN, R.color.btn_negative_impactbase) {

    /**
     * Both layouts are nullable because findViewById may find nothing. They are set once in init
     * and read by the text watcher and by showLoginErrorInAppStartupMode.
     */
    @JvmField
    var m_usernameInputLayout: TextInputLayout? = null
    @JvmField
    var m_userpasswdInputLayout: TextInputLayout? = null

    /**
     * setupTradingMode is final, so this constructor call cannot reach a subclass override before
     * the subclass is initialised.
     */
    init {
        setupTradingMode()
        setupStartupMode()
        onTradingModeChanged()

        m_usernameInputLayout = provider.findViewById(R.id.edit_username_input_layout)
        m_userpasswdInputLayout = provider.findViewById(R.id.edit_password_input_layout)

        // The check runs after every edit, so the error clears as soon as the text becomes valid
        // again.
        m_userNameField.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable) {
                if (isUsernameValid(editable)) {
                    m_usernameInputLayout?.error = null
                } else {
                    m_usernameInputLayout?.error = L.getString(R.string.INVALID_ENTRY)
                }
            }
        })

        // With mail verification on, the forgot-password link is hidden; the safe call covers a
        // layout that lacks it.
        if (AppStartupParamsMgr.instance().isImpactMailVerificationOn) {
            m_provider.findViewById<View>(R.id.forget_password)?.visibility = View.GONE
        }
    }


    final override fun setupTradingMode() {
        super.setupTradingMode()
        val impactWatermarkTextView =
            m_watermarkSubPanel.findViewById<TextView>(R.id.watermark_text)!!
        impactWatermarkTextView.setText(R.string.SIMULATED_TRADING_WATERMARK)
        impactWatermarkTextView.visibility = View.VISIBLE
    }

    override fun onLoginClick(loginButton: View) {
        LoginTelemetryManager.getInstance().onLoginTap()
        m_provider.onPaidLoginClick(null)
    }

    /**
     * When the callback supplies tokens, the typed username is ignored and validation goes
     * straight to the base class. Otherwise a trimmed username that fails isUsernameValid ends in
     * callback.fail(), and the base class is never called.
     */
    override fun validatePaidUserCredentials(callback: UserCredentialsValidationCallback, forceValidate: Boolean) {
        val tokens = callback.tokensToValidate()
        val useTokens = !tokens.isNullOrEmpty()

        if (!useTokens) {
            val userName = m_userNameField.text.trim()
            if (!isUsernameValid(userName)) {
                callback.fail()
                return
            }
        }

        super.validatePaidUserCredentials(callback, forceValidate)
    }

    /**
     * Only a production-paper invalid-login error has an effect here: it recomputes whether the
     * login mode is choosable and stores paper logon state 1. All other errors are ignored.
     */
    fun onLoginError(errorReason: BaseError) {
        if (ServerErrorReason.isProdPaperInvalidLogin(errorReason)) {
            m_isLoginModeChooseable = isLoginModeChoosable()
            Config.paperTradingLogonState(1)
        }
    }


    /**
     * userNameRelatedError decides which field gets the message: a username-related error goes
     * under the username layout, and anything else goes under the password layout. The text is
     * parsed as HTML, and the runnable runs even if the chosen layout is null.
     */
    fun showLoginErrorInAppStartupMode(runnable: Runnable?, e: BaseError?, startupMode: AppStartupParamsMgr.StartupMode) {
        val editText = if (startupMode.userNameRelatedError(e)) {
            m_usernameInputLayout
        } else {
            m_userpasswdInputLayout
        }

        editText?.error = Html.fromHtml(startupMode.loginErrorMsg(e))
        runnable?.run()
    }

    /**
     * Does nothing when there is no current startup mode or when it does not customise the login
     * screen. Each hint view is shown only when BaseUtils.isNotNull holds for its hint, though its
     * text is set either way. The label and description follow the startup mode's own flags.
     */
    fun setupStartupMode() {
        val startupMode: AppStartupParamsMgr.StartupMode? = AppStartupParamsMgr.currentMode()
        if (startupMode != null && startupMode.customizeLoginScreen()) {
            val textView = m_provider.findViewById<TextView?>(R.id.login_hint)

            if (textView != null) {
                val hint: String? = startupMode.loginHint()
                BaseUIUtil.visibleOrGone(textView, BaseUtils.isNotNull(hint))
                textView.text = hint
            }

            val textView2 = m_provider.findViewById<TextView?>(R.id.login_hint2)

            if (textView2 != null) {
                val hint2: String? = startupMode.loginHint2()
                BaseUIUtil.visibleOrGone(textView2, BaseUtils.isNotNull(hint2))
                textView2.text = hint2
            }

            BaseUIUtil.visibleOrGone(m_provider.findViewById<View?>(R.id.login_label), startupMode.showLoginLabel())
            BaseUIUtil.visibleOrGone(m_provider.findViewById<View?>(R.id.login_description), startupMode.showLoginDescription())
        }
    }
}
