package cylerel.shared.activity.contractdetails;

import android.app.Activity;

import cylerel.shared.R;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.activity.liveorders.LiveOrdersTableModel;
import cylerel.shared.activity.orders.IContractOrdersListener;
import cylerel.shared.ui.table.BaseLayoutManager;
import cylerel.shared.ui.table.BaseTableAdapter;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.Layout;

/**
 * The orders of one contract, under the contract's screen: a row per order of the model, in the
 * live orders columns (or the one column and row layout given), redrawn as the model changes; the
 * listener is told to refresh the orders around them.
 */
public class ContractOrdersAdapter extends BaseTableAdapter<LiveOrderRow> {
    private final IContractOrdersListener m_listener;
    private final Layout m_layout;
    private final int m_rowResourceId;

    public ContractOrdersAdapter(Activity activity, LiveOrdersTableModel model, IContractOrdersListener listener) {
        this(activity, model, listener, null, R.layout.contract_orders_row);
    }

    public ContractOrdersAdapter(Activity activity, LiveOrdersTableModel model, IContractOrdersListener listener,
                                 Column column, int rowResourceId) {
        super(activity, model);
        m_listener = listener;
        m_layout = column != null ? new Layout<>(column) : BaseLayoutManager.getLiveOrdersLayout();
        m_rowResourceId = rowResourceId;
        model.addExtraListener(() -> {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    notifyChange();
                    m_listener.updateContactOrders();
                });
            }
        });
    }

    @Override
    public Layout getRowLayout(LiveOrderRow row) {
        return m_layout;
    }

    @Override
    public int getRowResourceId(LiveOrderRow row) {
        return m_rowResourceId;
    }

    /** The rows as the list shows them. */
    public java.util.List<LiveOrderRow> getSortedRows() {
        return new java.util.ArrayList<>(m_filteredRows);
    }
}
