/*
 * Loads aggregated trades for a chosen date range from the agg-trade-data service, caches each
 * completed result under a from|to day key, and publishes the trades, symbol-filtered totals and
 * loading status through LiveData. A range change goes through updateDates or
 * requestTradeForDateRange, which resets the display and arms an 8-second long-lasting timer. It
 * then serves the range from m_tradesCache or sends a request. The listener gathers pages in
 * m_pendingTrades, moves finished ones into m_tradesCache and calls loadTrades when the range is
 * still the latest; loadTrades fills allTrades and showTrades applies the filters. Maps keyed by
 * request id track outstanding requests so they can be cancelled and reported.
 */
package cylerel.activity.trades.unlimited

import amc.datamodel.orders.SymbolFilter

import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData

import com.google.gson.GsonBuilder

import control.Control

import cylerel.activity.liveorders.OrdersTradesBaseSubscription
import cylerel.activity.trades.dateselect.DateSelectBottomSheetDialogFragment.PreCreatedDateRange
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription.SubscriptionKey
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.i18n.L

import java.util.Calendar
import java.util.Date
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import trades.FilteringField
import trades.UnlimitedTradesTelemetryHelper

import utils.DateFormatHelper

import ws.services.AggTradeDataService
import ws.services.AggTradeDataService.AggTradeData
import ws.services.AggTradeDataService.AggTradeDataFields
import ws.services.ServiceFactory

class UnlimitedTradesSubscription(key: SubscriptionKey) :
    OrdersTradesBaseSubscription(key) {

    /**
     * Results come in pages for one from|to key. A non-final page is parked in m_pendingTrades,
     * and the final page moves the combined entry to m_tradesCache. A response for a range the
     * user has since left still fills the cache but is not shown.
     */
    private val m_tradeListener: AggTradeDataService.IAggTradeDataListener =
        object : AggTradeDataService.IAggTradeDataListener {
            override fun onTrades(
                requestId: String,
                from: Date,
                to: Date,
                listOfTrades: MutableList<AggTradeData>,
                hasMore: Boolean,
                isFinal: Boolean,
                baseCurrency: String?
            ) {
                runOnUIThread {
                    readyForFiltering.setValue(false)
                }
                // Request bookkeeping is dropped only on the final page, so a request whose pages
                // are still arriving stays outstanding for clearAllRequests.
                if (isFinal) {
                    m_sentRequests.remove(requestId)
                    m_requestTimes.remove(requestId)
                    m_requestDateRanges.remove(requestId)
                }

                // A null currency keeps the value already stored, which starts as "$".
                if (baseCurrency != null) {
                    pnlBaseCurrency = baseCurrency
                }

                val mapKey = generateCacheKey(from, to)
                // Example: pages of 50 and then 20 trades for one key. The first page stores its
                // own list, and the second appends to that list, leaving 70 trades.
                val cacheValue: TradeListCache? = m_pendingTrades.get(mapKey)
                cacheValue?.listOfTrades?.addAll(listOfTrades)
                val cache: TradeListCache = cacheValue ?: TradeListCache(
                    listOfTrades,
                    listOfTrades.size,
                    hasMore
                )
                if (isFinal) {
                    m_pendingTrades.remove(mapKey)
                    m_tradesCache[mapKey] = cache
                } else {
                    m_pendingTrades[mapKey] = cache
                }

                // Keys are compared rather than request ids, so any final page whose range matches
                // the latest request is displayed.
                if (m_lastRequestedDateRange == mapKey && isFinal) {
                    loadTrades(cache)
                }
            }

            // ERROR is shown only when no other request is still outstanding.
            override fun onError(requestId: String, from: Date, to: Date, message: String?) {
                m_pendingTrades.remove(generateCacheKey(from, to))
                m_sentRequests.remove(requestId)
                m_requestTimes.remove(requestId)
                m_requestDateRanges.remove(requestId)
                if (m_sentRequests.isEmpty()) {
                    runOnUIThread {
                        loadingState.value = UnlimitedTradesSubscription.LoadingState.ERROR
                    }
                }
                logger().log(".requestTrades.onError message=$message")
            }
        }

    /**
     * These three collections are keyed by the id the service returns. m_requestDateRanges holds
     * the range length in whole days, for telemetry.
     */
    private val m_sentRequests = HashSet<String>()
    private val m_requestTimes = HashMap<String, Long>()
    private val m_requestDateRanges = HashMap<String, Int>()

    /**
     * Cache keys from generateCacheKey. The previous key is what cancelRequestsAndRevertToPrevious
     * goes back to, and it reaches only one step back.
     */
    private var m_lastRequestedDateRange = ""
    private var m_previousRequestedDateRange = ""
    private var m_previousDateRangeItem: PreCreatedDateRange? = null
    private var m_previousTradesDateRange: Pair<Date, Date>? = null

    /**
     * Completed results stay cached until onUnsubscribe, so returning to a range sends no new
     * request.
     */
    private val m_tradesCache = HashMap<String, TradeListCache>()
    private val m_pendingTrades = HashMap<String, TradeListCache>()
    private var m_longLastingFuture: ScheduledFuture<*>? = null
    /**
     * A single-thread scheduler that runs only the long-lasting timer task.
     */
    private val executorService: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    // Flags a load that is still running when the task fires as long-lasting
    private val m_timerTask: TimerTask = object : TimerTask() {
        override fun run() {
            BaseTwsPlatform.invokeInUIThread {
                // Only an active LOADING is upgraded, so a load that ends or fails within 8
                // seconds is left untouched.
                if (loadingState.value == UnlimitedTradesSubscription.LoadingState.LOADING) {
                    loadingState.value =
                        UnlimitedTradesSubscription.LoadingState.LOADING_LONG_LASTING
                }
            }
        }
    }

    /**
     * Trades of the range on display, replaced in loadTrades and read by showTrades and
     * exportSymbols.
     */
    private var allTrades = arrayListOf<AggTradeData>()

    /*
    * live data section
    * */
    val filteredTradesList = MutableLiveData<List<AggTradeData>>()
    val hasMoreTrades = MutableLiveData<Boolean>()
    val tradesNum = MutableLiveData<Int>()
    val dateRangeItem = MutableLiveData<PreCreatedDateRange>()
    val tradesDateRange = MutableLiveData<Pair<Date, Date>>()
    val tradesTotalPnl = MutableLiveData<Double>()
    val tradesTotalPnlPerc = MutableLiveData<Double>()
    val loadingState = MutableLiveData<LoadingState>()
    val symbolFilters = MutableLiveData<Set<String>>()
    val readyForFiltering = MutableLiveData<Boolean>()
    val contractClarifications = MutableLiveData<List<String>>()
    val loadedState = MutableLiveData<LoadedState>()

    /**
     * Starts with an empty ordered set, so showTrades initially applies no filtering.
     */
    init {
        runOnUIThread {
            symbolFilters.value = LinkedHashSet()
        }
    }

    var pnlBaseCurrency: String = "$"

    enum class LoadingState {
        LOADED,
        LOADING,
        LOADING_LONG_LASTING,
        ERROR,
    }

    /**
     * Reloads the last chosen range, or TODAY on first use. If getDates yields null, no request is
     * sent.
     */
    override fun onSubscribe() {
        super.onSubscribe()
        val currentDateRange = dateRangeItem.value ?: STARTER_DATE_RANGE
        currentDateRange.getDates()?.let { dates ->
            updateDates(
                currentDateRange,
                dates
            )
        }
    }

    /**
     * Leaving the screen reports outstanding requests as "left" rather than "cancelled", then
     * drops the cached results.
     */
    override fun onUnsubscribe() {
        clearAllRequests(cancelled = false)
        m_timerTask.cancel()
        m_tradesCache.clear()
        super.onUnsubscribe()
    }

    /**
     * Removes every outstanding command from the service and sends telemetry with the days in
     * range and the milliseconds since the request was sent. A missing start time or range falls
     * back to 0. Partial pages are discarded too.
     */
    fun clearAllRequests(cancelled: Boolean) {
        val service = ServiceFactory.getOrCreateService(
            "agg-trade-data"
        ) as AggTradeDataService
        val isMSA = Control.instance().allocatDataHolder().singleAccountSetup()
        for (id in m_sentRequests) {
            service.removeCommand(id)
            val timePassedMillis = Calendar.getInstance().timeInMillis - (m_requestTimes[id] ?: 0)
            if (cancelled) {
                val daysRange = (m_requestDateRanges[id] ?: 0)
                UnlimitedTradesTelemetryHelper.sendTradesRequestCancelledTelemetry(
                    daysRange,
                    isMSA,
                    true,
                    timePassedMillis
                )
            } else {
                val daysRange = (m_requestDateRanges[id] ?: 0)
                UnlimitedTradesTelemetryHelper.sendTradesRequestLeftTelemetry(
                    daysRange,
                    isMSA,
                    timePassedMillis
                )
            }
        }
        m_sentRequests.clear()
        m_pendingTrades.clear()
    }

    fun cancelRequestsAndRevertToPrevious() : Boolean {
        runOnUIThread {
            readyForFiltering.value = false
        }

        // Read before the requests are cleared; with no cached result for the previous range
        // there is nothing to revert to, so ERROR is shown and false is returned.
        val previousFullDateRange = m_tradesCache[m_previousRequestedDateRange]
        // Stays true unless no cached result exists for the previous range.
        var success = true
        clearAllRequests(cancelled = true)

        if (previousFullDateRange != null) {
            // The previous range comes back with its title and dates.
            m_lastRequestedDateRange = m_previousRequestedDateRange
            runOnUIThread {
                m_previousDateRangeItem?.let { dateRangeItem.value = it }
                m_previousTradesDateRange?.let { tradesDateRange.value = it }
            }
            loadTrades(previousFullDateRange)
        } else {
            runOnUIThread {
                loadingState.value = LoadingState.ERROR
            }
            success = false
        }

        return success
    }

    override fun loggerName() = "UnlimitedTradesSubscription"

    /**
     * Stores nothing and reports success; symbol filtering here runs through symbolFilters
     * instead.
     */
    override fun setFilter(filter: SymbolFilter, enabled: Boolean): Boolean {
        return true
    }

    /**
     * Expects a JSON array of strings. A null argument leaves the filters as they are, but
     * telemetry and a redisplay still follow.
     */
    fun setFilters(filtersJson: String?) {
        filtersJson?.let {
            val filters = GsonBuilder().create().fromJson(
                it,
                Array<String>::class.java
            )
            runOnUIThread {
                symbolFilters.value =
                    LinkedHashSet(
                        filters.toList()
                    )
            }
        }
        // Integer division truncates. Example: a range of 36 hours gives totalHours 36, which is
        // reported as 1 day.
        val totalHours = ((((tradesDateRange.value?.second?.time ?: 0)
            - (tradesDateRange.value?.first?.time ?: 0)) / 1000) / 60) / 60
        UnlimitedTradesTelemetryHelper.sendTradesFilteringAppliedTelemetry(
            (totalHours / 24).toInt(),
            FilteringField.SYMBOL
        )
        showTrades()
    }

    /**
     * Edits a copy of the set and publishes the copy as the new value.
     */
    fun removeSymbolFilter(title: String) {
        val filters = symbolFilters.value?.toMutableSet()
        filters?.remove(title)
        runOnUIThread {
            symbolFilters.value = filters
        }
        showTrades()
    }

    /**
     * A null set is treated by showTrades like an empty one, so all trades are shown.
     */
    fun clearAllSymbolFilter() {
        runOnUIThread {
            symbolFilters.value = null
        }
        showTrades()
    }

    /**
     * The displayed item and dates are saved as "previous" before being replaced, so a later
     * cancel can restore them.
     */
    fun updateDates(
        selectedDateRangeItem: PreCreatedDateRange,
        range: Pair<Date, Date>
    ) {
        runOnUIThread {
            m_previousDateRangeItem = dateRangeItem.value
            m_previousTradesDateRange = tradesDateRange.value
            dateRangeItem.value = selectedDateRangeItem
        }
        requestTradeForDateRange(range)
    }

    /**
     * Resets the display to placeholders (NaN totals, Int.MIN_VALUE count, empty lists) and
     * replaces any pending long-lasting timer with a new 8000 ms one.
     */
    fun requestTradeForDateRange(range: Pair<Date, Date>) {
        val from = range.first
        val to = range.second

        runOnUIThread {
            readyForFiltering.value = false
            loadingState.value = LoadingState.LOADING
            tradesTotalPnl.setValue(Double.NaN)
            tradesTotalPnlPerc.value = Double.NaN
            tradesNum.value = Int.MIN_VALUE
            filteredTradesList.value = arrayListOf()
            contractClarifications.value = arrayListOf()
            // Passing false does not interrupt a timer task that has already started.
            m_longLastingFuture?.cancel(false)
            m_longLastingFuture = executorService.schedule(
                m_timerTask,
                8000L,
                TimeUnit.MILLISECONDS
            )
        }

        // The old key is shifted into "previous" before the new key is set.
        m_previousRequestedDateRange = m_lastRequestedDateRange
        // Null dates are asserted non-null here and throw.
        m_lastRequestedDateRange = generateCacheKey(from!!, to!!)
        runOnUIThread {
            tradesDateRange.value = range
        }

        val currentFullDateRange = m_tradesCache[m_lastRequestedDateRange]
        if (currentFullDateRange != null) {
            loadTrades(currentFullDateRange)
        } else {
            val fields = AggTradeDataFields.allFields()
            val service = ServiceFactory.getOrCreateService(
                "agg-trade-data"
            ) as AggTradeDataService
            // When the service returns no id, nothing is tracked for the request and it cannot be
            // cancelled later.
            service.requestTradesForDateRange(from, to, fields, m_tradeListener)?.let {
                m_sentRequests.add(it)
                m_requestTimes[it] = Calendar.getInstance().timeInMillis
                // Example: a 7-day range is 604,800,000 ms, and 604,800,000 / 1000 / 60 / 60 / 24
                // = 7.
                m_requestDateRanges[it] = (((to.time - from.time) / 1000) / 60 / 60 / 24).toInt()
            }
        }
    }

    /**
     * With a non-empty filter, only trades whose symbol is in the set are kept, and trades with a
     * null symbol are dropped. PnL and net amount are summed only when the data is complete
     * (hasMoreTrades not true). Otherwise the count and totals keep whatever they last held.
     */
    fun showTrades() {
        var pnl = 0.0
        var netAmt = 0.0
        val filteredTrades = symbolFilters.value.takeIf { !it.isNullOrEmpty() }?.let { filters ->
            allTrades.filter { data ->
                val symbol = data.symbol()
                if (symbol == null) false
                else {
                    if (symbolFilters.value?.contains(symbol) ?: true) {
                        if (hasMoreTrades.value != true) {
                            pnl += data.realizedPnlBase()
                            netAmt += data.netAmountBase()
                        }
                        true
                    } else {
                        false
                    }
                }
            }
        } ?: allTrades
        // Without a filter every trade counts in the totals.
        if (filteredTrades === allTrades && hasMoreTrades.value != true) {
            allTrades.forEach { pnl += it.realizedPnlBase(); netAmt += it.netAmountBase() }
        }

        // Clarification types come from the filtered trades only, with nulls skipped.
        val contractClarifications = filteredTrades.mapNotNull { data -> data.contractClarificationType() }

        runOnUIThread {
            // An empty range takes precedence, so NO_CONTRACTS shows even when filters are set.
            loadedState.value = when {
                allTrades.isEmpty() -> LoadedState.NO_CONTRACTS
                filteredTrades.isEmpty() -> LoadedState.NO_FILTERED_CONTRACTS
                else -> LoadedState.HAS_CONTRACTS
            }
            filteredTradesList.value = filteredTrades
            if (hasMoreTrades.value != true) {
                tradesNum.value = filteredTrades.size
                tradesTotalPnl.value = pnl
                tradesTotalPnlPerc.value = calculatePnLPerc(pnl, netAmt)
            }

            this@UnlimitedTradesSubscription.contractClarifications.value = contractClarifications
        }
    }

    /**
     * On the UI thread, copies the cached trades into allTrades, marks the data loaded and ready
     * for filtering, then redisplays.
     */
    fun loadTrades(cache: TradeListCache) {
        runOnUIThread {
            allTrades.clear()
            loadingState.value = LoadingState.LOADED

            allTrades.addAll(cache.listOfTrades)
            hasMoreTrades.value = cache.hasMore
            readyForFiltering.value = true

            showTrades()
        }
    }

    /**
     * Day precision only: ranges with the same start and end days but different times share one
     * key and one cached result.
     */
    fun generateCacheKey(from: Date, to: Date): String {
        return "${DateFormatHelper.DD_MMM_YY_FORMAT.format(from)}|${DateFormatHelper.DD_MMM_YY_FORMAT.format(to)}"
    }

    /**
     * Distinct non-null symbols of the loaded trades, in first-seen order, as a JSON array.
     */
    fun exportSymbols(): String {
        return LinkedHashSet<String>().also { set ->
            allTrades.forEach {
                val symbol = it.symbol()
                if (symbol != null) set.add(symbol)
            }
        }.let {
            GsonBuilder().disableHtmlEscaping().create().toJson(it)
        }
    }

    /**
     * When the filters were cleared to null, Gson writes the literal "null".
     */
    fun exportSymbolFilters(): String = GsonBuilder()
        .disableHtmlEscaping()
        .create()
        .toJson(symbolFilters.value)

    /**
     * Returns null, not true, when the filter set was cleared to null.
     */
    fun isFiltersEmpty() = symbolFilters.value?.isEmpty()

    /**
     * The list is mutable so that later pages can be appended to the same entry.
     */
    data class TradeListCache(
        val listOfTrades: MutableList<AggTradeData>,
        var tradesNum: Int,
        val hasMore: Boolean
    )

    /**
     * Each emptyText is resolved through L.getString once, when the enum is initialized.
     */
    enum class LoadedState(val emptyText: String) {
        HAS_CONTRACTS(""),
        NO_FILTERED_CONTRACTS(L.getString(R.string.NO_TRADES_TO_SHOW_FOR_SELECTED_FILTERS)),
        NO_CONTRACTS(L.getString(R.string.NO_TRADES_TO_SHOW_FOR_SELECTED_DATE_RANGE))
    }

    companion object {
        @JvmField
        val STARTER_DATE_RANGE = PreCreatedDateRange.TODAY

        /**
         * Measures PnL against the net amount before PnL. Example: PnL 20 and net 120 give a base
         * of 100, so the result is 20%. A base of zero or less yields NaN.
         */
        fun calculatePnLPerc(
            totalPnL: Double,
            totalNetAmount: Double
        ): Double {
            val prevNetAmount = totalNetAmount - totalPnL
            return if (prevNetAmount > 0) {
                totalPnL / prevNetAmount * 100
            } else {
                Double.NaN
            }
        }
    }
}
