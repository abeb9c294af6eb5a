/*
 * Fills a market data value view from a web-app column and row. If the text is blank, it shows "-"
 * in the theme's primary colour with no background. When an icon view exists, only the icon or
 * only the text is visible, depending on whether the icon has a drawable.
 */
package cylerel.activity.contractdetails4.mktpanel

import amc.table.BaseTableRow

import android.view.View

import cylerel.app.R
import cylerel.shared.columnchooser.WebAppBasedViewHolder
import cylerel.shared.columnchooser.WebAppColumn
import cylerel.shared.util.BaseUIUtil

internal class WebAppExpanderViewHolder(column: WebAppColumn<*>, parent: View) : WebAppBasedViewHolder(column, parent, R.id.market_data_value,0, false) {

    /**
     * Read from the theme once at construction and reused to reset blank cells.
     */
    private val m_originalTextColor: Int = BaseUIUtil.getColorFromTheme(parent, R.attr.fg_primary)

    override fun update(position: Int, row: BaseTableRow?) {
        super.update(position, row)
        // Formatting characters are stripped first, so text made only of them counts as blank.
        val myText = BaseUIUtil.removeUnicodeFormattingCharacters(textView().text.toString())
        if (myText.isEmpty()) {
            textView().also {
                it.text = "-"
                it.setTextColor(m_originalTextColor)
                it.background = null
            }
        }

        m_iconIV?.also {
            val hasDrawable = it.drawable != null
            it.visibility = if (hasDrawable) View.VISIBLE else View.GONE
            textView().visibility = if (hasDrawable) View.GONE else View.VISIBLE
        }
    }
}
