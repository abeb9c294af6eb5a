/*
 * Concrete contract search screen: it inflates the query_contract layout, keeps the editor,
 * loading indicator, empty-results view and results list, and hands them to
 * BaseQueryContractActivity through its abstract getters. Typed text goes through the base class's
 * query to the subscription, whose results land in ResultsAdapter. setListViewModeUi then shows
 * the list only in type-ahead mode. It has no suggestion container or quote list fragment, and
 * quick add to watchlist does nothing. Tapping a row builds a quote from that result and leaves
 * through exitActivity.
 */
package cylerel.activity.selectcontract;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import amc.persistent.QuotePersistentItem;

import contract.ContractSelector;
import contract.TypeGroupObject;

import cylerel.app.R;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;
import cylerel.shared.util.QueryContractStarter;
import cylerel.ui.AsciiEditText;

import java.util.List;

/**
 * Contract search (standard build): the typed text asks the trading server for contracts; a tapped
 * result opens its contract details, or goes to the caller or redirect target the intent names.
 */
public class QueryContractActivity extends BaseQueryContractActivity {

    private AsciiEditText m_editor;
    private View m_loading;
    private View m_noResults;
    private RecyclerView m_results;
    private ResultsAdapter m_adapter;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.query_contract);
        m_editor = findViewById(R.id.EditTextContractSelect);
        m_loading = findViewById(R.id.type_ahead_loading);
        m_noResults = findViewById(R.id.type_ahead_no_results);
        m_results = findViewById(R.id.type_ahead_result_list);
        // The row offering restricted sec types only switches the subscription's flag on.
        m_adapter = new ResultsAdapter(this, () -> getSubscription().showRestrictedSecTypes(true));
        m_results.setAdapter(m_adapter);
        // Runs after the views and adapter exist, because the base attaches its text watcher and
        // search-key listener to editor().
        super.onCreateGuarded(savedInstanceState);
        final String text = getIntent().getStringExtra(QueryContractStarter.SEARCH_TEXT);
        // Set after the base watcher is attached, so afterTextChanged fires: non-blank text sends
        // a query at once, and whitespace-only text trims to empty and switches to RECENT_SEARCH.
        if (text != null) {
            m_editor.setText(text);
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // A null state means onTypeGroupLoaded never started the ready state; starting it here
        // marks the search ready.
        if (getSubscription().currentState() == null) {
            getSubscription().onTypeGroupLoaded();
        }
    }

    @Override
    public AsciiEditText editor() {
        return m_editor;
    }

    @Override
    public ViewGroup instrumentSuggestionContainer() {
        return null;
    }

    @Override
    public BaseQuoteListContainerFragment quoteListContainerFragment(Bundle arg) {
        return null;
    }

    @Override
    public ContractTypesAdapter typeAheadAdapter() {
        return m_adapter;
    }

    @Override
    public void setTypeAheadLoading(boolean loading) {
        m_loading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListViewModeUi(QueryContractSubscription.ListViewMode mode) {
        final boolean typeAhead = mode == QueryContractSubscription.ListViewMode.TYPE_AHEAD_SEARCH;
        m_results.setVisibility(typeAhead ? View.VISIBLE : View.GONE);
        // typeAheadLoaded fills the adapter before it switches modes, so a query returning zero
        // groups shows this empty-results view.
        m_noResults.setVisibility(typeAhead && m_adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void quickAddToWatchlist(List<QuotePersistentItem> contracts, ContractSelector.QuickAddToWatchlist qatw) {
    }

    /** A result's row: the symbol and company, then its sec types; a tap selects its contract. */
    private class ResultsAdapter extends ContractTypesAdapter {

        ResultsAdapter(Context context, OnShowRestrictedSecTypesClickListener listener) {
            super(context, listener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TypeGroupObject item = getItem(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.symbol() + "  " + item.companyName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(String.join(", ", item.secTypes()));
            holder.itemView.setOnClickListener(v -> {
                final QuotePersistentItem quote = new QuotePersistentItem(item.conidEx());
                // The first listed sec type becomes the quote's sec type; with an empty list it is
                // null.
                quote.secType(item.secTypes().isEmpty() ? null : item.secTypes().get(0));
                quote.symbol(item.symbol());
                exitActivity(new ContractSelectedParcelable(quote));
            });
        }
    }
}
