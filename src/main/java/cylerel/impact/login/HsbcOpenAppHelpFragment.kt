/*
 * Fills in the shared login help screen for the case where a main-app launch intent is available.
 * The init block gives the base fragment a bundle that names the title, the primary button text
 * and the content layout. Once the view exists, the explanation and the two step labels are set
 * from white-labeled strings, each passed the same literal `${mobileTws}` argument.
 */
package cylerel.impact.login

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cylerel.app.R
import cylerel.shared.auth.token.OauthRegionProvider
import cylerel.shared.i18n.L

class HsbcOpenAppHelpFragment : ImpactLoginHelpFragment() {

    init {
        val args = createBundle(
            title = R.string.HSMC_LOGIN_HELP_OPENAPP_TITLE,
            primaryActionButton = R.string.HSBC_LOGIN_HELP_OPENAPP_BUTTON,
            content = R.layout.hsbc_login_help_openapp
        )
        // Setup the argument bundle directly in the constructor
        arguments = args
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        view.findViewById<TextView>(R.id.explanationTextView)?.apply {
            text = L.getWhiteLabeledString(R.string.HSBC_LOGIN_HELP_OPENAPP_EXPLANATION_2_, "\${mobileTws}")
        }
        view.findViewById<TextView>(R.id.step1LabelTextView)?.apply {
            text = L.getWhiteLabeledString(R.string.HSBC_LOGIN_HELP_OPENAPP_STEP_1_LABEL, "\${mobileTws}")
        }
        // The step-two wording depends on the local OAuth region: HSBC_AU_REGION gets the _AU
        // label, and every other region gets the _AE label.
        val step2LabelId = if (OauthRegionProvider.findLocalRegionOrDefault() == OauthRegionProvider.HSBC_AU_REGION) {
            R.string.HSBC_LOGIN_HELP_OPENAPP_STEP_2_LABEL_AU
        } else {
            R.string.HSBC_LOGIN_HELP_OPENAPP_STEP_2_LABEL_AE
        }
        view.findViewById<TextView>(R.id.step2LabelTextView)?.apply {
            text = L.getWhiteLabeledString(step2LabelId, "\${mobileTws}")
        }
    }
}
