/*
 * Models the rows of the unlimited trades table: a base row whose type() tells trades, account
 * headers and date headers apart, with one subclass per kind holding its data. Column view holders
 * cast a bound row to the subclass they expect.
 */
package cylerel.activity.trades.unlimited

import amc.table.BaseTableRow
import java.util.Date
import ws.services.AggTradeDataService

abstract class UnlimitedTradesRow : BaseTableRow() {
    enum class Type {
        TRADE, ACCOUNT_HEADER, DATE_HEADER
    }

    /**
     * Each subclass returns one fixed constant, so a row's type never changes.
     */
    abstract fun type(): Type

    class UnlimitedTradesTradeRow(val m_trade: AggTradeDataService.AggTradeData) : UnlimitedTradesRow() {
        override fun type(): Type {
            return Type.TRADE
        }
    }

    class UnlimitedTradesAccountHeaderRow(val m_account: String) : UnlimitedTradesRow() {
        override fun type(): Type {
            return Type.ACCOUNT_HEADER
        }
    }

    /**
     * m_pnl starts at 0.0 and is a var, unlike the other fields, so it can be set after the header
     * is built; m_pnlBaseCurrency may be null.
     */
    class UnlimitedTradesDateHeaderRow(val m_date: Date, val m_pnlBaseCurrency: String?) : UnlimitedTradesRow() {
        var m_pnl = 0.0
        override fun type(): Type {
            return Type.DATE_HEADER
        }
    }
}
