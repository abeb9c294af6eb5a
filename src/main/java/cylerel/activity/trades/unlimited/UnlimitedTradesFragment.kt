/*
 * Shows a table of trades with a date range, symbol filter pills and a total P&L summary, all
 * driven by an UnlimitedTradesSubscription. onCreateViewGuarded inflates the layout, fills the
 * lateinit view fields and wires clicks so that user actions (symbol search, date pick, clearing
 * filters, retry) go into the subscription. onViewCreatedGuarded then builds both adapters and
 * calls setObservers, whose LiveData observers copy the subscription's state back into view
 * visibility and text. The order matters: the observers read the lateinit fields and adapters, so
 * they must be set first, and onDestroyViewGuarded drops the adapters and clarification logic when
 * the view goes away.
 */
package cylerel.activity.trades.unlimited

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import control.AllowedFeatures

import crypto.ContractClarificationOrigin

import cylerel.activity.navmenu.accountmenu.AccountMenuSubActivity
import cylerel.activity.trades.BaseTradesFragment
import cylerel.activity.trades.TradeDetailsActivity
import cylerel.activity.trades.dateselect.DateSelectBottomSheetDialogFragment
import cylerel.activity.trades.symbolsearch.SymbolSearchActivity
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.crypto.ContractClarificationUILogic
import cylerel.shared.i18n.L
import cylerel.shared.ui.component.LinkTextView
import cylerel.shared.ui.table.BaseFixedColumnTableRowAdapter
import cylerel.shared.ui.table.BaseLayoutManager
import cylerel.shared.ui.table.DividerItemDecoration
import cylerel.shared.ui.table.FixedColumnTableLayoutManager
import cylerel.shared.ui.table.OneWayScrollPaceableRecyclerView
import cylerel.shared.ui.tooltip.TooltipFactory
import cylerel.shared.ui.tooltip.TooltipType
import cylerel.shared.util.ActivityRequestCodes
import cylerel.shared.util.BaseUIUtil

import java.text.DateFormat
import java.util.Date
import java.util.function.BiConsumer

import utils.NumberUtils
import utils.SharedUtils

class UnlimitedTradesFragment : BaseTradesFragment<UnlimitedTradesSubscription>(), ISymbolFilterHandler {

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. The check is on REQUEST_SYMBOL_SEARCH_PAGE, not RESULT_OK, so
     * the search screen must return that code; the filters string may be null and goes to the
     * subscription as it is.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == ActivityRequestCodes.REQUEST_SYMBOL_SEARCH_PAGE) {
            val filters = result.data?.extras?.getString("SYMBOL_SEARCH_FILTERS")
            subscription?.setFilters(filters)
        }
    }

    /**
     * Set only between onViewCreatedGuarded and onDestroyViewGuarded; callers must expect null
     * outside that span.
     */
    var m_tradesAdapter: UnlimitedTradesFragmentAdapter? = null
    /**
     * Every lateinit view field is assigned in onCreateViewGuarded; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var m_emptyState: View
    private var m_tradesRecyclerView: OneWayScrollPaceableRecyclerView? = null
    private var m_filtersRecyclerView: RecyclerView? = null
    var m_filtersAdapter: FilterPillsAdapter? = null
    private lateinit var m_interval: TextView
    private lateinit var m_numOfTradesTextView: TextView
    private lateinit var m_pnl: TextView
    private lateinit var m_pnlPerc: TextView
    private lateinit var m_filtersLayout: LinearLayout
    private lateinit var m_pnlInfo: View
    private lateinit var m_pnlUnavailable: TextView
    private lateinit var m_pnlUnavailableInfo: View
    private lateinit var m_searchIcon: ImageView
    private lateinit var m_filterPill: View
    private lateinit var m_clearFiltersButton: TextView
    private lateinit var m_dateRangeTitle: TextView
    private lateinit var m_dateRangePill: View
    private lateinit var m_emptyText: TextView
    private lateinit var m_activityStatementsButton: Button
    private lateinit var m_clearFiltersButton2: Button
    private lateinit var m_retryButton: Button
    private lateinit var m_progressBar: View
    private lateinit var m_error: View
    private lateinit var m_hasMoreText: TextView
    /**
     * Bound to the current view and released in onDestroyViewGuarded.
     */
    private var m_contractClarificationLogic: ContractClarificationUILogic? = null

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.unlimited_trades_fragment, container, false)
        m_searchIcon = view.findViewById(R.id.search_icon)
        // Stays disabled until the readyForFiltering observer enables it, so the search cannot
        // open before the subscription has data.
        m_searchIcon.isEnabled = false

        // Passes the current symbols, symbol filters, the displayed interval text and the has-more
        // flag, which is false when unknown. When the fragment is detached, activity is null and
        // the click does nothing.
        m_searchIcon.setOnClickListener {
            activity?.let {
                SymbolSearchActivity.startActivityForResult(
                    it,
                    resultLauncher,
                    subscription?.exportSymbols(),
                    subscription?.exportSymbolFilters(),
                    m_interval.text.toString(),
                    subscription?.hasMoreTrades?.value ?: false
                )
            }
        }

        m_filterPill = view.findViewById(R.id.filter_pill)
        // Enabled together with the search icon by the readyForFiltering observer.
        m_filterPill.isEnabled = false

        m_clearFiltersButton = view.findViewById(R.id.clear_button_textview)
        // Until onViewCreatedGuarded runs, and after the view is destroyed, the adapter is null
        // and this click is ignored.
        m_clearFiltersButton.setOnClickListener {
            m_filtersAdapter?.clearAll()
        }

        // m_listItemClick is declared further down but is a property initialized at construction,
        // so it is set by the time the view is created. Turning off the item animator makes rows
        // refreshed by setRows redraw without change animations.
        m_tradesRecyclerView = view.requireViewById<OneWayScrollPaceableRecyclerView>(R.id.trades_list).apply {
            layoutManager = FixedColumnTableLayoutManager(context, L.getDimensionPixels(R.dimen.max_scroll))
            itemAnimator = null
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(context))
            setOnRowClickListener(m_listItemClick)
            allowHorizontalScroll(false)
        }

        m_filtersRecyclerView = view.requireViewById<RecyclerView>(R.id.filters_recyclerview).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        // Visible from the start so the screen shows loading until the first loadingState value
        // arrives.
        m_progressBar = view.requireViewById<View>(R.id.progress_bar).apply {
            visibility = View.VISIBLE
        }
        m_error = view.requireViewById<View>(R.id.error)

        m_interval = view.requireViewById(R.id.interval)
        m_numOfTradesTextView = view.requireViewById(R.id.num_of_trades)
        m_pnl = view.requireViewById(R.id.pnl)
        // Shows the P&L tooltip anchored to this icon, above and toward the end side, inside the
        // activity's content view.
        m_pnlInfo = view.requireViewById<View>(R.id.pnl_info).apply {
            setOnClickListener {
                TooltipFactory.instance().getTooltipByType(
                    context,
                    TooltipType.PNL_INFO,
                    android.view.Gravity.TOP or android.view.Gravity.END
                )
                    ?.show(getBaseActivity()?.contentView() as ViewGroup, m_pnlInfo)
            }
        }
        m_pnlPerc = view.requireViewById(R.id.pnl_perc)
        m_filtersLayout = view.requireViewById(R.id.filters_linearlayout)

        // With statements and tax allowed, the message is HTML with a link that opens the
        // statements screen; otherwise a plain string without the link is used.
        m_hasMoreText = view.requireViewById<LinkTextView>(R.id.has_more).apply {
            if (AllowedFeatures.allowStatementsAndTax()) {
                setText(
                    Html.fromHtml(
                        L.getString(R.string.MORE_THAN_10000_TRADES),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )
                stripUnderLines()
                linkClickCallback({
                    startActivity(
                        AccountMenuSubActivity.createIntent(
                            context, AccountMenuSubActivity.SubScreenType.StatementsAndTax
                        )
                    )
                }, true)
            } else {
                setText(R.string.MORE_THAN_10000_TRADES_NO_LINK)
            }
        }

        m_pnlUnavailable = view.requireViewById(R.id.pnl_unavailable)
        // Shown only when hasMoreTrades is true, next to m_pnlUnavailable, in place of the P&L
        // figures.
        m_pnlUnavailableInfo = view.requireViewById<View>(R.id.pnl_unavailable_info).apply {
            setOnClickListener {
                TooltipFactory.instance().getTooltipByType(
                    context,
                    TooltipType.PNL_UNAVAILABLE_INFO,
                    android.view.Gravity.TOP or android.view.Gravity.END
                )
                    ?.show(getBaseActivity()?.contentView() as ViewGroup, m_pnlUnavailableInfo)
            }
        }

        m_dateRangeTitle = view.requireViewById(R.id.date_range_picker_textview)
        // The dialog opens on the current range item and dates from the subscription and reports
        // the user's choice back through dateSelected.
        m_dateRangePill = view.requireViewById<View>(R.id.date_range_picker_pill).apply {
            setOnClickListener {
                DateSelectBottomSheetDialogFragment.showDialog(
                    childFragmentManager,
                    subscription?.dateRangeItem?.value,
                    subscription?.tradesDateRange?.value,
                    this@UnlimitedTradesFragment::dateSelected
                )
            }
        }

        m_emptyState = view.requireViewById(R.id.empty_state)
        m_emptyText = view.requireViewById(R.id.empty_text)

        // Shown only in the ERROR loading state.
        m_retryButton = view.requireViewById<Button>(R.id.retry_button).apply {
            setOnClickListener {
                subscription?.resubscribe()
            }
        }

        // Shown only for LOADED with NO_CONTRACTS, and only when statements and tax are allowed.
        m_activityStatementsButton = view.requireViewById(R.id.activity_statements_button)
        m_activityStatementsButton.setOnClickListener {
            startActivity(
                AccountMenuSubActivity.createIntent(
                    m_activityStatementsButton.context,
                    AccountMenuSubActivity.SubScreenType.StatementsAndTax
                )
            )
        }

        // Shown in the NO_FILTERED_CONTRACTS empty state and does the same as the header clear
        // button.
        m_clearFiltersButton2 = view.requireViewById<Button>(R.id.clear_filters_btn).apply {
            setOnClickListener {
                m_filtersAdapter?.clearAll()
            }
        }

        m_contractClarificationLogic = ContractClarificationUILogic(view, R.id.cd_contract_clarification_container)

        return view
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        // Fails fast if onCreateViewGuarded did not set the list, since nothing below can work
        // without it.
        val recycler = m_tradesRecyclerView ?: throw IllegalStateException("RecyclerView is null")
        // The column layout is fetched by the table and row keys and handed to the adapter along
        // with the row, placeholder-row and header layouts.
        val layout = BaseLayoutManager
            .instance()
            .getLayout("UNLIMITED_TRADES", "UNLIMITED_TRADES_ROW")
        m_tradesAdapter = UnlimitedTradesFragmentAdapter(
            this,
            R.layout.unlimited_trades_row,
            R.layout.predefined_quote_row_fake,
            R.layout.table_header_row,
            layout
        ).apply {
            recycler.adapter = this
            setRecyclerView(recycler)
        }

        val filtersRecyclerView =
            m_filtersRecyclerView ?: throw IllegalStateException("RecyclerView is null")
        m_filtersAdapter = FilterPillsAdapter(this).also {
            filtersRecyclerView.adapter = it
        }

        // Called last, so the adapters already exist when each LiveData delivers its current value
        // on registration.
        setObservers()
    }

    /**
     * Adapters are detached from the lists before the references are cleared, so the lists keep no
     * link to them, and super runs last.
     */
    override fun onDestroyViewGuarded() {
        m_tradesRecyclerView?.adapter = null
        m_filtersRecyclerView?.adapter = null
        m_tradesAdapter = null
        m_filtersAdapter = null
        m_contractClarificationLogic?.cleanUp()
        m_contractClarificationLogic = null
        super.onDestroyViewGuarded()
    }

    /**
     * Looks the row up by index in the adapter's rows. Only TRADE rows open details, with the
     * trade sent as a JSON string under "cylerel.trade.unlimited.json"; clicks on any other row
     * type do nothing.
     */
    val m_listItemClick =
        BaseFixedColumnTableRowAdapter.RowClickListener { idx, baseFixedColumnTableRowAdapter ->
            val row =
                (baseFixedColumnTableRowAdapter as UnlimitedTradesFragmentAdapter).rows()[idx] as UnlimitedTradesRow
            if (row.type() == UnlimitedTradesRow.Type.TRADE) {
                val contract = row as UnlimitedTradesRow.UnlimitedTradesTradeRow

                startActivity(
                    Intent(activity, TradeDetailsActivity::class.java).apply {
                        putExtra(
                            "cylerel.trade.unlimited.json",
                            contract.m_trade.jsonObject().toString()
                        )
                    }
                )
            }
        }

    /**
     * Removing one pill removes that symbol's filter in the subscription.
     */
    override fun removeSymbol(symbol: String) {
        subscription?.removeSymbolFilter(symbol)
    }

    override fun resetSymbols() {
        subscription?.clearAllSymbolFilter()
    }

    override fun filterChanged() {
    }

    override fun resetFilter() {
    }

    override fun onEnterParameterizedQueryContractSearch() {
        // no op
    }

    override fun onExitFromParameterizedQueryContractSearch() {
        // no op
    }

    /**
     * extraData is ignored; the subscription is built from the key alone.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): UnlimitedTradesSubscription {
        return UnlimitedTradesSubscription(key)
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so it stops with the view and is registered
     * again when the view is recreated.
     */
    private fun setObservers() {
        getOrCreateSubscription().apply {
            loadingState.observe(viewLifecycleOwner) {
                // For example, LOADING shows only the progress bar, ERROR shows the error and
                // retry, and LOADED with HAS_CONTRACTS shows the list. The loadedState observer
                // sets the list visibility too, so both observers require LOADED and HAS_CONTRACTS
                // to show it.
                m_progressBar.visibility =
                    if (it == UnlimitedTradesSubscription.LoadingState.LOADING || it == UnlimitedTradesSubscription.LoadingState.LOADING_LONG_LASTING) View.VISIBLE else View.GONE
                m_error.visibility =
                    if (it == UnlimitedTradesSubscription.LoadingState.ERROR) View.VISIBLE else View.GONE
                m_retryButton.visibility =
                    if (it == UnlimitedTradesSubscription.LoadingState.ERROR) View.VISIBLE else View.GONE
                m_tradesRecyclerView?.visibility =
                    if (it == UnlimitedTradesSubscription.LoadingState.LOADED && subscription?.loadedState?.value == UnlimitedTradesSubscription.LoadedState.HAS_CONTRACTS) View.VISIBLE else View.GONE

                // Offers a Cancel action that makes the subscription cancel its requests and go
                // back to the previous state.
                if (it == UnlimitedTradesSubscription.LoadingState.LOADING_LONG_LASTING) {
                    getBaseActivity()?.showSnackBar(
                        L.getString(R.string.TRADES_LONG_LASTING_LOADING),
                        null,
                        Pair.create(L.getString(R.string.CANCEL), BiConsumer<Snackbar, View> { _, _ ->
                            subscription?.cancelRequestsAndRevertToPrevious()
                        }),
                        {
                            // The state is lowered to LOADING only if it is still
                            // LOADING_LONG_LASTING, so a result that already arrived (LOADED or
                            // ERROR) is not overwritten. Setting it runs this observer again with
                            // LOADING, which keeps the progress bar without showing the snack bar
                            // a second time.
                            subscription?.let { sub ->
                                if (sub.loadingState.value == UnlimitedTradesSubscription.LoadingState.LOADING_LONG_LASTING) {
                                    sub.loadingState.value =
                                        UnlimitedTradesSubscription.LoadingState.LOADING
                                }
                            }
                        },
                        5000
                    )
                }

                // Hides the previous empty message and its buttons while a new load runs, so they
                // do not flash before the result.
                if (it == UnlimitedTradesSubscription.LoadingState.LOADING || it == UnlimitedTradesSubscription.LoadingState.LOADING_LONG_LASTING) {
                    m_emptyState.visibility = View.GONE
                    m_activityStatementsButton.visibility = View.GONE
                    m_clearFiltersButton2.visibility = View.GONE
                }
            }
            filteredTradesList.observe(viewLifecycleOwner) {
                m_tradesAdapter?.setRows(it, subscription?.pnlBaseCurrency)
            }
            // Applied only once loading is LOADED; in other states the empty-state widgets stay
            // hidden. For example, NO_FILTERED_CONTRACTS shows the empty state with its text and
            // the clear-filters button, and hides the list.
            loadedState.observe(viewLifecycleOwner) {
                if (loadingState.value == UnlimitedTradesSubscription.LoadingState.LOADED) {
                    m_emptyState.visibility =
                        if (it != UnlimitedTradesSubscription.LoadedState.HAS_CONTRACTS) View.VISIBLE else View.GONE
                    m_activityStatementsButton.visibility =
                        if (it == UnlimitedTradesSubscription.LoadedState.NO_CONTRACTS && AllowedFeatures.allowStatementsAndTax()) View.VISIBLE else View.GONE
                    m_clearFiltersButton2.visibility =
                        if (it == UnlimitedTradesSubscription.LoadedState.NO_FILTERED_CONTRACTS) View.VISIBLE else View.GONE
                    m_tradesRecyclerView?.visibility =
                        if (it == UnlimitedTradesSubscription.LoadedState.HAS_CONTRACTS) View.VISIBLE else View.GONE

                    m_emptyText.text = it.emptyText
                } else {
                    m_emptyState.visibility = View.GONE
                    m_activityStatementsButton.visibility = View.GONE
                    m_clearFiltersButton2.visibility = View.GONE
                }
            }
            hasMoreTrades.observe(viewLifecycleOwner) {
                // The P&L is shown only when every trade was loaded and there is at least one:
                // hasMore false with 3 trades shows it, while hasMore true hides it and shows the
                // "unavailable" label and the more-trades message instead.
                val showPnl = !it && (tradesNum.value ?: 0) > 0
                m_pnlPerc.visibility = if (showPnl) View.VISIBLE else View.GONE
                m_pnl.visibility = if (showPnl) View.VISIBLE else View.GONE
                m_pnlInfo.visibility = if (showPnl) View.VISIBLE else View.GONE
                // Here the count follows showPnl, while the tradesNum observer shows it for any
                // value above -1, so whichever of the two runs last sets the count's visibility.
                m_numOfTradesTextView.visibility =
                    if (showPnl) View.VISIBLE else View.GONE

                m_hasMoreText.visibility = if (it) View.VISIBLE else View.GONE
                m_pnlUnavailable.visibility = if (it) View.VISIBLE else View.GONE
                m_pnlUnavailableInfo.visibility = if (it) View.VISIBLE else View.GONE
            }
            tradesNum.observe(viewLifecycleOwner) {
                // The text is set even when the value is null; only the visibility depends on it.
                m_numOfTradesTextView.text = L.getString(R.string.NUM_OF_TRADES, it)
                m_numOfTradesTextView.visibility =
                    if (it != null && it > -1) View.VISIBLE else View.GONE

                // Repeats the showPnl rule from the hasMoreTrades observer, because either value
                // can change first.
                val showPnl = !(hasMoreTrades.value ?: false) && it != null && it > 0
                m_pnlPerc.visibility = if (showPnl) View.VISIBLE else View.GONE
                m_pnl.visibility = if (showPnl) View.VISIBLE else View.GONE
                m_pnlInfo.visibility = if (showPnl) View.VISIBLE else View.GONE
            }
            dateRangeItem.observe(viewLifecycleOwner) {
                m_dateRangeTitle.text = it.title
            }
            tradesDateRange.observe(viewLifecycleOwner) {
                // Kotlin's == calls Date.equals, which compares milliseconds, so a single-day
                // range shows one date and any other range shows "start - end" in the default
                // locale format.
                m_interval.text = if (it.first == it.second) {
                    DateFormat.getDateInstance().format(it.first)
                } else {
                    DateFormat.getDateInstance().format(it.first) + " - " + DateFormat.getDateInstance().format(it.second)
                }
            }
            tradesTotalPnl.observe(viewLifecycleOwner) {
                // The number is rounded to 2 decimals, and the text colour comes from that string;
                // for NaN the colour is still set but the text is empty.
                val pnl = NumberUtils.toString(it, 2)
                m_pnl.setTextColor(BaseUIUtil.getMarketTextColor(pnl, m_pnl.context))
                m_pnl.text =
                    if (it.isNaN()) "" else SharedUtils.getFormattedCurrencySymbolAndAmount(
                        subscription?.pnlBaseCurrency, pnl, true
                    )
            }
            tradesTotalPnlPerc.observe(viewLifecycleOwner) {
                val pnl = NumberUtils.toString(it, 2)
                m_pnlPerc.setTextColor(BaseUIUtil.getMarketTextColor(pnl, m_pnlPerc.context))
                // Uses no currency symbol and appends "%".
                m_pnlPerc.text = if (it.isNaN()) "" else SharedUtils.getFormattedCurrencySymbolAndAmount(
                    null, pnl, true
                ).toString() + "%"
            }
            // Items are pushed only while the subscription reports filters, so a hidden pill list
            // keeps its old items until filters come back.
            symbolFilters.observe(viewLifecycleOwner) {
                if (subscription?.isFiltersEmpty() == false) {
                    m_filtersLayout.visibility = View.VISIBLE
                    m_filtersAdapter?.setItems(it.toList())
                } else {
                    m_filtersLayout.visibility = View.GONE
                }
            }
            // The search icon and the filter pill are enabled and disabled together.
            readyForFiltering.observe(viewLifecycleOwner) {
                m_searchIcon.isEnabled = it
                m_filterPill.isEnabled = it
            }
            // Earlier clarification UI is cleared before the new list is requested, so results do
            // not pile up.
            contractClarifications.observe(viewLifecycleOwner) {
                m_contractClarificationLogic?.apply {
                    hideAndCleanupUI()

                    requestClarifications(it, ContractClarificationOrigin.CONTRACT)
                }
            }
        }
    }

    /**
     * Given to the date dialog as a method reference; it forwards the chosen range and dates to
     * the subscription and does nothing when there is none.
     */
    private fun dateSelected(range: DateSelectBottomSheetDialogFragment.PreCreatedDateRange, dates: Pair<Date, Date>) {
        subscription?.updateDates(range, dates)
    }
}
