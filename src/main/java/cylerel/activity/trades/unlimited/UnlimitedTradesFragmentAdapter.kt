/*
 * Turns aggregated trades into table rows grouped by day and then by account, each date header
 * holding that day's summed realized P&L. setRecyclerView must run once to capture the
 * FixedColumnTableLayoutManager and attach a scroll listener, and each scroll then calls
 * updateStickyHeaders with the first visible row. That method stores changed sticky header
 * positions in m_stickyHeaders, which stickyHeadersExceptFirst hands out, and asks the manager to
 * refresh.
 */
package cylerel.activity.trades.unlimited

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cylerel.activity.base.IBaseFragment
import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesAccountHeaderRow
import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesDateHeaderRow
import cylerel.activity.trades.unlimited.UnlimitedTradesRow.UnlimitedTradesTradeRow
import cylerel.app.R
import cylerel.shared.ui.table.BaseFixedColumnTableRowAdapter
import cylerel.shared.ui.table.BaseLayoutManager
import cylerel.shared.ui.table.FixedColumnTableLayoutManager
import cylerel.shared.ui.table.IBaseTableAdapterContext
import cylerel.shared.ui.table.Layout
import cylerel.shared.ui.table.OneWayScrollPaceableRecyclerView
import cylerel.shared.util.BaseUIUtil

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ws.services.AggTradeDataService.AggTradeData

class UnlimitedTradesFragmentAdapter(fragment: IBaseFragment, fixedColCount: Int, scrollColCount: Int, rowHeight: Int, layout: Layout<UnlimitedTradesRow>) :
    BaseFixedColumnTableRowAdapter<UnlimitedTradesRow>(IBaseTableAdapterContext.FragmentBaseTableAdapterContext(fragment), fixedColCount, scrollColCount, rowHeight, layout) {

    /**
     * Indices of the account header under each date header from the current day on; null until
     * first computed.
     */
    var m_stickyHeaders: List<Int>? = null
    private var m_recyclerView: OneWayScrollPaceableRecyclerView? = null
    /**
     * Set only when the list's layout manager is a FixedColumnTableLayoutManager; while it is
     * null, scrolling updates nothing.
     */
    var m_manager: FixedColumnTableLayoutManager? = null
        private set

    /**
     * Groups runs of consecutive trades, so input must be ordered by day and by account within a
     * day; an account that recurs later in the same day gets a second header. Example: account X
     * trades with P&L 5 and -2 on one day give [date (3.0), account X, trade, trade].
     */
    fun setRows(trades: List<AggTradeData>, baseCurrency: String?) {
        val rows = rows()
        rows.clear()
        val dayCalendar = Calendar.getInstance()
        val tradeCalendar = Calendar.getInstance()
        dayCalendar.timeInMillis = 0
        tradeCalendar.timeInMillis = 0
        var dateRow: UnlimitedTradesDateHeaderRow? = null
        var dayPnl = 0.0
        var currentAccount = ""
        for (trade in trades) {
            tradeCalendar.time = trade.tradeTime()

            // Both fields are compared because a day-of-year number repeats each year, e.g. 5
            // January.
            if (dayCalendar[Calendar.DAY_OF_YEAR] != tradeCalendar[Calendar.DAY_OF_YEAR] ||
                dayCalendar[Calendar.YEAR] != tradeCalendar[Calendar.YEAR]) {
                dayCalendar.time = trade.tradeTime()

                // Writes the finished day's P&L into its header before the total restarts.
                dateRow?.let {
                    it.m_pnl = dayPnl
                    dayPnl = 0.0
                }
                dateRow = UnlimitedTradesDateHeaderRow(trade.tradeTime(), baseCurrency)
                rows.add(dateRow!!)
                // Makes every day start with its own account header.
                currentAccount = ""
            }

            if (trade.accountId() != currentAccount) {
                currentAccount = trade.accountId()
                rows.add(UnlimitedTradesAccountHeaderRow(currentAccount))
            }
            dayPnl += trade.realizedPnlBase()
            rows.add(
                UnlimitedTradesTradeRow(trade)
            )
        }
        // The last day's total is written here; with no trades dateRow stays null and nothing
        // happens.
        dateRow?.m_pnl = dayPnl

        notifyDataSetChanged()
    }

    fun setRecyclerView(listView: OneWayScrollPaceableRecyclerView) {
        m_recyclerView = listView
        val layoutManager = listView.layoutManager
        if (layoutManager is FixedColumnTableLayoutManager) {
            m_manager = layoutManager
        }
        // Each scroll recomputes the sticky headers in a coroutine on the main thread. The result
        // is applied on the main thread in updateStickyHeaders.
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                m_manager?.apply {
                    GlobalScope.launch(Dispatchers.Main) {
                        updateStickyHeaders(firstVisibleRow())
                    }
                }
            }
        })
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when {
        viewType == ITEM_TYPE_DATE_HEADER -> createHeaderRowViewHolder(group, viewType, "UNLIMITED_TRADES_DATE_HEADER")
        viewType == ITEM_TYPE_ACCOUNT_HEADER -> createHeaderRowViewHolder(group, viewType, "UNLIMITED_TRADES_ACCOUNT_HEADER")
        else -> super.onCreateViewHolder(group, viewType)
    }

    override fun getRowItemViewType(item: UnlimitedTradesRow): Int = when (item.type()) {
        UnlimitedTradesRow.Type.TRADE -> ITEM_TYPE_TRADE
        UnlimitedTradesRow.Type.ACCOUNT_HEADER -> ITEM_TYPE_ACCOUNT_HEADER
        UnlimitedTradesRow.Type.DATE_HEADER -> ITEM_TYPE_DATE_HEADER
    }

    /**
     * Each header kind uses its own named layout; only date headers get the bg_level_2 theme
     * background.
     */
    fun createHeaderRowViewHolder(group: ViewGroup, viewType: Int, headerName: String): RecyclerView.ViewHolder {
        val headerLayout = BaseLayoutManager.instance().getLayout(headerName, "UNLIMITED_TRADES_ROW") as Layout<UnlimitedTradesRow>
        val cellView = m_inflater.inflate(R.layout.unlimited_trades_header_row, group, false)
        if (viewType == ITEM_TYPE_DATE_HEADER) {
            cellView.setBackgroundColor(BaseUIUtil.getColorFromTheme(cellView, R.attr.bg_level_2))
        }
        return getRowViewHolder(cellView, headerLayout, viewType)
    }

    /**
     * Example: rows [0 date, 1 account, 2 trade, 3 trade, 4 date, 5 account] with firstRow 5
     * collect [1, 5], the mark lands on index 1 and [5] remains; with firstRow 3 the mark is index
     * 0 and [1, 5] stays.
     */
    suspend fun updateStickyHeaders(firstRow: Int) {
        val stickyHeadersList = mutableListOf<Int>()
        var lastHeaderPosition = -1
        val rows = sortedRows
        val rowsSize = rows.size
        for (i in 0 until rowsSize) {
            if (rows[i].type() == UnlimitedTradesRow.Type.DATE_HEADER) {
                stickyHeadersList.add(i + 1) // position + 1 for the account header row
            }
            // From row firstRow - 1 on, marks the latest date header seen; while none has been
            // seen, size - 1 is -1 and the mark is tried again on later rows.
            if (i + 2 > firstRow && lastHeaderPosition == -1) {
                lastHeaderPosition = stickyHeadersList.size - 1
            }
        }
        if (lastHeaderPosition > 0) {
            // Removing from high to low keeps the lower indices still to be removed from shifting.
            for (i in lastHeaderPosition - 1 downTo 0) {
                stickyHeadersList.removeAt(i)
            }
        }
        // An unchanged list ends here; the first call, with m_stickyHeaders null, always proceeds.
        var equals = true
        m_stickyHeaders?.let {
            if (it.size == stickyHeadersList.size) {
                for (i in it.indices) {
                    if (it[i] != stickyHeadersList[i]) {
                        equals = false
                        break
                    }
                }
            } else {
                equals = false
            }
            if (equals) return
        }

        withContext(Dispatchers.Main) {
            m_stickyHeaders = stickyHeadersList
            m_manager?.updateStickyHeaderList()
        }
    }

    override fun getScrollableCellContainerId() = R.id.row_scrollable

    override fun stickyHeadersExceptFirst(): List<Int>? = m_stickyHeaders

    companion object {
        private const val ITEM_TYPE_DATE_HEADER = 21
        private const val ITEM_TYPE_ACCOUNT_HEADER = 22
        private const val ITEM_TYPE_TRADE = 3
    }
}
