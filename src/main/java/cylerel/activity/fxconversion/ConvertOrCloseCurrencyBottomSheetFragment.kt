package cylerel.activity.fxconversion

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import cylerel.app.R
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import utils.S
import utils.allowConvertCurrencyForSelectedAccount

/**
 * Currency conversion entry point. When conversion is allowed for the selected account it opens
 * the currency converter (after a switch to read-write access if the session is read-only);
 * otherwise it shows this bottom sheet, which says that conversion is not available for the
 * account.
 */
class ConvertOrCloseCurrencyBottomSheetFragment : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val text = TextView(inflater.context)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.text = L.getString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, L.getString(R.string.CONVERT))
        return text
    }

    companion object {
        const val TAG = "ConvertOrCloseCurrencyBottomSheetFragment"

        /**
         * Opens the converter from the activity, or shows the sheet in the fragment manager when
         * conversion is not allowed. The source names the caller (e.g. "AccountMenu") for the log.
         */
        @JvmStatic
        fun convertCurrencyOrShowDialog(fragmentManager: FragmentManager, activity: Activity, source: String?) {
            if (allowConvertCurrencyForSelectedAccount()) {
                S.log("ConvertOrCloseCurrencyBottomSheetFragment: converter opened from $source")
                RoRwSwitchLogic.startFullAuthIfNeeded(activity) {
                    if (it != null) {
                        activity.startActivity(SharedFactory.getCurrencyConverterHelper().getStartIntent(activity))
                    }
                }
            } else if (fragmentManager.findFragmentByTag(TAG) == null) {
                ConvertOrCloseCurrencyBottomSheetFragment().show(fragmentManager, TAG)
            }
        }
    }
}
