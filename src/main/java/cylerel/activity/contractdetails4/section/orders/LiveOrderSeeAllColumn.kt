/*
 * Column for the single "see all" cell. Its view holder keeps the last row bound to it. On a tap,
 * it opens the orders page as a transparent screen, not in root, built from that row's contract
 * data, symbol and conid.
 */
package cylerel.activity.contractdetails4.section.orders

import amc.table.BaseTableRow

import android.view.View

import cylerel.app.R
import cylerel.shared.orderstrades.OrdersTradesIntentBuilder
import cylerel.shared.orderstrades.OrdersTradesPageType
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.ViewHolder

/**
 * The one column of the "see all" row under a contract's first orders: a tap opens the orders
 * page for the contract.
 */
class LiveOrderSeeAllColumn : Column(100, 0, R.id.see_all) {

    override fun createViewHolder(cell: View): ViewHolder = LiveOrderSeeAllViewHolder(cell)

    class LiveOrderSeeAllViewHolder(view: View) : ViewHolder(view) {
        private var m_row: LiveOrderSeeAllRow? = null

        init {
            view.setOnClickListener {
                // Before the first update, or when the bound row is of another type, the tap does
                // nothing.
                val cdData = m_row?.cdData() ?: return@setOnClickListener
                val intent = OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS)
                    .contractDetails(cdData.data())
                    .symbol(cdData.getSymbol())
                    .conIdEx(cdData.record().conidExch())
                    .openInRoot(false)
                    .transparent(true)
                    .build(view.context)
                view.context.startActivity(intent)
            }
        }

        override fun update(row: BaseTableRow?) {
            m_row = row as? LiveOrderSeeAllRow
        }
    }
}
