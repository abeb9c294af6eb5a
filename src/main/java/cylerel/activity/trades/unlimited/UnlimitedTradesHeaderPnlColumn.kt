/*
 * Defines the end-aligned P&L column for date header rows, showing each day's total with the base
 * currency and a color picked from the formatted value. The view holder reads m_pnl and
 * m_pnlBaseCurrency from UnlimitedTradesDateHeaderRow.
 */
package cylerel.activity.trades.unlimited

import amc.table.BaseTableRow

import android.view.Gravity
import android.view.View
import android.widget.TextView

import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesDateHeaderRow
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.ViewHolder
import cylerel.shared.util.BaseUIUtil

import utils.NumberUtils
import utils.SharedUtils

class UnlimitedTradesHeaderPnlColumn(columnId: String, modelIndex: Int) :
    Column(columnId, modelIndex, Gravity.END, R.id.COLUMN_1, arrayOf(L.getString(R.string.P_AND_L_PLAIN))) {

    init {
        cellLayoutId(R.layout.unlimited_trades_header_pnl_column)
    }

    override fun createViewHolder(view: View): ViewHolder = UnlimitedTradesHeaderPnlViewHolder(view)

    class UnlimitedTradesHeaderPnlViewHolder(view: View) : ViewHolder(view) {
        private val m_pnl = view.findViewById<TextView>(R.id.text)

        override fun update(baseRow: BaseTableRow) { val row = baseRow as UnlimitedTradesDateHeaderRow
            val pnl = m_pnl
            pnl.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            val value = row.m_pnl
            // The two-decimal string drives both the text color and the displayed amount.
            val str: String = NumberUtils.toString(value, 2)
            pnl.setTextColor(BaseUIUtil.getMarketTextColor(str, pnl.context))
            // A NaN total shows as empty text, though the color is still set from its string.
            pnl.text = if (value.isNaN()) "" else SharedUtils.getFormattedCurrencySymbolAndAmount(row.m_pnlBaseCurrency, str, true)
        }
    }
}
