/*
 * Renders the trade column of the trades table: each cell shows the symbol with its display
 * exchange, the contract description and a colored side/size/price line, and a short order
 * description. The column builds a CustomTradeDetailsViewHolder, whose update pulls the Trade out
 * of a TradesTableRow and fills three text views plus the external position holder.
 * updateTradeDetailsAndDescription builds one SpannableStringBuilder in a fixed order, and its
 * color span offsets depend on that order. The column also reports a fixed array of market data
 * field ids through IMktDataColumn.
 */
package cylerel.activity.trades

import amc.table.BaseTableRow

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.connection.util.BaseUtils

import contract.SecType

import control.Side

import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.persistent.Config
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.IMktDataColumn
import cylerel.shared.ui.table.ViewHolder
import cylerel.shared.util.BaseUIUtil

import trades.Trade

import utils.SharedUtils

/**
 * The header title is read from R.string.TRADE once, when the column is constructed.
 */
class CustomTradeDetailsColumn : Column(
        50,
        Gravity.START,
        -1,
        L.getString(R.string.TRADE)
), IMktDataColumn {

    init {
        cellLayoutId(R.layout.custom_trade_details_cell)
        headerCellLayoutId(R.layout.trades_new_header_cell)
    }

    /**
     * Returns a new array of market data field ids on each call.
     */
    override fun getMktDataField() = arrayOf(6, 1, 17, 10, 18, 2, 5, 12, 63, 39, 37)

    override fun createViewHolder(itemView: View?) = CustomTradeDetailsViewHolder(itemView)

    /**
     * Views are looked up once per holder, and all of them are nullable because the item view is
     * nullable, so every write goes through a safe call.
     */
    class CustomTradeDetailsViewHolder(val view: View?) : ViewHolder(view) {

        val tvSymbExch = view?.findViewById<TextView>(R.id.tvSymbExch)
        val tvTradeDetailsAndDescription = view?.findViewById<TextView>(R.id.tvTradeDetailsAndDescription)
        val tvShortOrderDescription = view?.findViewById<TextView>(R.id.tvShortOrderDescription)
        val extPosHolder = view?.findViewById<TextView>(R.id.ext_pos_holder)

        @SuppressLint("SetTextI18n")
        override fun update(row: BaseTableRow?) {
            val trade = (row as? TradesTableRow)?.trade() ?: return
            val context = view?.context ?: return
            val exchangeForDisplay = BaseUIUtil.getExchangeForDisplay(context, SecType.get(trade.secType()), trade.listingExchange(), trade.exchange(), trade.directedExchange())

            val text = BaseUtils.notNull((row as TradesTableRow).symbol)
            val spannable = SpannableStringBuilder(text)
                    .append(" ").append(exchangeForDisplay)
            // The symbol is bold and the rest shrinks to 70%, including the separating space: for
            // symbol "XYZ", bold covers 0..3 and the smaller size covers 3 to the end.
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(RelativeSizeSpan(0.7f), text.length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvSymbExch?.text = BaseUIUtil.forceLTRTextDirection(spannable)
            BaseUIUtil.updateExtPosHolder(extPosHolder, trade.extPosHolder())

            updateTradeDetailsAndDescription(trade)

            val orderDescription = trade.orderDescriptionWithoutContract()
            tvShortOrderDescription?.text = orderDescription ?: ""
            // An order description that is not null but fails isNotNull still sets the text, yet
            // the view is hidden.
            tvShortOrderDescription?.visibility = if (BaseUtils.isNotNull(orderDescription)) View.VISIBLE else View.GONE
        }

        fun updateTradeDetailsAndDescription(trade: Trade) {

            val spb = SpannableStringBuilder("")

            // The company name is used only when the second description is missing and the config
            // asks for company names.
            val contractDescription2 = if (BaseUtils.isNull(trade.contractDescription2()) && Config.showCompanyName())
                trade.companyName()
            else
                trade.contractDescription2()

            if (BaseUtils.isNotNull(contractDescription2)) {
                spb.append(contractDescription2 + "\n")
            }

            val tradeSide = trade.side()?.let { Side.get(it) }
            var tradeType = tradeSide?.tradeActionName() ?: ""

            // Only the first matching branch runs, so a liquidation trade never gets the pending
            // wording.
            when {
                trade.liquidationTrade() -> {
                    tradeType += "(" + L.getString(R.string.LIQUIDATION_TRADE_ABBREVATION) + ")"
                }
                trade.isPendingFund -> {
                    tradeType = L.getString(R.string.SIDE_PENDING, tradeType)
                }
            }
            spb.append("$tradeType ")

            view?.context?.let { context ->
                val description2Size = if (BaseUtils.isNotNull(contractDescription2)) contractDescription2!!.length + 1 else 0 //+1 => next line
                // The color is taken from the side code, which is null when the trade has no side.
                spb.setSpan(ForegroundColorSpan(SharedUtils.getColorBySide(tradeSide?.code(), context)), description2Size, description2Size + tradeType.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val tradeSizeFormatted = trade.size()
            if (tradeSizeFormatted != null) {
                val formattedTradeSize = trade.formattedSize()

                // The formatted size replaces the raw size only for an investment side with a
                // formatted value; otherwise the raw size is shown.
                val showFormattedTradeSize = BaseUtils.isNotNull(formattedTradeSize) && tradeSide != null && tradeSide.isInvestmentSide
                spb.append((if (showFormattedTradeSize) formattedTradeSize else tradeSizeFormatted) + " ")
            }

            var tradePriceFormatted = trade.price()
            if (tradePriceFormatted != null) {
                spb.append(L.getString(R.string.AT_PRICE, tradePriceFormatted) + " ")
            }

            tvTradeDetailsAndDescription?.text = spb
        }
    }

    companion object
}
