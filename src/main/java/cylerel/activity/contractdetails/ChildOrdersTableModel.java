package cylerel.activity.contractdetails;

import amc.datamodel.orders.LiveOrdersLogic;
import amc.datamodel.orders.OrderChildOrdersLogic;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.LiveOrdersTableModel;
import cylerel.shared.i18n.L;

import java.util.List;

/**
 * The child (attached) orders of one parent order, parents first, each followed by its children.
 */
public class ChildOrdersTableModel extends LiveOrdersTableModel {
    private final Long m_parentOrderId;
    private final List m_mdFlags;
    private OrderChildOrdersLogic m_logic;

    /**
     * @param mdFlags the market data fields requested with the orders
     */
    public ChildOrdersTableModel(Long parentOrderId, List mdFlags) {
        m_parentOrderId = parentOrderId;
        m_mdFlags = mdFlags;
    }

    /**
     * The logic is made on first use, so that subclasses' overrides are in place.
     */
    @Override
    public synchronized LiveOrdersLogic helper() {
        if (m_logic == null) {
            m_logic = new OrderChildOrdersLogic(this, this, m_parentOrderId, ordersFlags(), m_mdFlags,
                    LiveOrdersLogic.SORT_PARENT_CHILD, serverIdPrefix());
        }
        return m_logic;
    }

    @Override
    public String noDataString() {
        return L.getString(R.string.NO_ORDERS);
    }
}
