/*
 * A bottom sheet that shows a title and a body taken from string resource IDs. show puts both IDs
 * into the arguments, and onViewCreated reads them back to fill the two text views.
 */
package cylerel.activity.orders.oca

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.util.BaseUIUtil

class FyiBottomSheet : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.oca_fyi_bottom_sheet, container, false)
    }

    override fun onViewCreated(v: View, ss: Bundle?) {
        super.onViewCreated(v, ss)
        // Without arguments, both text views keep whatever the layout gives them.
        arguments?.let {
            // The title is resolved through L, but the body goes through the fragment's getString
            // and is converted to spanned text, so the body string may carry markup.
            v.findViewById<TextView>(R.id.tvTitle).text = L.getString(it.getInt(TITLE_RES))
            v.findViewById<TextView>(R.id.tvBody).text = BaseUIUtil.convertToSpannedText(getString(it.getInt(BODY_RES)))
        }
    }

    companion object {
        private const val TAG = "FyiBottomSheet"
        private const val TITLE_RES = "TITLE_RES"
        private const val BODY_RES = "BODY_RES"

        fun show(fragmentManager: FragmentManager, titleRes: Int, bodyRes: Int) {
            FyiBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(TITLE_RES, titleRes)
                    putInt(BODY_RES, bodyRes)
                }
            }.show(fragmentManager, TAG)
        }
    }
}
