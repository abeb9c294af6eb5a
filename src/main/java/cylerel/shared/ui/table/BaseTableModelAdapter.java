package cylerel.shared.ui.table;

import android.widget.BaseAdapter;

/**
 * A list adapter over a table model's rows. The list shows the rows only while the adapter is
 * bound to its model: bindModel when the screen shows, unbindModel when it goes.
 */
public abstract class BaseTableModelAdapter extends BaseAdapter {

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
    }
}
