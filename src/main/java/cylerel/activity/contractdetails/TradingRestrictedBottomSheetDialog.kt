/*
 * Bottom sheet that lists why trading is restricted. It supplies its layout to the base dialog,
 * and newInstance puts the reasons text in the fragment arguments so it survives fragment
 * recreation.
 */
package cylerel.activity.contractdetails

import android.os.Bundle

import cylerel.shared.R

class TradingRestrictedBottomSheetDialog: BaseTradingRestrictedBottomSheetDialog() {

    override fun layoutResource(): Int = R.layout.trading_restriction_bottom_sheet_dialog

    companion object {
        @JvmStatic
        fun newInstance(tradeIneligibilityReasons: CharSequence): BaseTradingRestrictedBottomSheetDialog {
            return TradingRestrictedBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence("TRADING_INELIGIBILITY_REASONS", tradeIneligibilityReasons)
                }
            }
        }
    }
}
