package cylerel.activity.selectcontract;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import contract.TypeGroupObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters that list the contract search's type-ahead results (one row per type
 * group). The rows are the subclass's; a row offering the restricted sec types calls the
 * listener.
 */
public abstract class ContractTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context m_context;
    private final OnShowRestrictedSecTypesClickListener m_showRestrictedSecTypesListener;
    private final List<TypeGroupObject> m_data = new ArrayList<>();

    public ContractTypesAdapter(Context context, OnShowRestrictedSecTypesClickListener showRestrictedSecTypesListener) {
        m_context = context;
        m_showRestrictedSecTypesListener = showRestrictedSecTypesListener;
    }

    /**
     * Replaces the results; null clears them.
     */
    public void setData(List<TypeGroupObject> data) {
        m_data.clear();
        if (data != null) {
            m_data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public TypeGroupObject getItem(int position) {
        return m_data.get(position);
    }

    public boolean isEmpty() {
        return m_data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return m_data.size();
    }

    public Context context() {
        return m_context;
    }

    public OnShowRestrictedSecTypesClickListener showRestrictedSecTypesListener() {
        return m_showRestrictedSecTypesListener;
    }

    /**
     * Click on the row that offers the sec types the user may not trade.
     */
    public interface OnShowRestrictedSecTypesClickListener {
        void onShowRestrictedSecTypesClick();
    }
}
