package cylerel.activity.deposit

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.ssoserver.AssoAuthenticator
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import utils.allowDepositFunds

/**
 * Deposit entry point. When deposits are allowed for the account it opens the deposit page (the
 * "account_deposit" link); otherwise it shows this bottom sheet, which says that the deposit is
 * not available for the account.
 */
class DepositBottomSheetFragment : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val text = TextView(inflater.context)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.text = L.getString(R.string.FEATURE_IS_UNAVAILABLE_FOR_ACCOUNT, L.getString(R.string.DEPOSIT_FUNDS))
        return text
    }

    companion object {
        const val TAG = "DepositBottomSheetFragment"

        /**
         * True when deposits are allowed; otherwise shows the sheet over the top-most activity and
         * returns false.
         */
        @JvmStatic
        fun allowDepositOrShowDialog(): Boolean = allowDepositOrShowDialog(SharedFactory.topMostActivity())

        /**
         * Opens the deposit page from the activity, or shows the sheet there when deposits are not
         * allowed.
         */
        @JvmStatic
        fun depositOrShowDialog(activity: Activity) {
            if (allowDepositOrShowDialog(activity)) {
                AssoAuthenticator.requestUrlViaLinksAndProcess(activity, "account_deposit")
            }
        }

        private fun allowDepositOrShowDialog(activity: Activity?): Boolean {
            if (allowDepositFunds()) {
                return true
            }
            // The sheet needs a fragment manager, so it is shown only over a FragmentActivity.
            val fragmentManager = (activity as? FragmentActivity)?.supportFragmentManager
            if (fragmentManager != null && fragmentManager.findFragmentByTag(TAG) == null) {
                DepositBottomSheetFragment().show(fragmentManager, TAG)
            }
            return false
        }
    }
}
