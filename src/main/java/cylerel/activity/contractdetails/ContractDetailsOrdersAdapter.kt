/*
 * Trims the contract-details order list to a short preview and lets a "see all" row have its own
 * look. calculateFilteredRows installs a row predicate, lets the base class filter with it, then
 * refreshes group metadata on the filtered rows. The predicate admits these rows: auxiliary and
 * recurring-investment rows, up to MAX_ORDERS top-level and child orders, children of admitted
 * orders, and further top-level orders in the OCA group of the last admitted one. See-all rows get
 * a separate layout, resource id and view type, and rowTypeNotMatched stops recycled views of one
 * kind from being reused for the other. notifyChange and notifyInvalidate recompute the filter
 * before delegating.
 */
package cylerel.activity.contractdetails

import android.app.Activity
import android.view.View

import cylerel.activity.contractdetails4.section.orders.LiveOrderSeeAllColumn
import cylerel.activity.contractdetails4.section.orders.LiveOrderSeeAllRow
import cylerel.activity.orders.OrderListUtils
import cylerel.shared.activity.contractdetails.ContractOrdersAdapter
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow
import cylerel.shared.activity.liveorders.LiveOrderRow
import cylerel.shared.activity.liveorders.LiveOrdersTableModel
import cylerel.shared.activity.orders.IContractOrdersListener
import cylerel.shared.ui.table.Column
import cylerel.shared.ui.table.Layout
import cylerel.shared.ui.table.ViewHolder

import java.util.function.Predicate

class ContractDetailsOrdersAdapter(activity: Activity?, model: LiveOrdersTableModel, listener: IContractOrdersListener, column: Column, rr: Int) : ContractOrdersAdapter(activity, model, listener, column, rr) {
    companion object {
        /**
         * Budget shared by top-level and child orders, not top-level orders alone.
         */
        private const val MAX_ORDERS = 5
    }

    init {
        // Runs the filter once at construction so the first rows shown are already trimmed.
        calculateFilteredRows()
    }

    private val m_seeAllLayout = Layout<LiveOrderRow>(LiveOrderSeeAllColumn())

    override fun calculateFilteredRows(): Boolean {
        // Shows the first MAX_ORDERS top-level orders, the children of shown orders
        // and further orders sharing the OCA group of the last shown top-level order
        var ordersLeftToDisplay = MAX_ORDERS
        // Counters are local to each call, so every recalculation starts again from a full budget
        // and no group.
        var lastDisplayedFirstLevelOrderOcaGroupId: Any? = null
        // Only key presence matters; values are always true.
        val orderIdToDisplayedMap = LinkedHashMap<Long, Boolean>()
        setRowFilterPredicate(Predicate<LiveOrderRow> { row ->
            if (row.auxiliary() || row is LiveOrderRecurringInvestmentRow) {
                true
            } else if (row.isChildOrder()) {
                // A child passes only if its parent was admitted earlier, so the predicate relies
                // on parents being tested before their children.
                if (orderIdToDisplayedMap.containsKey(row.parentOrderId())) {
                    // Children use the budget even when it is already spent, so it can go below
                    // zero. With three top-level orders, each with one child, the budget runs 4,
                    // 3, 2, 1, 0, -1. A fourth top-level order then passes only if it shares the
                    // third one's OCA group.
                    --ordersLeftToDisplay
                    // Recording the child lets its own children pass too.
                    orderIdToDisplayedMap[row.orderId()] = true
                    true
                } else {
                    false
                }
            } else {
                when {
                    ordersLeftToDisplay > 0 -> {
                        --ordersLeftToDisplay
                        orderIdToDisplayedMap[row.orderId()] = true
                        lastDisplayedFirstLevelOrderOcaGroupId = row.ocaGroupId()
                        true
                    }
                    // A null group never matches, so once the budget is spent, top-level orders
                    // without an OCA group are dropped.
                    lastDisplayedFirstLevelOrderOcaGroupId != null && lastDisplayedFirstLevelOrderOcaGroupId == row.ocaGroupId() -> {
                        orderIdToDisplayedMap[row.orderId()] = true
                        true
                    }
                    else -> false
                }
            }
        })
        val ret = super.calculateFilteredRows()
        // Runs after filtering so group metadata is computed from the rows actually shown.
        OrderListUtils.updateGroupMetaData(m_filteredRows)
        return ret
    }

    override fun getRowLayout(row: LiveOrderRow?): Layout<*> {
        return if (row is LiveOrderSeeAllRow) {
            m_seeAllLayout
        } else super.getRowLayout(row)
    }

    override fun getRowResourceId(row: LiveOrderRow?): Int {
        return if (row is LiveOrderSeeAllRow) {
            LiveOrderSeeAllRow.rowLayoutId()
        } else super.getRowResourceId(row)
    }

    override fun getItemViewType(row: LiveOrderRow?): Int {
        return if (row is LiveOrderSeeAllRow) {
            // Fixed view type for see-all rows; every other row uses the base class's type.
            1
        } else super.getItemViewType(row)
    }

    /**
     * Returns true when the recycled view's holders belong to the other row kind, so a fresh view
     * is built. The view's tag must be a list of ViewHolder; an empty list counts as a match.
     */
    override fun rowTypeNotMatched(row: LiveOrderRow?, convertView: View): Boolean {
        @Suppress("UNCHECKED_CAST")
        val viewHolders = convertView.tag as ArrayList<ViewHolder>
        if (row !is LiveOrderSeeAllRow) {
            //make sure old row type view is not used on new row type
            for (vh in viewHolders) {
                if (vh is LiveOrderSeeAllColumn.LiveOrderSeeAllViewHolder) {
                    return true
                }
            }
        } else {
            //make sure old row type view is not used on new row type
            for (vh in viewHolders) {
                if (vh !is LiveOrderSeeAllColumn.LiveOrderSeeAllViewHolder) {
                    return true
                }
            }
        }
        return false
    }

    override fun notifyChange() {
        // Filtering first means the base notification works on the updated rows.
        this.calculateFilteredRows()
        super.notifyChange()
    }

    override fun notifyInvalidate() {
        this.calculateFilteredRows()
        super.notifyInvalidate()
    }
}
