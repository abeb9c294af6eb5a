package cylerel.shared.ui.table;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A list adapter over a row table model that shows the rows a filter passes: each row in its row
 * layout, one view holder per column of the row's layout (kept in the view's tag).
 */
public abstract class BaseTableAdapter<T extends BaseTableRow> extends BaseTableModelAdapter {
    private final Activity m_activity;
    private final BaseRowTableModel m_model;
    private Predicate<T> m_rowFilterPredicate = row -> true;
    protected final List<T> m_filteredRows = new ArrayList<>();

    public BaseTableAdapter(Activity activity, BaseRowTableModel model) {
        m_activity = activity;
        m_model = model;
    }

    public BaseRowTableModel model() {
        return m_model;
    }

    public void setRowFilterPredicate(Predicate<T> predicate) {
        m_rowFilterPredicate = predicate;
    }

    /**
     * Filters the model's rows again.
     * @return whether the shown rows changed
     */
    public boolean calculateFilteredRows() {
        final List<T> rows = new ArrayList<>();
        if (m_model != null) {
            for (BaseTableRow row : new ArrayList<>(m_model.rows())) {
                if (m_rowFilterPredicate.test((T) row)) {
                    rows.add((T) row);
                }
            }
        }
        final boolean changed = !rows.equals(m_filteredRows);
        m_filteredRows.clear();
        m_filteredRows.addAll(rows);
        return changed;
    }

    public abstract Layout getRowLayout(T row);

    public abstract int getRowResourceId(T row);

    public int getItemViewType(T row) {
        return 0;
    }

    /** Whether convertView was made for another kind of row, so it can't show this one. */
    public boolean rowTypeNotMatched(T row, View convertView) {
        return false;
    }

    /** The rows changed: they are filtered again and shown. */
    public void notifyChange() {
        calculateFilteredRows();
        notifyDataSetChanged();
    }

    public void notifyInvalidate() {
        calculateFilteredRows();
        notifyDataSetInvalidated();
    }

    @Override
    public void bindModel() {
        calculateFilteredRows();
        super.bindModel();
    }

    @Override
    public int getCount() {
        return bound() ? m_filteredRows.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return m_filteredRows.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T row = getItem(position);
        View view = convertView;
        if (view == null || !(view.getTag() instanceof ArrayList) || rowTypeNotMatched(row, view)) {
            final LayoutInflater inflater = LayoutInflater.from(m_activity != null ? m_activity : parent.getContext());
            view = inflater.inflate(getRowResourceId(row), parent, false);
            final ArrayList<ViewHolder> holders = new ArrayList<>();
            for (Object column : getRowLayout(row).columns()) {
                final Column c = (Column) column;
                View cell = view.findViewById(c.cellResourceId());
                if (cell == null && view instanceof LinearLayout) {
                    // a row layout without the column's cell gets one, as wide as the column's weight
                    if (c.cellLayoutId() != 0) {
                        cell = inflater.inflate(c.cellLayoutId(), (ViewGroup) view, false);
                    } else {
                        final TextView text = new TextView(view.getContext());
                        text.setId(c.cellResourceId());
                        text.setGravity(c.align());
                        cell = text;
                    }
                    ((LinearLayout) view).addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, c.weight()));
                }
                holders.add(c.createViewHolder(cell != null ? cell : view));
            }
            view.setTag(holders);
        }
        for (ViewHolder holder : (ArrayList<ViewHolder>) view.getTag()) {
            holder.update(position, row);
        }
        return view;
    }
}
