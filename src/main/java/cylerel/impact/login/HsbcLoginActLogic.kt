/*
 * Drives the HSBC login button and pulls a login token out of incoming deep-link URIs.
 * checkAuthParams is static and fills a caller-supplied parameter map. onLoginClick first may
 * divert to the region selector. Otherwise it either starts the login subscription and opens the
 * returned deeplink, or falls back to the help activity. Whether the deeplink opens directly or
 * behind the help screen depends on Config.paidWasLogged at the moment the deeplink arrives.
 */
package cylerel.impact.login

import android.content.Intent
import android.net.Uri
import android.view.View
import com.connection.util.BaseUtils
import cylerel.app.Client
import cylerel.shared.activity.login.ILoginActProvider
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.persistent.Config
import cylerel.shared.util.HsbcUtils
import utils.NamedLogger
import utils.S

class HsbcLoginActLogic(provider: ILoginActProvider) : ImpactLoginActLogic(provider) {

    companion object {
        val HSBC_KNOWN_SCHEME: Array<String> = arrayOf(
            "comhsbchsbcuaeworldtrader", "mauth"
        )
        private val m_log: NamedLogger = NamedLogger("HsbcLoginActLogic.")

        /**
         * An existing "tk" entry always wins. Otherwise, the first known scheme that equals the
         * URI scheme (ignoring case) and whose path BaseUtils.isNotNull accepts supplies the
         * token: the path minus its first character. For example, mauth:/abc gives tk "abc". A URI
         * with an unknown scheme leaves the map unchanged.
         */
        fun checkAuthParams(action: Uri, params: MutableMap<String?, String?>) {
            if (params.containsKey("tk")) {
                return
            }
            for (scheme in HSBC_KNOWN_SCHEME) {
                if (S.equalsIgnoreCase(action.scheme, scheme)) {
                    var tk = action.path
                    if (BaseUtils.isNotNull(tk)) {
                        if (tk != null) {
                            // drop the leading path separator
                            if(tk.isNotEmpty())
                                tk = tk.substring(1)
                            params["tk"] = tk
                        }
                        break
                    }
                }
            }
        }
     }

    override fun onLoginClick(loginButton: View) {
        // When the selector is enabled and no region is set yet, the user must pick one first, and
        // no login starts on this click.
        if (Config.hsbcShowRegionSelector() &&
            OauthRegionProvider.findLocalRegionOrDefault().isNoneRegion()) {
            m_provider.showRegionSelector()
            return
        }

        if (HsbcUtils.couldOpenHsbcApp()) {
            Client.instance().loginSubscription().startIbrokerDhLogin { deeplink ->
                val paidWasLoggedPrior: Boolean = Config.paidWasLogged()
                val intent: Intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(deeplink)
                )
                m_log.log(
                    "Start deeplink:$deeplink ${if (paidWasLoggedPrior) "" else ":first login: opening Help Screen"}",
                    true
                )
                // Users who have never logged in see the help screen, which is handed the deeplink
                // intent to launch later.
                if (paidWasLoggedPrior) {
                    m_provider.fragmentActivity.startActivity(intent)
                } else {
                    ImpactLoginHelpActivity.startActivity(m_provider.fragmentActivity, intent)
                }
            }
        } else {
            // Without an openable HSBC app, the help screen opens with no intent to forward.
            ImpactLoginHelpActivity.startActivity(m_provider.fragmentActivity, null)
        }
    }

    override fun onTradingModeChanged() {
        // noop
    }
}
