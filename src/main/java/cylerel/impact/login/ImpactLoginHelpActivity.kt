/*
 * Full-screen help activity shown before login; it hosts one help fragment and acts on its three
 * buttons. If the starter passed a main-app intent, it shows HsbcOpenAppHelpFragment and the
 * primary button launches that intent. Without one, it shows HsbcDownloadAppHelpFragment and the
 * primary button opens the market URL for packageName(). The intent is saved in a nested bundle
 * and restored on recreation. The secondary button starts a deep-link login, and the tertiary
 * button starts a demo login whose dialogs come from DemoLoginLogic.
 */
package cylerel.impact.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast
import com.connection.util.BaseUtils
import control.AllowedFeatures
import cylerel.activity.base.BaseActivity
import cylerel.activity.image.BaseStartupActivity
import cylerel.app.Client
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.login.DemoLoginLogic
import cylerel.shared.app.BaseClient
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.i18n.L
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.HsbcUtils
import java.util.Objects
import utils.S

class ImpactLoginHelpActivity : BaseActivity<BaseSubscription?>(), DemoLoginLogic.UIProvider {

    /**
     * Null means there is no main app to launch. The value must survive recreation, because the
     * primary-button listener reads it.
     */
    private var hsbcMainAppIntent: Intent? = null

    override fun getThemeId(): Int {
        return if (AllowedFeatures.useHsbcUi()) R.style.Theme_ImpactBase_Light_HSBC_Login else super.getThemeId()
    }

    /**
     * The AU package is chosen only when the local region equals HSBC_AU_REGION, and every other
     * region gets the other regional package. Without useHsbcUi, one fixed package is used.
     */
    fun packageName(): String {
        return if (AllowedFeatures.useHsbcUi()) {
            if (BaseUtils.equals(OauthRegionProvider.findLocalRegionOrDefault(), OauthRegionProvider.HSBC_AU_REGION)) {
                "au.com.hsbc.hsbcaustralia"
            } else {
                "ae.hsbc.hsbcuae"
            }
        } else {
            "com.ibkr.impact.app"
        }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        getWindow().getDecorView().systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        getWindow().statusBarColor = Color.TRANSPARENT

        setFeatureFullscreen()
        setWindowBackground(R.drawable.impact_login_help_bg)

        setContentView(R.layout.single_fragment)

        val fragmentManager = supportFragmentManager
        var fragment: ImpactLoginHelpFragment

        // On first creation the fragment is chosen and added. On recreation the fragment manager
        // has already restored it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            hsbcMainAppIntent = intent.getParcelableExtra<Intent?>(HSBC_MAIN_APP_INTENT)
            fragment = if (hsbcMainAppIntent != null) HsbcOpenAppHelpFragment() else HsbcDownloadAppHelpFragment()
            fragmentManager.beginTransaction().add(R.id.fragment_holder, fragment).commit()
        } else {
            val restoredIntentBundle = savedInstanceState.getBundle(HSBC_MAIN_APP_INTENT)
            // From TIRAMISU on, the typed getParcelable overload is used, and older releases use
            // the untyped one. A missing nested bundle leaves the intent null.
            val restoredIntent = if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
                if (restoredIntentBundle != null) restoredIntentBundle.getParcelable<Intent?>(
                    HSBC_MAIN_APP_INTENT,
                    Intent::class.java
                ) else null
            } else {
                if (restoredIntentBundle != null) restoredIntentBundle.getParcelable<Intent?>(HSBC_MAIN_APP_INTENT) else null
            }
            hsbcMainAppIntent = restoredIntent
            // The as-cast throws if the holder is empty or holds another fragment type.
            fragment = fragmentManager.findFragmentById(R.id.fragment_holder) as ImpactLoginHelpFragment
        }

        // The listener is set on both paths, so a restored fragment's buttons act on this activity
        // instance.
        fragment.listener = (object : ImpactLoginHelpFragment.OnImpactLoginHelpFragmentListener {
            override fun onPrimaryActionButtonClicked() {
                val mainAppIntent = hsbcMainAppIntent
                if (mainAppIntent != null) {
                    startActivity(mainAppIntent)
                } else {
                    val url = BaseUIUtil.composeAppOpenOnMarketUrl(packageName())
                    BaseClient.instance().openUrl(url, false)
                }
            }

            override fun onSecondaryActionButtonClicked() {
                // Login is blocked only when couldOpenHsbcApp is false and the region is
                // HSBC_AU_REGION. In that case a dialog is shown whose first title.length
                // characters are bold and 1.2x size, and the method returns. In every other case
                // the deep-link login starts and the client opens the link it yields.
                if (!HsbcUtils.couldOpenHsbcApp()) {
                    if (Objects.equals(OauthRegionProvider.findLocalRegionOrDefault(), OauthRegionProvider.HSBC_AU_REGION)) {
                        S.warning("Login has been blocked for the Australia region:  HSBC MBX isn't installed(MOBILEPLAT-28521)")
                        val title = L.getString(R.string.HSBC_AUSTRALIA_WEB_LOGIN_IS_NOT_AVAILABLE)
                        val text = SpannableString(title + "\n" + L.getString(R.string.HSBC_WE_WILL_KEEP_YOU_UPDATED))
                        text.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text.setSpan(RelativeSizeSpan(1.2f), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        val builder = BaseUIUtil.createDialogBuilder(this@ImpactLoginHelpActivity)
                        builder.setMessage(text)
                        builder.setPositiveButton(L.getString(R.string.DISMISS_LABEL), null)
                        builder.create().show()
                        return
                    }
                }
                val client = Client.instance()
                client.loginSubscription().startIbrokerDhLogin { deepLink ->
                    S.log("ImpactLoginHelpActivity->Start deeplink:$deepLink", true)
                    client.openUrl(deepLink, false)
                }
            }

            override fun onTertiaryActionButtonClicked() {
                DemoLoginLogic.startDemoLogin(null, this@ImpactLoginHelpActivity)
            }
        })
    }

    override fun onPrepareDialog(dialogId: Int, dialog: Dialog, args: Bundle?) {
        super.onPrepareDialog(dialogId, dialog, args)
        DemoLoginLogic.onPrepareDialog(dialogId, dialog, args)
    }

    override fun showToast(resId: Int, length: Int) {
        Toast.makeText(activity(), resId, length).show()
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun supportsTheming(): Boolean {
        return true
    }

    override fun supportsWideScreen(): Boolean {
        return true
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()

        // Restart the login activity once the Zenith auth has been started
        if (BaseStartupActivity.zenithAuthStarted()) {
            BaseStartupActivity.startLoginActivity(this, true)
        }
    }

    /**
     * The intent is wrapped in its own bundle under the same key, which matches the two-step
     * lookup in onCreateGuarded. Nothing is saved when the intent is null.
     */
    override fun onSaveInstanceStateGuarded(outState: Bundle?) {
        super.onSaveInstanceStateGuarded(outState)
        val intent = hsbcMainAppIntent
        if (intent != null) {
            val intentBundle = Bundle()
            intentBundle.putParcelable(HSBC_MAIN_APP_INTENT, intent)
            if (outState != null) outState.putBundle(HSBC_MAIN_APP_INTENT, intentBundle)
        }
    }

    /**
     * DemoLoginLogic gets the first chance at each dialog id, and a null result falls back to the
     * base class.
     */
    override fun onCreateDialog(id: Int, args: Bundle?): Dialog {
        val result: Dialog? = DemoLoginLogic.onCreateDialog(activity(), id, args)
        return if (result == null) super.onCreateDialog(id, args) else result
    }

    companion object {
        private const val HSBC_MAIN_APP_INTENT = "HSBC_main_app_intent"

        /**
         * A null hsbcMainAppIntent still puts the extra, so onCreateGuarded reads null and shows
         * the download-app fragment.
         */
        @JvmStatic
        fun startActivity(context: Context, hsbcMainAppIntent: Intent?) {
            val starter = Intent(context, ImpactLoginHelpActivity::class.java)
            starter.putExtra(HSBC_MAIN_APP_INTENT, hsbcMainAppIntent)
            context.startActivity(starter)
        }
    }
}
