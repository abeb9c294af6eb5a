package cylerel.shared.activity.alerts;

import cylerel.shared.ui.table.BaseTableModel;
import cylerel.shared.ui.table.BaseTableModelAdapter;

/**
 * The rows of an alerts list, shown by the adapter it is made for.
 */
public class AlertsTableModel extends BaseTableModel {

    public AlertsTableModel(BaseTableModelAdapter adapter) {
        adapter(adapter);
    }
}
