package cylerel.shared.activity.liveorders;

import cylerel.shared.ui.table.IBaseTableModelAdapter;
import amc.datamodel.orders.BaseOrderRow;
import amc.datamodel.orders.IOrdersPlatformDependentActions;
import amc.datamodel.orders.LiveOrdersLogic;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import android.widget.Toast;

import com.connection.util.ILog;

import cylerel.shared.interfaces.SharedFactory;
import cylerel.shared.util.BaseUIUtil;

import orders.OrderDataRecord;

import utils.BaseDataRecord;
import utils.NamedLogger;

/**
 * A table of live orders, one LiveOrderRow per order. Its logic (helper()) subscribes the orders
 * and fills the rows; the model gives the logic its rows, the UI thread and the user messages.
 */
public abstract class LiveOrdersTableModel extends cylerel.shared.ui.table.BaseTableModel implements IOrdersPlatformDependentActions {
    private ILog m_logger;
    private IBaseTableModelAdapter m_adapter;

    /** The adapter that shows the model's rows. */
    public IBaseTableModelAdapter adapter() {
        return m_adapter;
    }

    public void adapter(IBaseTableModelAdapter adapter) {
        m_adapter = adapter;
    }

    public abstract LiveOrdersLogic helper();

    public boolean isOrdersSubscribed() {
        return helper().m_ordersSubscribed;
    }

    public void subscribeData() {
        helper().subscribeData();
    }

    public void unsubscribeData() {
        helper().unsubscribeData();
    }

    public void destroy() {
        helper().destroy();
    }

    /**
     * The order info fields the orders are requested with (OI_DATA_FLAGS bits); subclasses add
     * their own bits.
     */
    public long ordersFlags() {
        return 0L;
    }

    /**
     * The order action of the request (OI_ORDER_ACTION).
     */
    public String requestType() {
        return "c\u001eo";
    }

    /**
     * What the model's server ids start with, or null for requests without a server id.
     */
    public String serverIdPrefix() {
        return null;
    }

    /**
     * What the table says when there are no orders.
     */
    public abstract String noDataString();

    @Override
    public BaseTableRow createRow(BaseDataRecord record, BaseTableRow oldRow) {
        return new LiveOrderRow((OrderDataRecord) record, (BaseOrderRow) oldRow);
    }

    @Override
    public void runInUIThread(Runnable runnable) {
        BaseUIUtil.invokeInUiThreadIfNeeded(runnable);
    }

    /**
     * Shows the message as a toast.
     */
    @Override
    public void showUserMsg(final String message) {
        runInUIThread(() -> Toast.makeText(SharedFactory.getTwsApp().instance(), message, Toast.LENGTH_LONG).show());
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public ILog logger() {
        if (m_logger == null) {
            m_logger = new NamedLogger(loggerName());
        }
        return m_logger;
    }
}
