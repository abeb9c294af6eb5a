/*
 * Presents a searchable, checkable list of symbols and returns the ticked ones to the hosting
 * activity. The view model is created in onCreateGuarded, and views are looked up in
 * onCreateViewGuarded. onViewCreatedGuarded then builds the adapter, observes the view model's
 * list, wires typing to applyFilter and loads the symbols from the arguments. The observer feeds
 * each posted list into the adapter. Done serialises the selection into a result intent and
 * finishes the activity, while back only dispatches a back press with no result.
 */
package cylerel.activity.trades.symbolsearch

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cylerel.activity.base.BaseFragment
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.i18n.L
import cylerel.shared.util.ActivityRequestCodes
import org.json.JSONException

class SymbolSearchFragment : BaseFragment<BaseSubscription>() {

    private var backButton: ImageView? = null
    private var doneButton: Button? = null
    private var searchEditText: EditText? = null
    private lateinit var viewModel: SymbolSearchViewModel
    private lateinit var descriptionTextView: TextView
    private var adapter: SymbolSearchAdapter? = null
    private lateinit var recyclerView: RecyclerView
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        val application = requireActivity().application
        // The arguments bundle is given to the factory as default state, but the symbols
        // themselves reach the view model only through loadSymbols below.
        val savedStateHandle = arguments
        val factory: ViewModelProvider.Factory =
            SavedStateViewModelFactory(application, this, savedStateHandle)
        val provider = ViewModelProvider(this, factory)
        // Scoped to this fragment, so the same instance and its lists are reused while the
        // fragment is recreated.
        viewModel = provider[SymbolSearchViewModel::class.java]
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription {
        // The screen takes no live data stream, so every subscription request gets the shared null
        // subscription.
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.symbol_search_fragment, container, false)

        recyclerView = view.findViewById(R.id.symbols_recyclerview)

        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this.context,
                DividerItemDecoration.VERTICAL
            )
        )
        descriptionTextView = view.findViewById(R.id.description_textview)
        searchEditText = view.findViewById(R.id.search_edittext)
        backButton = view.findViewById(R.id.back_button_imageview)
        doneButton = view.findViewById(R.id.done_button)



        return view
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The adapter must exist before observing starts, since the observer skips updates while
        // the adapter is null.
        initRecyclerView()
        observeLiveData()
        backButton?.setOnClickListener {
            backButtonOnClick()
        }
        doneButton?.setOnClickListener {
            doneButtonOnClick()
        }
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Every keystroke refilters, and applyFilter narrows the current results when the
                // new text contains the previous text.
                viewModel.applyFilter(p0.toString())
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        val extras = arguments
        if (extras != null) {
            viewModel.loadSymbols(
                extras.getString(SymbolSearchActivity.Companion.SYMBOLS),
                extras.getString(SymbolSearchActivity.Companion.SELECTED_SYMBOLS)
            )
            // Missing extras fall back to an empty dates string and to uncapped.
            val dates = extras.getString(SymbolSearchActivity.Companion.DATES, "")
            val capped = extras.getBoolean(SymbolSearchActivity.Companion.CAPPED, false)
            // When capped, the dates are embedded in the FIRST_SOME_TRADES string with "10000" as
            // its second argument; otherwise the dates text is shown as is.
            descriptionTextView.text = if (capped) {
                L.getString(R.string.FIRST_SOME_TRADES, dates, "10000")
            } else {
                dates
            }
        }
    }


    private fun backButtonOnClick() {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun doneButtonOnClick() {
        // Without an attached activity the tap does nothing.
        val activity = activity ?: return
        // Selection is gathered from the full symbol list, so ticked symbols hidden by the current
        // search are still returned.
        val selectedSymbols = viewModel.getSelectedSymbols()
        val intent = Intent()
        intent.putExtra(SymbolSearchActivity.Companion.SYMBOLS, selectedSymbols)
        // REQUEST_SYMBOL_SEARCH_PAGE is passed as the result code, so the caller's launcher
        // callback must compare against that value rather than RESULT_OK.
        activity.setResult(ActivityRequestCodes.REQUEST_SYMBOL_SEARCH_PAGE, intent)
        activity.finish()
    }

    private fun observeLiveData() {
        // requireNotNull throws if a null list is ever posted to the LiveData.
        viewModel.getSymbolLiveData().observe(viewLifecycleOwner) { t ->
            adapter?.setItems(
                requireNotNull(
                    t
                )
            )
        }
    }

    private fun initRecyclerView() {
        adapter = SymbolSearchAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    companion object {
        fun newInstance(args: Bundle?): SymbolSearchFragment {
            val fragment = SymbolSearchFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
