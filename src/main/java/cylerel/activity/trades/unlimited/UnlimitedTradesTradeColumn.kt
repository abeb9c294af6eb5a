/*
 * Renders the left-aligned trade column, which shows the symbol with its display exchange, a
 * coloured action with size, a description, the external position holder and highlighted trade
 * codes. Each view holder resolves its views and the highlight colour once, and update rebuilds
 * every text from the trade row bound to it. The trade codes are built as padded text, and their
 * background spans only line up because their offsets use that same padding.
 */
package cylerel.activity.trades.unlimited

import amc.table.BaseTableRow
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.connection.util.BaseUtils
import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesTradeRow
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.ViewHolder
import cylerel.shared.util.BaseUIUtil
import utils.SharedUtils

class UnlimitedTradesTradeColumn(columnId: String, index: Int) :
    Column(columnId, index, Gravity.START, R.id.COLUMN_0, arrayOf(L.getString(R.string.TRADE))) {

    init {
        cellLayoutId(R.layout.unlimited_trades_trade_column)
    }

    override fun createViewHolder(view: View): ViewHolder {
        return UnlimitedTradesTradeViewHolder(view)
    }

    class UnlimitedTradesTradeViewHolder(view: View) : ViewHolder(view) {
        /**
         * requireViewById throws if the layout lacks the id, whereas m_tradeCodes below uses
         * findViewById, which returns null instead.
         */
        val m_symbol = view.requireViewById<TextView>(R.id.symbol)
        val m_action = view.requireViewById<TextView>(R.id.action)
        val m_details = view.requireViewById<TextView>(R.id.details)
        val m_extPosHolder = view.requireViewById<TextView>(R.id.ext_pos_holder)
        val m_tradeCodes = view.findViewById<TextView>(R.id.trade_codes)
        /**
         * Resolved once per holder from the theme and reused for every code span.
         */
        val tradeCodesBg = BaseUIUtil.getColorFromTheme(view, R.attr.bg_yellow_10)

        override fun update(row: BaseTableRow) {
            update(row as UnlimitedTradesTradeRow)
        }

        fun update(row: UnlimitedTradesTradeRow) {
            val trade = row.m_trade

            // symbol
            m_symbol.text = BaseUIUtil.getDescriptionExchangeForDisplay(trade.symbol(),
                BaseUIUtil.getExchangeForDisplay(m_symbol.context, trade.secType(), trade.exchange(), null, null))

            // action & quantity
            val action = SpannableStringBuilder()
            // A present exercise type replaces the side name and stays uncoloured. Otherwise the
            // side's action name is coloured by the side code over its whole current length.
            if (BaseUtils.isNotNull(trade.exerciseType())) {
                action.append(trade.exerciseType())
            } else {
                action.append(trade.side().tradeActionName())
                action.setSpan(
                    ForegroundColorSpan(SharedUtils.getColorBySide(trade.side().code(), m_action.context)),
                    0, action.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Appended after the span is set, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
            // growing, so the size keeps the default colour.
            action.append(" " + trade.size())
            m_action.text = action

            // details
            m_details.text = trade.description()

            // external position holder
            BaseUIUtil.updateExtPosHolder(m_extPosHolder, trade.externalPositionHolder())

            // trade codes
            val codes = StringBuilder()
            // Each code takes one space, the code, then two spaces, which is code.length + 3
            // characters; codes A and PX build " A   PX  ".
            for (code in trade.codes()) {
                codes.append(" ").append(code).append("  ")
            }
            val formattedCodes = codes.toString()
            val ss = SpannableString(formattedCodes)
            var start = 0
            // Walks the codes again in the same order. Each span covers the leading space, the
            // code and one trailing space (length + 2), and start then skips length + 3. For A and
            // PX the spans are 0..3 and 4..8, leaving one unhighlighted space between the codes.
            for (code in trade.codes()) {
                ss.setSpan(BackgroundColorSpan(tradeCodesBg), start, start + code.length + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                start += code.length + 3
            }
            m_tradeCodes.text = ss
            m_tradeCodes.visibility = if (BaseUtils.isNotNull(ss)) View.VISIBLE else View.GONE
        }
    }
}
