/*
 * Sets the footer text below a staged order group, chosen from the group type and colored in
 * parts. Action words are drawn in the primary theme color and the text around them in the
 * tertiary color. For cancel-on-fill groups the action is one string. For other groups there are
 * two highlighted parts: the reduce action, and an On or Off value that is On only for
 * ReduceOnFillWBlock.
 */
package cylerel.shared.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import cylerel.activity.orders.oca.OneCancelsAnotherGroupType
import cylerel.shared.R
import cylerel.shared.i18n.L
import cylerel.shared.util.BaseUIUtil

class StagedOcaOrderListFooterViewHolder(val view: View) {
    private val tvOcaOrderListFooter: TextView = view.findViewById(R.id.tvOcaOrderListFooter)
    private val tertiaryColor: Int = BaseUIUtil.getColorFromTheme(view.context, R.attr.fg_tertiary)
    private val primaryColor: Int = BaseUIUtil.getColorFromTheme(view.context, R.attr.fg_primary)

    fun bind(params: StagedOcaOrderListFooterViewHolderBindParams) {
        if (params.groupType.isCancelOnFill) {
            val cancelOthers = L.getString(R.string.CANCEL_OTHER_ORDERS)
            val cancelOnFills = L.getString(R.string.ON_FILL_ACTION, cancelOthers)
            tvOcaOrderListFooter.text = SpannableStringBuilder(cancelOnFills).apply {
                // This relies on the inserted action text ending the formatted string. For
                // example, with a 20-character result and an 8-character action, 0 to 12 is
                // tertiary and 12 to 20 is primary.
                setSpan(ForegroundColorSpan(tertiaryColor), 0, cancelOnFills.length - cancelOthers.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(primaryColor), cancelOnFills.length - cancelOthers.length, cancelOnFills.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            val reduceOrders = L.getString(R.string.REDUCE_OTHER_ORDERS)
            val onOff = L.getString(if (params.groupType == OneCancelsAnotherGroupType.ReduceOnFillWBlock) R.string.On else R.string.Off)
            val reduceOnFill = L.getString(R.string.ON_FILL_ACTION_ADV, reduceOrders, onOff)
            tvOcaOrderListFooter.text = SpannableStringBuilder(reduceOnFill).apply {
                // There are four spans: the prefix, the first match of the action, the text
                // between, and an On/Off value taken to sit at the very end. For example, with a
                // 30-character result, the action at index 5 with length 10, and On/Off of length
                // 3: 0–5 is tertiary, 5–15 primary, 15–27 tertiary and 27–30 primary.
                setSpan(ForegroundColorSpan(tertiaryColor), 0, reduceOnFill.indexOf(reduceOrders), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(primaryColor), reduceOnFill.indexOf(reduceOrders), reduceOnFill.indexOf(reduceOrders) + reduceOrders.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(tertiaryColor), reduceOnFill.indexOf(reduceOrders) + reduceOrders.length, reduceOnFill.length - onOff.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(primaryColor), reduceOnFill.length - onOff.length, reduceOnFill.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    data class StagedOcaOrderListFooterViewHolderBindParams(
        val groupType: OneCancelsAnotherGroupType,
    )
}
