package cylerel.shared.activity.liveorders;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import cylerel.shared.ui.table.BaseLayoutManager;
import cylerel.shared.ui.table.BaseTableModelAdapter;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.Layout;
import cylerel.shared.ui.table.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of the live orders screen: one list row per table row, a cell per column of the
 * live orders layout. It follows the model's changes while bound.
 */
public class LiveOrdersAdapter extends BaseTableModelAdapter {
    private final Fragment m_fragment;
    private final ContractLiveOrdersTableModel m_model;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_modelListener = () -> m_handler.post(this::notifyDataSetChanged);
    private Layout<?> m_layout = BaseLayoutManager.getLiveOrdersLayout();

    public LiveOrdersAdapter(Fragment fragment, ContractLiveOrdersTableModel model) {
        m_fragment = fragment;
        m_model = model;
    }

    /**
     * Redraws the rows (on the UI thread) after the model changed.
     */
    public Runnable modelListener() {
        return m_modelListener;
    }

    public ContractLiveOrdersTableModel liveOrdersTableModel() {
        return m_model;
    }

    /** The live orders layout now (the user may have chosen other columns since the rows were drawn). */
    public Layout layout() {
        return BaseLayoutManager.getLiveOrdersLayout();
    }

    /**
     * Takes the live orders layout again (its columns may have changed) and redraws the rows.
     */
    public void adjustHeaders() {
        m_layout = BaseLayoutManager.getLiveOrdersLayout();
        notifyDataSetChanged();
    }

    /**
     * The rows as the list shows them.
     */
    public List<LiveOrderRow> getSortedRows() {
        List<LiveOrderRow> ret = new ArrayList<>();
        if (bound()) {
            for (BaseTableRow row : new ArrayList<>(m_model.rows())) {
                ret.add((LiveOrderRow) row);
            }
        }
        return ret;
    }

    @Override
    public int getCount() {
        return getSortedRows().size();
    }

    @Override
    public Object getItem(int position) {
        return getSortedRows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        BaseOrderRow tableRow = (BaseOrderRow) getItem(position);
        for (Column column : m_layout.columns()) {
            View cell;
            if (column.cellLayoutId() != 0) {
                cell = m_fragment.getLayoutInflater().inflate(column.cellLayoutId(), row, false);
            } else {
                TextView text = new TextView(parent.getContext());
                text.setId(column.cellResourceId());
                text.setGravity(column.align());
                cell = text;
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, column.weight()));
            ViewHolder holder = column.createViewHolder(cell);
            holder.update(position, tableRow);
        }
        return row;
    }

    /**
     * Sorts order rows by the column and direction the user picked.
     */
    public interface LiveOrdersSortingModel {

        /**
         * @return the rows in sorted order, as a new list
         */
        <T extends BaseOrderRow> List<T> sort(List<T> rows);
    }
}
