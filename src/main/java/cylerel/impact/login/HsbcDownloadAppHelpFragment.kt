/*
 * Sets up a login help screen. At construction it fills the fragment arguments with string and
 * layout resource ids. Once the view exists, it renders an HTML-formatted explanation into its
 * text view.
 */
package cylerel.impact.login

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import cylerel.app.R
import cylerel.shared.i18n.L

class HsbcDownloadAppHelpFragment : ImpactLoginHelpFragment() {
    init {
        arguments = createBundle(
            0,
            R.string.HSBC_LOGIN_HELP_DOWNLOADAPP_DOWNLOAD_BUTTON_,
            R.string.HSBC_LOGIN,
            R.string.HSBC_LOGIN_HELP_DOWNLOADAPP_DEMO_BUTTON_,
            R.layout.hsbc_login_help_downloadapp)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val explanationTextView = view.findViewById<TextView?>(R.id.explanationTextView)
        // The escaped dollar passes the literal text ${mobileTws} rather than a Kotlin template.
        // The safe call skips layouts without this view.
        explanationTextView?.text = Html.fromHtml(
            L.getWhiteLabeledString(R.string.HSBC_LOGIN_HELP_DOWNLOADAPP_EXPLANATION_3,
                "\${mobileTws}"
            ), Html.FROM_HTML_MODE_COMPACT)
    }
}
