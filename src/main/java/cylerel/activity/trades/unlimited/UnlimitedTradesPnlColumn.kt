/*
 * Renders the P&L column of the unlimited trades table, where each cell shows a trade's time and
 * its realized P&L. The column sets its cell layout when it is built and creates a view holder for
 * each inflated cell. The table then calls update with each row, which is cast to the trade row
 * type, so only trade rows can be bound here.
 */
package cylerel.activity.trades.unlimited

import amc.table.BaseTableRow
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesTradeRow
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.ViewHolder
import cylerel.shared.util.BaseUIUtil
import utils.DateFormatHelper
import utils.NumberUtils
import utils.SharedUtils

class UnlimitedTradesPnlColumn(columnId: String, index: Int) : Column(columnId, index, Gravity.END, R.id.COLUMN_2, arrayOf(L.getString(R.string.P_AND_L_PLAIN))) {
    init {
        cellLayoutId(R.layout.unlimited_trades_pnl_column)
    }

    override fun createViewHolder(view: View): ViewHolder {
        return UnlimitedTradesPnlViewHolder(view)
    }

    class UnlimitedTradesPnlViewHolder(view: View) : ViewHolder(view) {
        val m_time = view.findViewById<TextView>(R.id.time)
        val m_pnl = view.findViewById<TextView>(R.id.pnl)

        /**
         * The cast throws ClassCastException for a header row, so this column must only be bound
         * to trade rows.
         */
        override fun update(row: BaseTableRow) {
            update(row as UnlimitedTradesTradeRow)
        }

        fun update(row: UnlimitedTradesTradeRow) {
            val trade = row.m_trade

            m_time.text = DateFormatHelper.TIME_FORMAT.format(trade.tradeTime())

            // Formatted to two decimals once, and the same string sets both the text colour and
            // the currency text, so the colour always matches the shown value; true is passed to
            // the formatter here, where the fill price column passes false.
            val pnl = NumberUtils.toString(trade.realizedPnl(), 2)
            m_pnl.setTextColor(BaseUIUtil.getMarketTextColor(pnl, m_pnl.context))
            m_pnl.text = SharedUtils.getFormattedCurrencySymbolAndAmount(trade.currency(), pnl, true)
        }
    }
}
