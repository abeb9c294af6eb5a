/*
 * Market value column for the portfolio table. It requests no market data fields and takes its
 * values from Position.marketValue or Record.marketValue. Its view holder writes the value, in
 * italics for a base-currency position. It also shows a "more" icon only when FX conversion is
 * allowed, an AllowedFeatures UI flag is on, and the row's position is known not to be the total
 * cash position. The header shows the short title with the column's alignment.
 */
package cylerel.impact.portfolio

import amc.table.BaseTableRow

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.connection.util.BaseUtils

import control.AllowedFeatures
import control.Control
import control.Record

import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.portfolio.PortfolioMarketColumn

import portfolio.IPortfolioRow
import portfolio.Position

/**
 * Passes -1 as the second constructor argument, centred gravity, the COLUMN_2 id and the localized
 * market value title as the only header title.
 */
class ImpactPortfolioCashMktValueColumn(columnName: String, maxCharsCount: Int) : PortfolioMarketColumn(columnName, -1, maxCharsCount, Gravity.CENTER, R.id.COLUMN_2, arrayOf(L.getString(
    R.string.MKT_VALUE))) {

    class PriceChangeViewHolder(view: View?, val column: ImpactPortfolioCashMktValueColumn, weight: Int):
        PortfolioMarketColumn.PortfolioMarketDataViewHolder(view, R.id.TEXT, weight) {
        /**
         * Optional icon; it is null when the view or the MORE child is absent.
         */
        val m_more: ImageView? = view?.findViewById(R.id.MORE)

        override fun update(index: Int, tableRow: BaseTableRow) {
            // Null or empty text clears the cell. Otherwise the current typeface is re-created as
            // italic for a base-currency position and normal for any other.
            getText(tableRow).let { text ->
                if (BaseUtils.isNotNull(text)) {
                    textView().text = text
                    val position = PortfolioMarketColumn.getTableRowPosition(tableRow)
                    textView().setTypeface(Typeface.create(textView().typeface, if (position.baseCurrency()) Typeface.ITALIC else Typeface.NORMAL))
                } else {
                    textView().text = ""
                }
            }
            (tableRow as? IPortfolioRow)?.let {
                // When position() is null, isTotalCashPosition == false evaluates to false, so the
                // icon stays hidden for that row too.
                m_more?.visibility = if (Control.instance().allowedFeatures().allowFXConversion() && AllowedFeatures.useHsbcUi() && it.position()?.isTotalCashPosition == false) View.VISIBLE else View.GONE
            }
        }

        override fun getValue(pos: Position?): String {
            // A null position gives an empty string; otherwise the column's getPositionValue
            // supplies the market value.
            return pos?.let(column::getPositionValue) ?: ""
        }
    }

    init {
        cellLayoutId(R.layout.impact_privacy_column_cell)
        headerCellLayoutId(R.layout.impact_table_header_cell)
    }

    /**
     * Empty array: this column requests no market data fields.
     */
    override fun getMktDataField(): Array<Int> {
        return arrayOf()
    }

    override fun createMarketDataViewHolder(view: View?): PortfolioMarketDataViewHolder? {
        return PriceChangeViewHolder(view, this, weight())
    }

    override fun getPositionValue(pos: Position): String {
        return pos.marketValue()
    }

    override fun getRecordValue(record: Record): String {
        return record.marketValue()
    }

    override fun setupHeader(header: TextView?) {
        header?.let {
            it.text = shortTitle()
            it.gravity = align()
        }
    }
}
