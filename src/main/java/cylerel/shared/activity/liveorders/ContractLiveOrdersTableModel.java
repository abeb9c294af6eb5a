package cylerel.shared.activity.liveorders;

import amc.datamodel.orders.ContractLiveOrdersLogic;
import amc.datamodel.orders.LiveOrdersLogic;

import contract.ConidEx;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.util.List;

/**
 * The live orders of one contract, or of all contracts when the contract is null. The orders come
 * sorted parents first, each followed by its children, unless another sort is given.
 */
public class ContractLiveOrdersTableModel extends LiveOrdersTableModel {
    private final ConidEx m_conidEx;
    private final List m_mdFlags;
    private final int m_sortingType;
    private ContractLiveOrdersLogic m_logic;

    /**
     * @param mdFlags the market data fields requested with the orders
     */
    public ContractLiveOrdersTableModel(ConidEx conidEx, List mdFlags) {
        this(conidEx, mdFlags, LiveOrdersLogic.SORT_PARENT_CHILD);
    }

    /**
     * @param sortingType one of the LiveOrdersLogic.SORT_ values
     */
    public ContractLiveOrdersTableModel(ConidEx conidEx, List mdFlags, int sortingType) {
        m_conidEx = conidEx;
        m_mdFlags = mdFlags;
        m_sortingType = sortingType;
    }

    /**
     * The logic is made on first use, so that subclasses may make their own.
     */
    @Override
    public synchronized LiveOrdersLogic helper() {
        if (m_logic == null) {
            m_logic = createLogicInstance(m_conidEx, m_mdFlags, m_sortingType);
        }
        return m_logic;
    }

    public ContractLiveOrdersLogic createLogicInstance(ConidEx conidEx, List mdFlags, int sortingType) {
        return new ContractLiveOrdersLogic(this, this, conidEx, ordersFlags(), mdFlags, sortingType, requestType(),
                serverIdPrefix(), true, null, null, null);
    }

    public ConidEx conIdEx() {
        return ((ContractLiveOrdersLogic) helper()).conIdEx();
    }

    /**
     * Another contract, used by the next subscribe.
     */
    public void conidEx(ConidEx conidEx) {
        ((ContractLiveOrdersLogic) helper()).conidEx(conidEx);
    }

    @Override
    public String noDataString() {
        return L.getString(R.string.NO_ORDERS);
    }

    private LiveOrdersAdapter m_adapter;

    /**
     * The adapter that shows the model: it hears of each change of the rows (a new adapter
     * replaces the previous one).
     */
    public void adapter(LiveOrdersAdapter adapter) {
        if (m_adapter != null) {
            removeExtraListener(m_adapter.modelListener());
        }
        m_adapter = adapter;
        addExtraListener(adapter.modelListener());
    }
}
