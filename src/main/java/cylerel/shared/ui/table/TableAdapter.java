package cylerel.shared.ui.table;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import amc.table.BaseTableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that shows its rows in one row layout: each column's view holder is made on the
 * view of the column's cell id in it (the layout's root may be that view) and shows the row.
 * The owner fills rows() and calls notifyDataSetChanged.
 */
public class TableAdapter<T extends BaseTableRow> extends BaseAdapter {
    private final Activity m_activity;
    private final int m_rowLayoutId;
    private final Column[] m_columns;
    private final List<T> m_rows = new ArrayList<>();

    /**
     * @param headerLayoutId the layout of a header row above the list, 0 for none
     */
    public TableAdapter(Activity activity, int rowLayoutId, int headerLayoutId, Column... columns) {
        m_activity = activity;
        m_rowLayoutId = rowLayoutId;
        m_columns = columns;
    }

    public List<T> rows() {
        return m_rows;
    }

    @Override
    public int getCount() {
        return m_rows.size();
    }

    @Override
    public T getItem(int position) {
        return m_rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder[] holders;
        if (row == null) {
            row = m_activity.getLayoutInflater().inflate(m_rowLayoutId, parent, false);
            holders = new ViewHolder[m_columns.length];
            for (int i = 0; i < m_columns.length; i++) {
                View cell = row.getId() == m_columns[i].cellResourceId() ? row : row.findViewById(m_columns[i].cellResourceId());
                holders[i] = m_columns[i].createViewHolder(cell);
            }
            row.setTag(holders);
        } else {
            holders = (ViewHolder[]) row.getTag();
        }
        for (ViewHolder holder : holders) {
            holder.update(position, getItem(position));
        }
        return row;
    }
}
