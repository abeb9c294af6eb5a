/*
 * Immutable snapshot of list rows together with the list's loading state.
 */
package cylerel.activity.orders.pendingOcaOrderList

import amc.table.ListState

data class PendingOcaOrderListViewState(
    val itemList: List<Any>,
    val listState: ListState
)
