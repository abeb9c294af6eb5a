/*
 * Defines the start-aligned, localized date column for date header rows, whose cells use the
 * header column layout. Its view holder writes the row's date through
 * DateFormatHelper.DD_MMM_YY_FORMAT.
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

import utils.DateFormatHelper

class UnlimitedTradesHeaderDateColumn(
    columnId: String,
    modelIndex: Int
) : Column(columnId, modelIndex, Gravity.START, R.id.COLUMN_0, arrayOf(L.getString(R.string.DATE))) {

    init {
        cellLayoutId(R.layout.unlimited_trades_header_column)
    }

    override fun createViewHolder(view: View): ViewHolder = UnlimitedTradesHeaderDateViewHolder(view)

    class UnlimitedTradesHeaderDateViewHolder(view: View): ViewHolder(view) {
        private val m_date = view.findViewById<TextView>(R.id.text)

        // The cast fails for any row that is not a date header, so this column belongs only on
        // that row type.
        override fun update(baseRow: BaseTableRow) { val row = baseRow as UnlimitedTradesDateHeaderRow
            m_date.text = DateFormatHelper.DD_MMM_YY_FORMAT.format(row.m_date)
        }
    }
}
