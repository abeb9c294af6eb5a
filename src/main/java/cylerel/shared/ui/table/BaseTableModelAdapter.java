package cylerel.shared.ui.table;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a table model's rows. The list shows the rows only while the adapter is
 * bound to its model: bindModel when the screen shows, unbindModel when it goes.
 */
public abstract class BaseTableModelAdapter extends BaseAdapter implements IBaseTableModelAdapter {

    private boolean m_bound;

    public boolean bound() {
        return m_bound;
    }

    /**
     * Starts showing the model's rows.
     */
    public void bindModel() {
        m_bound = true;
        notifyDataSetChanged();
    }

    public void unbindModel() {
        m_bound = false;
        notifyDataSetChanged();
    }

    private Activity m_activity;
    private BaseTableModel m_tableModel;
    private int m_rowLayoutId;
    private Column[] m_columns;

    public BaseTableModelAdapter() {
    }

    /**
     * An adapter that shows each row of the model (createTableModel's when null) in the row
     * layout, bound by the columns' view holders; it redraws when the model changes.
     */
    public BaseTableModelAdapter(Activity activity, BaseTableModel model, int rowLayoutId, Column... columns) {
        m_activity = activity;
        m_rowLayoutId = rowLayoutId;
        m_columns = columns;
        m_tableModel = model != null ? model : createTableModel(this);
        m_tableModel.addExtraListener(() -> m_activity.runOnUiThread(this::notifyDataSetChanged));
    }

    public BaseTableModel createTableModel(BaseTableModelAdapter adapter) {
        return null;
    }

    public BaseTableModel tableModel() {
        return m_tableModel;
    }

    public Activity activity() {
        return m_activity;
    }

    /**
     * The model's rows while bound, else none.
     */
    public List<BaseTableRow> getRowsForDisplay() {
        return m_bound && m_tableModel != null ? new ArrayList<>(m_tableModel.rows()) : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return getRowsForDisplay().size();
    }

    @Override
    public Object getItem(int position) {
        return getRowsForDisplay().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row view (convertView when given), its columns' holders kept in its tag, showing the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(m_activity).inflate(m_rowLayoutId, parent, false);
            ViewHolder[] holders = new ViewHolder[m_columns.length];
            for (int i = 0; i < m_columns.length; i++) {
                holders[i] = m_columns[i].createViewHolder(view);
            }
            view.setTag(holders);
        }
        BaseTableRow row = getRowsForDisplay().get(position);
        for (ViewHolder holder : (ViewHolder[]) view.getTag()) {
            holder.update(position, row);
        }
        return view;
    }
}
