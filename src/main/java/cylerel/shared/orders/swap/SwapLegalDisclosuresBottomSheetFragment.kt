/*
 * Shows the legal disclosures text of a swap or a fund exchange in a bottom sheet.
 * openLegalDisclosure stores the exchange flag in the sheet's arguments before showing it.
 * onCreateViewGuarded reads the flag back to pick the string for a padded TextView, so the choice
 * also holds when the sheet is recreated.
 */
package cylerel.shared.orders.swap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import cylerel.shared.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.util.BaseUIUtil

/**
 * The legal disclosures of a swap order, or of an exchange of funds, in a sheet.
 */
class SwapLegalDisclosuresBottomSheetFragment : TwsBottomSheetDialogFragment() {

    /**
     * requireArguments throws when no arguments were set, so the sheet should be opened through
     * openLegalDisclosure.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext())
        val padding = BaseUIUtil.convertDpToPx(16)
        text.setPadding(padding, padding, padding, padding)
        // A missing flag reads as false, which shows the plain swap text.
        val isMFundExchange = requireArguments().getBoolean(IS_EXCHANGE, false)
        text.text = L.getString(if (isMFundExchange) R.string.SWAP_EXCHANGE_LEGAL_DISCLOSURES_TEXT else R.string.SWAP_LEGAL_DISCLOSURES_TEXT)
        return text
    }

    companion object {
        private const val IS_EXCHANGE = "cylerel.mfund.exchange.disclosure.isexchange"

        @JvmStatic
        fun openLegalDisclosure(fragmentManager: FragmentManager, isMFundExchange: Boolean) {
            val sheet = SwapLegalDisclosuresBottomSheetFragment()
            sheet.arguments = Bundle().also { it.putBoolean(IS_EXCHANGE, isMFundExchange) }
            // The tag names this sheet in the fragment manager.
            sheet.show(fragmentManager, "SwapLegalDisclosuresBottomSheetFragment")
        }
    }
}
