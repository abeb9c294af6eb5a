package cylerel.impact.search;

import amc.persistent.QuotePersistentItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import contract.ContractSelector;
import contract.TypeGroupObject;

import cylerel.activity.selectcontract.ContractTypesAdapter;
import cylerel.app.R;
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

import java.util.Collections;

/**
 * The type-ahead results of the Impact contract search: one row per type group, with the symbol
 * and the company name. A tap on the row selects its contract; its add button quick-adds it to
 * the watchlist.
 */
public class ImpactTypeAheadResultAdapter extends ContractTypesAdapter {
    private final ImpactQueryContractActivity m_activity;

    public ImpactTypeAheadResultAdapter(ImpactQueryContractActivity activity, OnShowRestrictedSecTypesClickListener showRestrictedSecTypesListener) {
        super(activity, showRestrictedSecTypesListener);
        m_activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.impact_type_ahead_row, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TypeGroupObject item = getItem(position);
        ((ResultViewHolder) holder).bind(item);
        holder.itemView.setOnClickListener(v -> m_activity.exitActivity(new ContractSelectedParcelable(quote(item))));
        holder.itemView.findViewById(R.id.quick_add).setOnClickListener(
                v -> m_activity.quickAddToWatchlist(Collections.singletonList(quote(item)), ContractSelector.QuickAddToWatchlist.SINGLE));
    }

    /** The result's contract, of its first sec type. */
    private static QuotePersistentItem quote(TypeGroupObject item) {
        final QuotePersistentItem quote = new QuotePersistentItem(item.conidEx());
        quote.secType(item.secTypes().isEmpty() ? null : item.secTypes().get(0));
        return quote;
    }

    /**
     * A row: the symbol over the company name.
     */
    private static class ResultViewHolder extends RecyclerView.ViewHolder {
        private final TextView m_symbol;
        private final TextView m_companyName;

        ResultViewHolder(View itemView) {
            super(itemView);
            m_symbol = itemView.findViewById(android.R.id.text1);
            m_companyName = itemView.findViewById(android.R.id.text2);
        }

        void bind(TypeGroupObject item) {
            m_symbol.setText(item.symbol());
            m_companyName.setText(item.companyName());
        }
    }
}
