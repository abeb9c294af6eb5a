/*
 * Adds a bound flag to the fixed-column row adapter. bindModel sets the flag and refreshes the
 * whole list, while unbindModel only clears it. Callers read the flag through bound().
 */
package cylerel.shared.ui.table;

import amc.table.BaseTableRow;

/**
 * A fixed-column (RecyclerView) table adapter that shows its model's rows only while bound.
 */
public abstract class BaseFixedColumnTableModelAdapter<T extends BaseTableRow> extends BaseFixedColumnTableRowAdapter<T>
        implements IBaseTableModelAdapter {
    private boolean m_bound;

    public BaseFixedColumnTableModelAdapter(IBaseTableAdapterContext context, int rowLayoutId, int fakeRowLayoutId,
                                            int headerLayoutId, Layout<T> layout) {
        super(context, rowLayoutId, fakeRowLayoutId, headerLayoutId, layout);
    }

    public boolean bound() {
        return m_bound;
    }

    @Override
    public void bindModel() {
        m_bound = true;
        // A full refresh, so every row present at binding time is laid out and drawn again.
        notifyDataSetChanged();
    }

    @Override
    public void unbindModel() {
        // No notification is sent, so the rows already shown stay until the next reported change.
        m_bound = false;
    }
}
