package cylerel.impact.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import contract.TypeGroupObject;

import cylerel.activity.selectcontract.ContractTypesAdapter;

/**
 * The type-ahead results of the Impact contract search: one row per type group, with the symbol
 * and the company name.
 */
public class ImpactTypeAheadResultAdapter extends ContractTypesAdapter {

    public ImpactTypeAheadResultAdapter(Context context, OnShowRestrictedSecTypesClickListener showRestrictedSecTypesListener) {
        super(context, showRestrictedSecTypesListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ResultViewHolder) holder).bind(getItem(position));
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
