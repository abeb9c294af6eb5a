/*
 * Narrows live orders to one contract by passing m_conidEx into the live orders request, with
 * every other filter and flag forwarded from the inherited getters.
 */
package amc.datamodel.orders;

import account.Account;

import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import contract.ConidEx;

import java.util.List;

import orders.LiveOrderStatusFilterFlagType;

/**
 * Live orders logic restricted to a single contract.
 *
 */
public class ContractLiveOrdersLogic extends LiveOrdersLogic {

    public ConidEx m_conidEx;

    public ContractLiveOrdersLogic( BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions, ConidEx conidEx, long oiDataFlags,
            List mdDataFlags, int sortingType, String orderAction, String serverIdPrefix, boolean subscribeMktData,
            LiveOrderStatusFilterFlagType liveOrderStatusFilterFlagType, Boolean includeOcaGroupItems, Integer orderListResultLimit) {
        super( tableModel, actions, oiDataFlags, mdDataFlags, sortingType, orderAction, serverIdPrefix, subscribeMktData, liveOrderStatusFilterFlagType, includeOcaGroupItems,
                orderListResultLimit);
        
        m_conidEx = conidEx;
    }

    @Override
    public void requestLiveOrders( Account account) {
        ordersStorage().requestLiveOrders( account, m_conidEx, ordersStatusFilter(), symbolFilter(), oiDataFlags(), mdDataFlags(),
                orderListener(), orderAction(), liveOrderStatusFilterFlagType(), includeOcaGroupItems(), orderListResultLimit() );
    }

    /**
     * Re-places the fake row by removing it and adding it again, passing false as the sort flag.
     */
    public void updateFakeRows( List<BaseTableRow> rows) {
        removeFakeRow( rows);
        addFakeRow(rows, false);
    }

    public ConidEx conIdEx() {
        return m_conidEx;
    }

    /**
     * Changes only the contract used by later requestLiveOrders calls; it does not send a new
     * request by itself.
     */
    public void conidEx( ConidEx conIdEx) {
        this.m_conidEx = conIdEx;
    }
}
