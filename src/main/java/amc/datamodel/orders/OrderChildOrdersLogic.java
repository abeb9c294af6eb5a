/*
 * Live orders logic that requests only the child orders of one parent order: it takes the base
 * defaults and, when subscribing, passes its order id together with every filter and flag held by
 * LiveOrdersLogic to the storage's live orders request.
 */
package amc.datamodel.orders;

import account.Account;

import amc.table.BaseRowTableModel;

import java.util.List;

public class OrderChildOrdersLogic extends LiveOrdersLogic {
	public final Long m_orderId; // Order id for requesting child orders

	public OrderChildOrdersLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions platformDependentActions,
			Long orderId, long oiDataFlags, List mdDataFlags, int sortingType, String serverIdPrefix) {
		super(tableModel, platformDependentActions, oiDataFlags, mdDataFlags, sortingType, serverIdPrefix);
		m_orderId = orderId;
	}

	@Override
	public void requestLiveOrders(Account account) {
		ordersStorage().requestLiveOrders(account, m_orderId, ordersStatusFilter(), symbolFilter(), oiDataFlags(),
				mdDataFlags(), orderListener(), orderAction(), liveOrderStatusFilterFlagType(), includeOcaGroupItems(),
				orderListResultLimit());
	}
}
