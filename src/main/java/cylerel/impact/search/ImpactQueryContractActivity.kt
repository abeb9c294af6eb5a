/*
 * Runs a contract search screen that switches between a suggestions panel and a type-ahead result
 * list, and returns or redirects the chosen contract. Intent extras decide whether tabs appear,
 * whether the industry filter is passed to the quote list fragment, and whether queries use a
 * wildcard exchange. Views are bound in onCreateGuarded before the base setup runs. The list-mode
 * and loading methods then set the visibility of the list, the spinner, the no-results view and
 * the suggestions container. Two listeners are paired with lifecycle calls: the logo callback from
 * onCreateGuarded to onDestroy, and the watchlist broadcast receiver from onStart to onStop.
 */
package cylerel.impact.search

import amc.persistent.QuotePersistentItem

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import contract.ContractMessage
import contract.ContractSelector
import contract.SecType
import contract.TypeGroupObject

import control.Control

import cylerel.activity.selectcontract.BaseQueryContractActivity
import cylerel.activity.selectcontract.BaseQuoteListContainerFragment
import cylerel.activity.selectcontract.ContractTypesAdapter
import cylerel.activity.selectcontract.QueryContractSubscription
import cylerel.activity.selectcontract.QueryContractSubscription.ListViewMode
import cylerel.activity.selectcontract.QueryContractSubscription.ListViewMode.RECENT_SEARCH
import cylerel.activity.selectcontract.QueryContractSubscription.ListViewMode.TYPE_AHEAD_SEARCH
import cylerel.app.R
import cylerel.impact.quotes.ImpactQuotesPredefinedFragment
import cylerel.impact.quotes.ImpactQuotesUtils
import cylerel.impact.search.scanner.ImpactQuoteListContainerFragment
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.IOptionsUserCapabilitiesHelper
import cylerel.shared.logos.CompanyLogoLoader
import cylerel.shared.selectcontract.RedirectTarget
import cylerel.shared.ui.table.DividerItemDecoration
import cylerel.shared.util.BaseUIUtil
import cylerel.ui.AsciiEditText

import java.util.ArrayList

import remotefileloader.BaseRemoteFileDownloader

/**
 * Search activity whose behaviour is read from its launching intent on every access rather than
 * cached.
 */
class ImpactQueryContractActivity :
    BaseQueryContractActivity(), ImpactQuotesPredefinedFragment.IQueryContractActivity {

    lateinit var m_editor: AsciiEditText
    lateinit var m_instrumentSuggestionsContainer: View
    lateinit var m_typeAheadLoading: View
    lateinit var m_typeAheadNoResults: View
    lateinit var m_typeAheadRecyclerView: RecyclerView
    lateinit var m_typeAheadAdapter: ImpactTypeAheadResultAdapter

    /**
     * Passed to ImpactQuoteListContainerFragment. It is true only with no required derivative,
     * with swap search or a redirect, and without the fund family extra; for example, swap search
     * on with neither other extra gives true.
     */
    private val m_allowIndustryFilter: Boolean
        get() = !m_hasRequiredDerivative && (m_swapContractSearch || hasRedirect()) &&
            !intent.hasExtra("cylerel.form.selectcontract.fund_family_conidex")

    private val m_swapContractSearch: Boolean
        get() = intent.getBooleanExtra("cylerel.form.selectcontract.swap_contract_search", false)

    /**
     * The opposite of the filter case. A required derivative always shows tabs; otherwise tabs
     * need both swap search and redirect off, so swap search alone gives false.
     */
    override fun allowTabs() = m_hasRequiredDerivative || (!m_swapContractSearch && !hasRedirect())

    override fun query(
            text: String,
            by: ContractMessage.SearchBy?,
            symbol: String?,
            type: ContractMessage.SearchType?,
            exchange: String?,
            currency: String?
    ) {
        // send wildcard in case of swap contract search
        val theExchange = if (m_swapContractSearch) "*" else exchange
        super.query(text, by, symbol, type, theExchange, currency)
    }

    override fun requiredDerivativeSecType(): SecType {
        // Uses the same extra that m_hasRequiredDerivative tests; requiredDerivativeString returns
        // it raw, null when absent.
        return SecType.get(intent.getStringExtra("cylerel.selectcontract.required_derivative_sec_type"))
    }

    override fun requiredDerivativeString(): String? {
        return intent.getStringExtra("cylerel.selectcontract.required_derivative_sec_type")
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // These lateinit fields are assigned before super.onCreateGuarded, so any override the
        // base calls during setup, such as editor(), finds them set instead of throwing
        // UninitializedPropertyAccessException.
        setContentView(R.layout.impact_search)

        m_typeAheadRecyclerView = findViewById(R.id.type_ahead_result_list)
        m_typeAheadLoading = findViewById(R.id.type_ahead_loading)
        m_instrumentSuggestionsContainer = findViewById(R.id.instrumentSuggestionsContainer)
        m_editor = findViewById(R.id.EditTextContractSelect)
        // Shows a long toast each time the editor reports an invalid character.
        m_editor.setInvalidCharacterListener(object : AsciiEditText.OnInvalidCharacterListener {
            override fun onInvalidCharacter(invalidChar: Char) {
                Toast.makeText(
                    this@ImpactQueryContractActivity,
                    L.getString(R.string.INVALID_CHARACTER_WARNING),
                    Toast.LENGTH_LONG
                ).show()
            }
        })

        // The end icon clears the query and hides the keyboard.
        findViewById<TextInputLayout>(R.id.search_symbols).setEndIconOnClickListener { _: View? ->
            m_editor.setText("")
            BaseUIUtil.hideVK(this@ImpactQueryContractActivity, m_editor.windowToken)
        }
        // Losing focus also hides the keyboard.
        m_editor.onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (!hasFocus) BaseUIUtil.hideVK(this@ImpactQueryContractActivity, m_editor.windowToken)
        }
        m_typeAheadNoResults = findViewById(R.id.type_ahead_no_results)

        super.onCreateGuarded(savedInstanceState)

        // Clicking the restricted-types row asks the subscription to show restricted security
        // types.
        val callback = ContractTypesAdapter.OnShowRestrictedSecTypesClickListener { subscription.showRestrictedSecTypes(true) }
        m_typeAheadAdapter = ImpactTypeAheadResultAdapter(this, callback)
        m_typeAheadRecyclerView.adapter = m_typeAheadAdapter
        m_typeAheadRecyclerView.addItemDecoration(DividerItemDecoration(this))

        // Starts on the recent-search panel; the type-ahead list is shown only after the mode
        // changes.
        setListViewMode(QueryContractSubscription.ListViewMode.RECENT_SEARCH)

        // Unregistered in onDestroy, so the callback is only active between create and destroy.
        CompanyLogoLoader.instance().registerCallback(m_companyLogoCallback)

        m_editor.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        val lbm = LocalBroadcastManager.getInstance(this)
        // Registered here and unregistered in onStop, so watchlist results only arrive while the
        // activity is started.
        m_broadcastReceiver.registerReceiver(lbm)
    }

    override fun onStop() {
        val lbm = LocalBroadcastManager.getInstance(this)
        m_broadcastReceiver.unregisterReceiver(lbm)
        super.onStop()
    }

    override fun onDestroy() {
        CompanyLogoLoader.instance().unregisterCallback(m_companyLogoCallback)
        super.onDestroy()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // The subscription has no state yet, for example on the first resume.
        if (subscription.currentState() == null) {
            // No state yet: load the type groups
            subscription.onTypeGroupLoaded()
        }
    }

    /**
     * Refreshes the type-ahead list when a company logo has been loaded
     */
    private val m_companyLogoCallback =
        BaseRemoteFileDownloader.IRemoteFileDownloadCallback { _, _ -> onCompanyLogoUpdate() }
    /**
     * Redraws rows only in type-ahead mode, because the list is hidden in the other mode.
     */
    fun onCompanyLogoUpdate() {
        if (listViewMode() == TYPE_AHEAD_SEARCH) typeAheadAdapter().notifyDataSetChanged()
    }

    override fun createSubscription(): QueryContractSubscription {
        val subscription = super.createSubscription()
        // Turns off inline search mode on the subscription the base creates.
        subscription.inlineSearchMode(false)
        return subscription
    }

    /**
     * Only options targets are handled here, as decided by RedirectTarget.isOptions.
     */
    override fun handleRedirect(target: RedirectTarget?) = RedirectTarget.isOptions(target)

    override fun redirect(intent: Intent, etfRequest: ContractSelectedParcelable?, target: RedirectTarget?) {
        // For a target that is not options, nothing happens. In the options path the subscription
        // must implement IOptionsUserCapabilitiesHelper, otherwise the cast throws.
        if (handleRedirect(target)) {
            // finish only when option exercise is allowed, otherwise request option permissions
            if (Control.instance().allowedFeatures().disableOptionExercise()) {
                (subscription as IOptionsUserCapabilitiesHelper).requestOptionsPermissionsWithAccountSelectionIfNeeded()
            } else {
                finishExit(intent, target, returnOnExit)
            }
        }
    }

    override fun toggleVisibilities(editable: Editable?) {}

    override fun editor(): AsciiEditText = m_editor

    override fun instrumentSuggestionContainer(): ViewGroup? {
        // Throws ClassCastException if the bound view is not a ViewGroup.
        return m_instrumentSuggestionsContainer as ViewGroup
    }

    override fun quoteListContainerFragment(
            arg: Bundle?
    ): BaseQuoteListContainerFragment {
        // A null argument bundle is replaced by an empty one before the fragment arguments are
        // built.
        val bundle = arg ?: Bundle()
        val containerFragment = ImpactQuoteListContainerFragment()
        val fragmentArguments = ImpactQuoteListContainerFragment.createArguments(bundle, m_allowIndustryFilter)
        containerFragment.arguments = fragmentArguments
        return containerFragment
    }

    /**
     * Finishing a load only hides the spinner. The list and no-results views keep their state
     * until typeAheadLoaded or typeAheadFailed sets them.
     */
    override fun setTypeAheadLoading(loading: Boolean) {
        m_typeAheadLoading.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            m_typeAheadRecyclerView.visibility = View.VISIBLE
            m_typeAheadNoResults.visibility = View.GONE
        }
    }

    /**
     * Each branch changes views only when the requested mode differs from listViewMode().
     */
    override fun setListViewModeUi(mode: ListViewMode) {
        //TODO need support more mode. Now it supports only TYPE_AHEAD_SEARCH & RECENT_SEARCH
        when (mode) {
            RECENT_SEARCH -> {
                if (listViewMode() != mode) {
                    // Clears the spinner and the type-ahead views so that only the suggestions
                    // container remains visible.
                    setTypeAheadLoading(false)
                    m_typeAheadRecyclerView.visibility = View.GONE
                    m_typeAheadNoResults.visibility = View.GONE
                    m_instrumentSuggestionsContainer.visibility = View.VISIBLE
                }
            }
            TYPE_AHEAD_SEARCH -> {
                if (listViewMode() != mode) {
                    // An empty adapter with no load in progress shows no-results. An empty adapter
                    // while the spinner is visible still shows the list, so the spinner sits over
                    // an empty list.
                    if (m_typeAheadAdapter.isEmpty && m_typeAheadLoading.visibility == View.GONE) {
                        m_typeAheadRecyclerView.visibility = View.GONE
                        m_typeAheadNoResults.visibility = View.VISIBLE
                    } else {
                        m_typeAheadRecyclerView.visibility = View.VISIBLE
                        m_typeAheadNoResults.visibility = View.GONE
                    }
                    m_instrumentSuggestionsContainer.visibility = View.GONE
                }
            }
            else -> logger().warning("Unsupported ListViewMode arrived. $mode")
        }
    }

    override fun typeAheadLoaded(result: ArrayList<TypeGroupObject>?) {
        if (result == null) {
            // A null result scrolls back to the top before the base processes it. The list must
            // already have a layout manager, or the !! throws.
            m_typeAheadRecyclerView.layoutManager!!.scrollToPosition(0)
        }
        super.typeAheadLoaded(result)
        // An empty result leaves the visibility as it is. A non-empty one shows the list and
        // announces the row count for accessibility.
        if (!m_typeAheadAdapter.isEmpty) {
            m_typeAheadRecyclerView.visibility = View.VISIBLE
            m_typeAheadNoResults.visibility = View.GONE
            editor().announceForAccessibility(
                L.getString(
                    R.string.X_RESULTS_FOUND,
                    typeAheadAdapter().itemCount
                )
            )
        }
    }
    override fun typeAheadAdapter(): ImpactTypeAheadResultAdapter = m_typeAheadAdapter
    fun typeAheadFailed() {
        // Posts to the UI thread, so it can be called from a background thread; it shows
        // no-results and announces that nothing was found.
        runOnUiThread {
            m_typeAheadRecyclerView.visibility = View.GONE
            m_typeAheadNoResults.visibility = View.VISIBLE
            editor().announceForAccessibility(
                L.getString(R.string.IMPACT_NO_RESULTS_FOUND)
            )
        }
    }

    override fun allowShowNavMenu() = false
    override fun makeSnackbar(text: String?) {
        val view = contentView()
        // The text must not be null, or the !! throws.
        Snackbar.make(view, text!!, BaseTransientBottomBar.LENGTH_SHORT).show()
    }

    override fun quickAddToWatchlist(
        contracts: List<QuotePersistentItem>,
        qatw: ContractSelector.QuickAddToWatchlist
    ) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // The outcome is sent through the same LocalBroadcastManager that m_broadcastReceiver
        // registers with.
        ImpactQuotesUtils.addToWatchlist(contracts, qatw, localBroadcastManager)
    }

    override fun exitActivity(contractSelectedParcelable: ContractSelectedParcelable) {
        // Forwards with null as the second argument.
        exitActivity(contractSelectedParcelable, null)
    }

    /**
     * Shows add-to-watchlist results as snackbars through this activity. When the watchlist
     * changes, it redraws the type-ahead rows, which happens only in type-ahead mode.
     */
    private val m_broadcastReceiver: ImpactQuotesUtils.AddToWatchlistResultBroadcastReceiver =
        object : ImpactQuotesUtils.SimpleAddToWatchlistResultBroadcastReceiver() {
            override fun makeSnackbar(text: String) {
                this@ImpactQueryContractActivity.makeSnackbar(text)
            }

            override fun onWatchlistChanged(message: String) {
                super.onWatchlistChanged(message)
                // refresh the type-ahead list
                if (listViewMode() == TYPE_AHEAD_SEARCH) {
                    m_typeAheadAdapter.notifyDataSetChanged()
                }
            }
        }


    /**
     * Any value under this key counts, even one that SecType.get cannot map.
     */
    private val m_hasRequiredDerivative: Boolean
        get() = intent.hasExtra("cylerel.selectcontract.required_derivative_sec_type")

    override fun loggerName(): String = "ImpactQueryContractActivity"

    /**
     * Screen flags: no feedback button, wide-screen and theming support, and its own title layout.
     */
    override fun showFeedbackButton(): Boolean = false

    override fun supportsWideScreen(): Boolean = true

    override fun supportsTheming(): Boolean = true

    override fun customTitleLayoutId(): Int = R.layout.window_title_impact_search

    override fun executeSearch() {
        // Intentionally empty
    }


}
