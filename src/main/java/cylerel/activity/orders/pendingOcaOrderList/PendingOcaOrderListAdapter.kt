/*
 * Turns a list of pending order items into RecyclerView rows of three kinds: a header, order rows
 * and a footer. The item's type id serves as the view type, and it chooses both which holder is
 * created and how the row is bound. Order rows draw connector lines above and below their icon.
 * The line above is hidden on the first row, and the line below and the separator are hidden on
 * the last, so consecutive orders appear linked as one group. The footer hands its group type to
 * the shared StagedOcaOrderListFooterViewHolder.
 */
package cylerel.activity.orders.pendingOcaOrderList

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.connection.util.BaseUtils
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import control.Side

import cylerel.activity.orders.OrderListUtils
import cylerel.app.R
import cylerel.shared.i18n.L
import cylerel.shared.ui.StagedOcaOrderListFooterViewHolder
import cylerel.shared.util.BaseUIUtil

import utils.inflate
import utils.SharedUtils

class PendingOcaOrderListAdapter : ListAdapter<IPendingOcaOrderItem, PendingOcaOrderListAdapter.BasePendingOcaOrderViewHolder>(IPendingOcaOrderItemComparator)
{

    /**
     * onCreateViewHolder must map exactly these ids back to holder classes, or a row gets the
     * wrong layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type().id
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BasePendingOcaOrderViewHolder {
        // Any id other than OCA_ORDER or FOOTER falls through to the header holder, so a new item
        // type with no branch here renders as a header.
        return when (viewType) {
            IPendingOcaOrderItem.ItemType.OCA_ORDER.id -> PendingOcaOrderViewHolder(parent)
            IPendingOcaOrderItem.ItemType.FOOTER.id -> PendingOcaOrderListFooterViewHolder(parent)
            else -> PendingOcaOrderListHeaderViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: BasePendingOcaOrderViewHolder, position: Int) {
        val item = getItem(position)
        // These casts hold only because getItemViewType and this when both read item.type(). An
        // item whose class does not match its type() would throw ClassCastException here.
        when (item.type()) {
            IPendingOcaOrderItem.ItemType.OCA_ORDER -> (holder as PendingOcaOrderViewHolder).bind(item as PendingOcaOrderItem)
            IPendingOcaOrderItem.ItemType.FOOTER -> (holder as PendingOcaOrderListFooterViewHolder).bind(
                item as PendingOcaOrderListFooterItem
            )
            // The header has nothing to bind
            else -> {}
        }
    }


    /**
     * Each subclass supplies its own layout, which is inflated into parent when the holder is
     * created.
     */
    abstract inner class BasePendingOcaOrderViewHolder(parent: ViewGroup, layoutRes: Int) :
        RecyclerView.ViewHolder(parent.inflate(layoutRes))


    inner class PendingOcaOrderListHeaderViewHolder(parent: ViewGroup) :
        BasePendingOcaOrderViewHolder(parent, R.layout.pending_oca_orders_header)

    inner class PendingOcaOrderViewHolder(parent: ViewGroup) :
        BasePendingOcaOrderViewHolder(parent, R.layout.pending_oca_order_item) {

        private val connectorTop = itemView.findViewById<View>(R.id.connectorTop)
        private val connectorBottom = itemView.findViewById<View>(R.id.connectorBottom)
        private val separator = itemView.findViewById<View>(R.id.separator)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)

        init {

            // The top connector gets rounded bottom corners and the bottom connector gets rounded
            // top corners, both using the same radius. The shapes are built once per holder in
            // init rather than on every bind.
            connectorTop.background = MaterialShapeDrawable(
                ShapeAppearanceModel
                    .builder()
                    .setBottomLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .setBottomRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .build()
            )
            connectorBottom.background = MaterialShapeDrawable(
                ShapeAppearanceModel
                    .builder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .setTopRightCorner(CornerFamily.ROUNDED, L.getDimension(R.dimen.oca_connector_line_radius))
                    .build()
            )
        }

        /**
         * Kotlin runs initializers and init blocks in source order. The init above therefore
         * relies on connectorTop and connectorBottom being declared before it, and moving it
         * higher would touch properties that are not yet assigned.
         */
        private val tvSymbol = itemView.findViewById<TextView>(R.id.tvSymbol)
        private val tvExchange = itemView.findViewById<TextView>(R.id.tvExchange)
        private val tvExtPosHolder = itemView.findViewById<TextView>(R.id.tvExtPosHolder)
        private val tvContractDetails = itemView.findViewById<TextView>(R.id.tvContractDetails)
        private val tvOrderDescription = itemView.findViewById<TextView>(R.id.tvOrderDescription)

        fun bind(item: PendingOcaOrderItem) {


            // With three rows, the first shows only the bottom connector and separator, the middle
            // row shows both connectors and the separator, and the last shows only the top
            // connector. A single row that is both first and last shows none of them.
            connectorTop.visibility = if (item.isFirst.not()) View.VISIBLE else View.GONE
            connectorBottom.visibility = if (item.isLast.not()) View.VISIBLE else View.GONE
            separator.visibility = if (item.isLast.not()) View.VISIBLE else View.GONE


            OrderListUtils.applyTintAndDrawableForStatusIcon(
                ivIcon,
                item.orderRecord.bgColor
            )
            tvSymbol.text = OrderListUtils.orderDataSymbolToDisplay(item.orderRecord)
            tvExchange.text = BaseUIUtil.getExchangeForDisplay(itemView.context, item.orderRecord)
            BaseUIUtil.updateExtPosHolder(tvExtPosHolder, item.orderRecord.extPosHolder)
            val contractDetails = OrderListUtils.orderDataContractDetails(item.orderRecord)
            // The details line is shown only when BaseUtils.isNotNull accepts the value, so rows
            // without contract details collapse it.
            tvContractDetails.isVisible = BaseUtils.isNotNull(contractDetails)
            tvContractDetails.text = contractDetails
            tvOrderDescription.text = SharedUtils.colorSideOfDescription(
                itemView.context,
                item.orderRecord.orderDescription,
                item.orderRecord.side?.let { Side.get(it) }
            )
        }
    }

    inner class PendingOcaOrderListFooterViewHolder(parent: ViewGroup) :
        BasePendingOcaOrderViewHolder(parent, R.layout.staged_oca_order_list_footer_view_holder) {


        /**
         * Wraps the shared footer holder around this itemView once, then reuses it on each bind.
         */
        private val stagedOcaOrderListFooterViewHolder = StagedOcaOrderListFooterViewHolder(itemView)
        fun bind(item: PendingOcaOrderListFooterItem) {
            stagedOcaOrderListFooterViewHolder.bind(
                StagedOcaOrderListFooterViewHolder.StagedOcaOrderListFooterViewHolderBindParams(item.groupType)
            )
        }
    }

}
