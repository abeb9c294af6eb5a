/*
 * Shows a dismissible deposit message dialog whose HTML text can include a find-out-more link. The
 * link is built only if findOutMoreURL is set before the view is created. showDialog opens at most
 * one instance per FragmentManager, keyed by TAG.
 */
package cylerel.impact.navigation

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import cylerel.app.R
import cylerel.shared.activity.launcher.BaseDialogFragment
import cylerel.shared.i18n.L
import cylerel.shared.ui.component.LinkTextView

class HSBCDepositDialogFragment : BaseDialogFragment() {

    private lateinit var messageTextview: LinkTextView
    var findOutMoreURL: String? = null

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.impact_hsbc_deposit_dialog, container, false)
        messageTextview = root.findViewById<LinkTextView>(R.id.message_linktextview)
        root.findViewById<Button>(R.id.dismiss_button)?.apply {
            setOnClickListener {
                // dismissAllowingStateLoss closes the dialog even after the host's state has been
                // saved, where a plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        }
        return root
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // The link target is the URL plus "/" plus the fragment tag, which is TAG when the dialog
        // is opened through showDialog. showDialog never sets findOutMoreURL, so that path passes
        // an empty link into the message.
        val findOutMore = if (findOutMoreURL.isNullOrEmpty()) "" else L.getString(R.string.FIND_OUT_MORE_LINK, "$findOutMoreURL/$tag" )
        val message = L.getString(R.string.HSBC_DEPOSIT_MESSAGE, findOutMore)

        // FROM_HTML_MODE_COMPACT turns the message's HTML markup into styled text for the link
        // view.
        messageTextview.text = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT)
    }

    companion object {
        const val TAG = "HSBC_DEPOSIT_DIALOG_FRAGMENT"
        const val LOG_PREFIX = "HSBC deposit dialog"

        fun showDialog(fragmentManager: FragmentManager) {
            // When a fragment with TAG is already attached, the call does nothing, which keeps
            // repeated taps from stacking dialogs.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                val dialog = HSBCDepositDialogFragment()
                dialog.show(fragmentManager, TAG)
            }
        }
    }

    override fun logPrefix() = LOG_PREFIX
}
