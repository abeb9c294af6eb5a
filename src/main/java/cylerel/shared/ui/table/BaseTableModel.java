package cylerel.shared.ui.table;

import amc.table.BaseRowTableModel;

/**
 * The rows of a table screen; the screen's adapter redraws on its changes.
 */
public abstract class BaseTableModel extends BaseRowTableModel {
    private IBaseTableModelAdapter m_adapter;

    /** The adapter that shows the rows, or null. */
    public IBaseTableModelAdapter adapter() {
        return m_adapter;
    }

    public void adapter(IBaseTableModelAdapter adapter) {
        m_adapter = adapter;
    }
}
