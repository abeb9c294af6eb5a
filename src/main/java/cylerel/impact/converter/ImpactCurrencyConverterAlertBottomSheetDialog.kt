/*
 * Shows a notice sheet before the order preview, with two buttons that both close it and open the
 * preview sheet. The don't-show-again button also records a suppression under the key
 * "converter_alert" in persistent storage before continuing.
 */
package cylerel.impact.converter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cylerel.app.R
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.ui.TwsBottomSheetDialogFragment

class ImpactCurrencyConverterAlertBottomSheetDialog : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.impact_currency_converter_alert_bottom_sheet_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.dont_show_again).setOnClickListener {
            SharedFactory.getPersistentStorage().suppressDialog("converter_alert")
            navigateToPreview()
        }

        view.findViewById<View>(R.id.continue_button).setOnClickListener {
            navigateToPreview()
        }
    }

    private fun navigateToPreview() {
        dismiss()
        // The preview is shown in the same fragment manager under the tag that the activity
        // searches in its fragment's child manager to deliver preview results or errors.
        ImpactConverterPreviewBottomSheetDialog.newInstance()
            .show(
                parentFragmentManager,
                "cylerel.impact.converter.ImpactConverterPreviewBottomSheetDialog"
            )
    }

    companion object {
        fun newInstance(): TwsBottomSheetDialogFragment =
            ImpactCurrencyConverterAlertBottomSheetDialog()
    }
}
