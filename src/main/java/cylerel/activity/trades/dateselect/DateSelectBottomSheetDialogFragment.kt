package cylerel.activity.trades.dateselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cylerel.activity.trades.unlimited.UnlimitedTradesFragment
import cylerel.app.R
import cylerel.shared.i18n.L
import java.util.Calendar
import java.util.Date

/**
 * The sheet that picks the date range of the trade history from the preset ranges; the choice
 * goes to the callback with its first and last day.
 */
class DateSelectBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private var m_current: PreCreatedDateRange? = null
    private var m_callback: ((PreCreatedDateRange, Pair<Date, Date>) -> Unit)? = null

    /**
     * A preset range: its text and the providers of its first and last day.
     */
    enum class PreCreatedDateRange(
        private val descId: Int,
        private val start: () -> Date?,
        private val end: () -> Date? = PreCreatedDateRange2
    ) {
        TODAY(R.string.TODAY, PreCreatedDateRange1),
        LAST_7_DAYS(R.string.LAST_7_DAYS, PreCreatedDateRange3),
        LAST_30_DAYS(R.string.LAST_30_DAYS, PreCreatedDateRange4),
        LAST_60_DAYS(R.string.LAST_60_DAYS, PreCreatedDateRange5),
        LAST_90_DAYS(R.string.LAST_90_DAYS, PreCreatedDateRange6),
        LAST_12_MONTHS(R.string.LAST_12_MONTHS, PreCreatedDateRange7),
        Q1(R.string.QUARTER_1, PreCreatedDateRange8, PreCreatedDateRange9),
        Q2(R.string.QUARTER_2, PreCreatedDateRange10, PreCreatedDateRange11),
        Q3(R.string.QUARTER_3, PreCreatedDateRange12, PreCreatedDateRange13),
        Q4(R.string.QUARTER_4, PreCreatedDateRange14, PreCreatedDateRange15);

        val desc: String
            get() = L.getString(descId)

        val title: String
            get() = desc

        /**
         * The first and the last day of the range (both included), or null when a provider gives
         * no date.
         */
        fun getDates(): Pair<Date, Date>? {
            val first = start() ?: return null
            val last = end() ?: return null
            return Pair(first, last)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated (a rotation, a restored process), the sheet has lost what showDialog gave it:
        // the trades page that showed it gives its range and takes the pick again.
        val page = parentFragment as? UnlimitedTradesFragment
        if (m_callback == null && page != null) {
            m_current = page.subscription?.dateRangeItem?.value
            m_callback = { range, dates -> page.subscription?.updateDates(range, dates) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = DateSelectAdapter(this::onItemSelected)
        adapter.submitList(PreCreatedDateRange.values().map {
            DateSelectAdapter.SelectablePreCreatedDateRangeWrapper(it, it == m_current)
        })
        return RecyclerView(inflater.context).apply {
            id = R.id.date_select_list
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
    }

    /**
     * Hands the range and its dates to the callback and closes the sheet.
     */
    fun onItemSelected(range: PreCreatedDateRange) {
        range.getDates()?.let { dates -> m_callback?.invoke(range, dates) }
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "DateSelectBottomSheetDialogFragment"

        /**
         * Shows the sheet with the current range marked; the callback gets the range picked.
         */
        @JvmStatic
        fun showDialog(
            fragmentManager: FragmentManager,
            current: PreCreatedDateRange?,
            currentDates: Pair<Date, Date>?,
            callback: (PreCreatedDateRange, Pair<Date, Date>) -> Unit
        ) {
            DateSelectBottomSheetDialogFragment().apply {
                m_current = current
                m_callback = callback
            }.show(fragmentManager, TAG)
        }

        /** The start of today. */
        @JvmStatic
        fun getDate(): Date = getDate(0)

        /** The start of the day that many days from today. */
        @JvmStatic
        fun getDate(days: Int): Date = getDate(days, Calendar.DATE)

        /** The start of the day that many units (a Calendar field) from today. */
        @JvmStatic
        fun getDate(amount: Int, calendarField: Int): Date = startOfToday().apply { add(calendarField, amount) }.time

        /** The first day of the quarter (1-4) of this year, or of last year while it is ahead. */
        @JvmStatic
        fun getStartDateForQuarter(quarter: Int): Date = quarterStart(quarter).time

        /** The last day of the quarter (1-4) of this year, or of last year while it is ahead. */
        @JvmStatic
        fun getEndDateForQuarter(quarter: Int): Date =
            quarterStart(quarter).apply { add(Calendar.MONTH, 3); add(Calendar.DATE, -1) }.time

        private fun quarterStart(quarter: Int): Calendar {
            val today = startOfToday()
            val start = startOfToday().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.MONTH, (quarter - 1) * 3) }
            if (start.after(today)) {
                start.add(Calendar.YEAR, -1)
            }
            return start
        }

        private fun startOfToday(): Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
}
