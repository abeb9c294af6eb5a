/*
 * Defines the start-aligned account column for account header rows, titled with the localized
 * account label and using the header account cell layout. Its view holder shows the row's account
 * id, applies privacy mode for that account and reports its container as the view spanning the
 * screen width.
 */
package cylerel.activity.trades.unlimited

import amc.table.BaseTableRow

import android.view.Gravity
import android.view.View

import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesAccountHeaderRow
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.component.PrivacyModeTextView
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.ViewHolder

class UnlimitedTradesHeaderAccountColumn(
    columnId: String,
    modelIndex: Int
) : Column(columnId, modelIndex, Gravity.START, R.id.COLUMN_0, arrayOf(L.getString(R.string.ACCOUNT))) {

    init {
        cellLayoutId(R.layout.unlimited_trades_header_account_column)
    }

    override fun createViewHolder(view: View): ViewHolder = UnlimitedTradesHeaderAccountViewHolder(view)

    class UnlimitedTradesHeaderAccountViewHolder(view: View): ViewHolder(view) {
        private val m_container = view.findViewById<View>(R.id.container)
        private val m_account: PrivacyModeTextView = view.requireViewById(R.id.text)

        // Any row that is not an UnlimitedTradesAccountHeaderRow makes this cast throw a
        // ClassCastException.
        override fun update(baseRow: BaseTableRow) { val row = baseRow as UnlimitedTradesAccountHeaderRow
            m_account.text = row.m_account
            PrivacyModeTextView.adjustPrivacyModeForAccount(m_account, row.m_account)
        }

        override fun getScreenWidthView(view: View, row: BaseTableRow): View? = m_container
    }
}
