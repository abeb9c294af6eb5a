/*
 * Icon column that shows a position's impact effect and impact flag, and it requests exactly those
 * two market data fields. It builds a PortfolioIconViewHolder through createViewHolder, so
 * createMarketDataViewHolder returns null. On each update the holder applies the effect, the flag
 * and the icon show mode, and asks its parent to invalidate the measure cache when any of them
 * changed.
 */
package cylerel.impact.portfolio

import amc.datamodel.portfolio.CommonPortfolioRow
import amc.table.BaseTableRow

import android.view.Gravity
import android.view.View
import android.widget.TextView

import control.Record

import cylerel.app.R
import cylerel.impact.quotes.ImpactMktDataIconsColumn
import cylerel.shared.ui.table.ViewHolder
import cylerel.shared.ui.table.portfolio.PortfolioMarketColumn
import cylerel.shared.util.BaseUIUtil

import mktdata.MktDataField

import portfolio.Position

/**
 * Uses start alignment, the COLUMN_0 id and a single empty header title.
 */
class ImpactPortfolioMktDataIconsColumn : PortfolioMarketColumn("no", -1, 95, Gravity.START, R.id.COLUMN_0,
    arrayOf("")
) {

    override fun getMktDataField(): Array<Int> {
        return arrayOf(MktDataField.IMPACT_EFFECT, MktDataField.IMPACT_FLAG)
    }

    override fun createMarketDataViewHolder(view: View?): PortfolioMarketDataViewHolder? {
        return null
    }

    override fun createViewHolder(convertView: View?): ViewHolder {
        return PortfolioIconViewHolder(convertView, this)
    }

    override fun getPositionValue(pos: Position): String {
        return pos.impactEffect()
    }

    /**
     * Flag value for the second icon. The base column has no such getter, so the view holder casts
     * the column to call it.
     */
    fun getSecondPositionValue(pos: Position): String {
        return pos.impactFlag()
    }

    /**
     * Records give only the effect value; the flag getter in this class takes a Position.
     */
    override fun getRecordValue(record: Record): String {
        return record.impactEffect()
    }

    /**
     * Shows the short title with the column's alignment when a header view is present.
     */
    override fun setupHeader(header: TextView?) {
        header?.let {
            header.text = shortTitle()
            header.gravity = align()
        }
    }

    class PortfolioIconViewHolder(view: View?, column: ImpactPortfolioMktDataIconsColumn):
        ImpactMktDataIconsColumn.IconViewHolder(view, column) {

        /**
         * Rows whose position is null are left unchanged.
         */
        override fun update(row: BaseTableRow?) {
            (row as CommonPortfolioRow).position()?.let { pos ->
                val effectChanged = setImpactEffect((column as ImpactPortfolioMktDataIconsColumn).getPositionValue(pos))
                val secondValue = (column as ImpactPortfolioMktDataIconsColumn).getSecondPositionValue(pos)
                // the flag is applied whether or not the effect changed
                val effectOrFlagChanged = setImpactFlag(secondValue) || effectChanged
                // The show mode for the icons comes from BaseUIUtil for this position, with true
                // as the second argument.
                val showMode = BaseUIUtil.getMktDataShowMode(pos, true)
                // The measure cache is invalidated when the effect, flag or icons changed.
                if (setMktDataIcons(showMode) || effectOrFlagChanged) {
                    m_parent?.invalidateMeasureCache()
                }
            }
        }
    }
}
