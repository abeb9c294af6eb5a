/*
 * Renders the right-aligned column that stacks a trade's fill price, net amount and commission in
 * one cell. The column sets its layout when it is built, and createViewHolder wraps each inflated
 * cell. Each holder looks up its three text views once and refills them from the trade row
 * whenever the table binds it.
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
import utils.NumberUtils
import utils.SharedUtils

class UnlimitedTradesPriceAmtCommColumn(columnId: String, index: Int) :
    Column(columnId, index, Gravity.END, R.id.COLUMN_1, arrayOf(L.getString(R.string.FILL_PRICE_AMT_COMM))) {

    init {
        cellLayoutId(R.layout.unlimited_trades_fillprice_amt_comm_column)
    }

    override fun createViewHolder(view: View): ViewHolder {
        return UnlimitedTradesFillPriceAmtCommViewHolder(view)
    }

    class UnlimitedTradesFillPriceAmtCommViewHolder(view: View) : ViewHolder(view) {
        val m_fillPrice = view.findViewById<TextView>(R.id.fill_price)
        val m_amount = view.findViewById<TextView>(R.id.amount)
        val m_commission = view.findViewById<TextView>(R.id.commission)

        /**
         * Narrows the generic row with a cast, which throws for any row that is not a trade row.
         */
        override fun update(row: BaseTableRow) {
            update(row as UnlimitedTradesTradeRow)
        }

        /**
         * The fill price uses the trade's own preformatted price string, while net amount and
         * commission are raw numbers converted to two decimals here. All three use the trade's
         * currency and pass false to the currency formatter.
         */
        fun update(row: UnlimitedTradesTradeRow) {
            val trade = row.m_trade

            // fill price
            m_fillPrice.text = SharedUtils.getFormattedCurrencySymbolAndAmount(trade.currency(), trade.formattedPrice(), false)

            // trade net amount
            m_amount.text = SharedUtils.getFormattedCurrencySymbolAndAmount(trade.currency(), NumberUtils.toString(trade.netAmount(), 2), false)

            // commission
            m_commission.text = SharedUtils.getFormattedCurrencySymbolAndAmount(trade.currency(), NumberUtils.toString(trade.commission(), 2), false)
        }

    }
}
