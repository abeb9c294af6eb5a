/*
 * Shows one market data cell per web-app column of a Layout, followed by a final cell that opens
 * the column chooser for that layout. setData rebuilds the row list from the layout's columns,
 * each paired with the shared Record. updateFromRecord then redraws. Each data row's view type is
 * its position, so onCreateViewHolder uses the view type as a list index to build a holder fixed
 * to that row's column. Int.MAX_VALUE marks the add cell. Every cell gets the same width, a
 * quarter of the screen after two nav gaps.
 */
package cylerel.activity.contractdetails4.mktpanel

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import control.Record

import cylerel.activity.columnchooser.WebAppColumnsChooserActivity
import cylerel.app.R
import cylerel.shared.columnchooser.WebAppColumn
import cylerel.shared.i18n.L
import cylerel.shared.ui.table.Layout
import cylerel.shared.util.BaseUIUtil

import utils.inflate

class MarketDataAdapter(private val m_activity: Activity, private val m_record: Record, private val m_clickRunnable: Runnable) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var m_layout: Layout<*>? = null

    private val m_mktDataList = mutableListOf<MarketDataExpanderRow>()
    /**
     * Example: a 1080 px screen with a 20 px nav_gap gives (1080 - 40) / 4 = 260 px per cell.
     */
    private val m_cellWidth = (BaseUIUtil.getScreenWidth(m_activity) - 2 * L.getDimensionPixels(R.dimen.nav_gap))/ 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == Int.MAX_VALUE) {
            AddElementViewHolder(m_activity, parent, m_layout)
        } else {
            // The view type equals the position, so this selects the column of the row being
            // created.
            val column = m_mktDataList[viewType].webAppColumn()
            MarketDataViewHolder(parent, column, m_clickRunnable)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != Int.MAX_VALUE) {
            (holder as MarketDataViewHolder).bind(m_mktDataList[position], m_cellWidth)
            // The holder stays bound to the column it was created with, and it is kept out of the
            // recycled pool.
            holder.setIsRecyclable(false)
        } else {
            // The add cell takes its click action from the current layout on every bind.
            val layout = m_layout
            holder.itemView.setOnClickListener(if (layout == null) null else View.OnClickListener {
                WebAppColumnsChooserActivity.startActivityForResult(m_activity, layout, layout.layoutId(), L.getString(R.string.CUSTOMIZE_METRICS))
            })
        }
    }

    /**
     * One extra slot for the add cell, so an empty list still shows that cell alone.
     */
    override fun getItemCount(): Int = m_mktDataList.size + 1

    // The last item is the "add element" cell; every other item uses its position as view type
    override fun getItemViewType(position: Int): Int = if (position == itemCount -1) {
        // With three columns itemCount is 4: position 3 maps here, and positions 0 to 2 keep their
        // own index.
        Int.MAX_VALUE
    }  else {
        position
    }

    /**
     * Does not notify; call updateFromRecord afterwards to redraw. An add cell reads m_layout
     * whenever it is bound.
     */
    fun setData(layout: Layout<*>) {
        m_layout = layout
        m_mktDataList.clear()
        // Every column must be a WebAppColumn; any other type throws ClassCastException here.
        m_mktDataList.addAll(layout.webAppColumns().map{ column ->
            MarketDataExpanderRow(column as WebAppColumn<*>, m_record)
        })
    }

    fun updateFromRecord() {
        // A full change rebinds every cell, including the add cell, so values are read again from
        // the Record.
        notifyDataSetChanged()
    }

    /**
     * Inflates market_data_item, hands the value view to a WebAppExpanderViewHolder, and runs the
     * shared runnable on any tap.
     */
    class MarketDataViewHolder(parentView: ViewGroup, private val m_webAppColumn: WebAppColumn<*>, private val m_clickRunnable: Runnable) : RecyclerView.ViewHolder(parentView.inflate(R.layout.market_data_item)){

        private val m_label = itemView.findViewById<View>(R.id.market_data_label) as TextView
        private val m_webViewHolder: WebAppExpanderViewHolder

        init {
            m_webViewHolder = WebAppExpanderViewHolder(m_webAppColumn, itemView)
            itemView.setOnClickListener {
                m_clickRunnable.run()
            }
        }

        fun bind(expanderRow: MarketDataExpanderRow, width: Int) {
            m_label.layoutParams = m_label.layoutParams.also {
                // Subtracting the end padding keeps the label plus the padding within the cell
                // width.
                it.width = width - itemView.paddingEnd
            }

            m_webAppColumn.setupHeader(m_label)

            // bindingAdapterPosition is the holder's current position in this adapter.
            m_webViewHolder.update(bindingAdapterPosition, expanderRow)
            m_label.gravity = Gravity.START

            // Setting the root width makes each cell exactly m_cellWidth wide.
            itemView.layoutParams = itemView.layoutParams.also {
                it.width  = width
            }

        }
    }

    /**
     * Sets a click listener only if a layout exists when the holder is created; onBindViewHolder
     * replaces it on every bind.
     */
    class AddElementViewHolder(activity: Activity, parentView: ViewGroup, layout: Layout<*>?) : RecyclerView.ViewHolder(parentView.inflate(R.layout.add_element_item)) {

        init {
            layout?.let{
                itemView.setOnClickListener {
                    WebAppColumnsChooserActivity.startActivityForResult(activity, layout, layout.layoutId(), L.getString(R.string.CUSTOMIZE_METRICS))
                }
            }
        }
    }
}
