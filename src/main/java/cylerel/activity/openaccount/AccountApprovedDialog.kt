/*
 * Shows a dialog that the user cannot dismiss with back or an outside tap. Its message text and
 * its optional positive and negative button labels come from the fragment arguments. The picture
 * depends on the build type and, for impact builds, on the dark or light theme. A listener built
 * from two lambdas either opens the URL argument through the Client or dismisses the dialog.
 */
package cylerel.activity.openaccount

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import control.AllowedFeatures

import cylerel.app.Client
import cylerel.app.R
import cylerel.shared.activity.orders.ManualCancelTimeDialog
import cylerel.shared.ui.AlertDialogFragment
import cylerel.shared.util.isDarkTheme

class AccountApprovedDialog : AlertDialogFragment() {

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // With this false, back presses and outside touches do not close the dialog, so only a
        // button can close it.
        isCancelable = false
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.impact_account_approved_dialog, null)
        val msg = requireArguments().getString("message")
        val positiveButton = requireArguments().getString("positiveButton")
        val negativeButton = requireArguments().getString("negativeButton")
        val url = requireArguments().getString(URL)

        val builder = AlertDialog.Builder(requireContext())
        view.findViewById<TextView>(R.id.text).text = msg
        // Impact builds pick the dark or light drawable from the current theme. Every other build
        // uses one fixed drawable.
        view.findViewById<ImageView>(R.id.image).setImageResource(if (AllowedFeatures.impactBuild()) {
            val context = requireContext()
            if (isDarkTheme(context))
                R.drawable.ic_congrats_impact_d
            else
                R.drawable.ic_congrats_impact_l
        } else {
            R.drawable.ic_congrats_ibkr_mobile
        })

        builder.setView(view)

        // A button is added only when its label argument is present, so a missing label leaves
        // that button out. Passing this routes the clicks to the fragment's own click handling.
        positiveButton?.let {
            builder.setPositiveButton(it, this)
        }
        negativeButton?.let {
            builder.setNegativeButton(it, this)
        }

        setOnAlertDialogFragmentListener(
            ManualCancelTimeDialog.createOnAlertDialogFragmentListener(
                {
                    // The URL read from the arguments may be null if the caller did not supply it
                    // under the URL key.
                    Client.instance().openUrl(url, true)
                },
                {
                    dialog!!.dismiss()
                },
                null
            )
        )

        return builder.create()
    }

    companion object {
        /**
         * Key that callers must use to put the URL into the arguments read in onCreateDialog.
         */
        val URL = "url"
    }
}
