/*
 * Shows order summary cards in a RecyclerView through ListAdapter, using
 * OrderSummaryItemComparator to diff list updates. Each card may show a top description with a
 * divider line and a directed-exchange notice, each hidden when its field is null. Below them,
 * label and value pairs are laid out two per row, and each half is filled through
 * LabelWithValueViewHolder.
 */
package cylerel.activity.orders.posttrade

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import cylerel.app.R
import cylerel.shared.i18n.L

import utils.inflate

internal class OrderSummaryAdapter  : ListAdapter<OrderSummaryItem, OrderSummaryAdapter.OrderSummaryViewHolder>(
        OrderSummaryItemComparator
) {
    override fun onBindViewHolder(holder: OrderSummaryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * RecyclerView passes the view type as this second argument; only one holder type exists, so
     * it is unused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): OrderSummaryViewHolder {
        return OrderSummaryViewHolder(parent)
    }

    inner class OrderSummaryViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                    parent.inflate(
                            R.layout.order_summary_view_holder
                    )
            ) {

        val tvDescription: TextView = itemView.findViewById(R.id.tvDescription)

        val descriptionLine: View = itemView.findViewById(R.id.descriptionLine)

        val rowHolder: ViewGroup = itemView.findViewById(R.id.rowHolder)

        val directedExchangePanel: ViewGroup = itemView.findViewById(R.id.directedExchangePanel)
        val tvDirectedExchange: TextView = itemView.findViewById(R.id.directed_exchange_text)

        fun bind(
            orderSummaryItem: OrderSummaryItem
        ) {
            // The description and its divider line are shown or hidden together, based on the same
            // null check.
            tvDescription.visibility =
                if (orderSummaryItem.topDescription == null) View.GONE else View.VISIBLE
            tvDescription.text = orderSummaryItem.topDescription
            descriptionLine.visibility =
                if (orderSummaryItem.topDescription == null) View.GONE else View.VISIBLE
            directedExchangePanel.visibility =
                if (orderSummaryItem.directedExchange == null) View.GONE else View.VISIBLE
            // Text is set only for a non-null exchange; otherwise the panel is already GONE, so
            // older text never shows.
            orderSummaryItem.directedExchange?.let {directedExchange ->
                tvDirectedExchange.text = L.getString(
                    R.string.ORDER_WILL_BE_DIRECTLY_ROUTED,
                    directedExchange
                )
            }

            // Holders are recycled, so rows left from a previously bound item must be cleared
            // before new ones are added.
            rowHolder.removeAllViews()

            // Example: five pairs give chunks of 2, 2 and 1, so the card gets three rows.
            val pairs = orderSummaryItem.labelToValuePairList.chunked(2)

            pairs.forEach { pairsColumn ->
                val rowView = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.order_summary_double_column_row, null)
                val firstColumnPair = LabelWithValueViewHolder(rowView.findViewById(R.id.column1))
                // For an odd count, the last row binds only column1, and column2 keeps its
                // inflated content.
                val secondColumnPair = if(pairsColumn.size == 2) LabelWithValueViewHolder(rowView.findViewById(R.id.column2)) else null
                firstColumnPair.bind(pairsColumn[0].first, pairsColumn[0].second)
                secondColumnPair?.let {
                    it.bind(pairsColumn[1].first, pairsColumn[1].second)
                }
                rowHolder.addView(rowView)
            }
        }
    }
}
