/*
 * Base logic for a live orders table: it owns an OrdersStorage, asks the subclass to request live
 * orders through requestLiveOrders when data is subscribed, and cancels that subscription on
 * unsubscribe. The symbol, status, status-flag-type, OCA and result-limit filters and the
 * order-info and market-data flag sets are kept here, and subclasses read them back when they
 * build the request. Rows are sorted by order time, by parent-child grouping or not at all,
 * depending on the sorting type fixed at construction. A new storage is created in the constructor
 * and again on each subscribe, and it carries over the previous storage's filter.
 */
package amc.datamodel.orders;

import account.Account;

import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;
import amc.table.ListState;

import com.connection.util.BaseUtils;

import cylerel.activity.orders.OrderListUtils;
import cylerel.shared.orders.OrderStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mktdata.MktDataField;

import orders.LiveOrderStatusFilterFlagType;
import orders.OrderDataRecord;
import orders.OrdersCommandLight;
import orders.OrdersStatusFilter;
import orders.OrdersStorage;

import utils.BaseDataRecord;
import utils.IComparator;
import utils.OrdersParentChildSorter;
import utils.S;

public abstract class LiveOrdersLogic extends AbstractOrdersLogic {
	public Account m_account;
	public String m_symbolFilter;
	public OrdersStatusFilter m_ordersStatusFilter;
	public LiveOrderStatusFilterFlagType m_liveOrderStatusFilterFlagType;
	public Boolean m_includeOcaGroupItems;
	public Integer m_orderListResultLimit;
	/**
	 * Prefix for the storage server id; when it is null-like, storages are created with a null
	 * server id.
	 */
	public final String m_serverIdPrefix;
	public List m_mdDataFlags;
	/**
	 * Bit mask of order-info fields, only ever widened by setOrderFlags.
	 */
	public long m_oiDataFlags;
	/**
	 * One of SORT_NONE, SORT_TIMESTAMP or SORT_PARENT_CHILD, read by comparator.
	 */
	public final int m_sortingType;
	public final String m_orderAction;

	public OrdersStorage m_ordersStorage;
	/**
	 * True from a subscribeData call that found an account until the next unsubscribeData; it
	 * guards the unsubscribe request.
	 */
	public boolean m_ordersSubscribed;
	public boolean m_unsubscribeOnDestroy = true;

	public static int SORT_NONE = 0;
	public static int SORT_TIMESTAMP = 1;
	public static int SORT_PARENT_CHILD = 2;

	public LiveOrdersLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions platformDependentActions,
			long oiDataFlags, List mdDataFlags, int sortingType, String serverIdPrefix) {
		// Uses a fixed default order action, subscribes market data, and leaves the status flag
		// type, OCA inclusion and result limit null.
		this(tableModel, platformDependentActions, oiDataFlags, mdDataFlags, sortingType, "c\u001eo", serverIdPrefix, true,
				null, null, null);
	}

	public LiveOrdersLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions platformDependentActions,
			long oiDataFlags, List mdDataFlags, int sortingType, String orderAction, String serverIdPrefix,
			boolean subscribeMktData, LiveOrderStatusFilterFlagType liveOrderStatusFilterFlagType,
			Boolean includeOcaGroupItems, Integer orderListResultLimit) {
		super(tableModel, platformDependentActions, subscribeMktData);
		m_liveOrderStatusFilterFlagType = liveOrderStatusFilterFlagType;
		m_includeOcaGroupItems = includeOcaGroupItems;
		m_orderListResultLimit = orderListResultLimit;

		m_serverIdPrefix = serverIdPrefix;
		// Runs before the flag and sort fields are assigned, so storage creation here may rely
		// only on m_serverIdPrefix, which is set just above.
		createNewOrdersStorage();
		m_mdDataFlags = mdDataFlags;
		m_oiDataFlags = oiDataFlags;
		m_sortingType = sortingType;
		m_orderAction = orderAction;
	}

	/**
	 * Orders rows ascending by orderTime parsed as a long, so every row must be a BaseOrderRow
	 * whose order time is a decimal number string.
	 */
	public static final IComparator TIME_COMPARATOR = new IComparator() {
		@Override
		public int compare(Object obj1, Object obj2) {
			OrderDataRecord r1 = ((BaseOrderRow) obj1).record();
			OrderDataRecord r2 = ((BaseOrderRow) obj2).record();
			long time1 = Long.parseLong(r1.orderTime());
			long time2 = Long.parseLong(r2.orderTime());
			if (time1 == time2) return 0;
			// Compares explicitly instead of subtracting, because a long difference cannot be
			// returned as an int without overflow.
			return time1 < time2 ? -1 : 1;
		}
	};

	/** @return the symbol filter */
	public String symbolFilter() {
		return m_symbolFilter;
	}

	@Override
	public IComparator comparator(List rows) {
		// Returns null for SORT_NONE or any unrecognized type; the parent-child comparator is
		// built from the rows passed in.
		if (m_sortingType == SORT_TIMESTAMP) {
			return TIME_COMPARATOR;
		}

		if (m_sortingType == SORT_PARENT_CHILD) {
			return OrdersParentChildSorter.createOrdersComparator(rows);
		}

		return null;
	}

	public OrdersStatusFilter ordersStatusFilter() {
		return m_ordersStatusFilter;
	}

	public void ordersStatusFilter(OrdersStatusFilter filter) {
		m_ordersStatusFilter = filter;
	}

	public void symbolFilter(String filter) {
		m_symbolFilter = filter;

	}
	/**
	 * Sets whether the live orders are unsubscribed on destroy
	 */
	public void unsubscribeOnDestroy(boolean unsubscribeOnDestroy) {
		m_unsubscribeOnDestroy = unsubscribeOnDestroy;
	}

	@Override
	public boolean unsubscribeOnDestroy() {
		return m_unsubscribeOnDestroy;
	}

	@Override
	public OrdersStorage storage() {
		return m_ordersStorage;
	}

	public OrdersStorage ordersStorage() {
		return m_ordersStorage;
	}

	public List mdDataFlags() {
		return m_mdDataFlags;
	}

	public long oiDataFlags() {
		return m_oiDataFlags;
	}

	/**
	 *
	 * @param newFlags new flags
	 * @return true if mktDataFlags have changed, false otherwise
	 */
	public boolean setFlags(List newFlags) {
		// Snapshot of the current flags taken before the field is replaced, so
		// MktDataField.isChanged can compare the old contents with the new list.
		List oldFlags = new ArrayList(m_mdDataFlags);
		m_mdDataFlags = newFlags;
		return MktDataField.isChanged(oldFlags, m_mdDataFlags);
	}

	public void setOrderFlags(List flags) {
		// Null flags leave the mask unchanged; bits are only added here, never cleared.
		if (S.isNull(flags))
			return;
		for (Object eFlag : flags) {
			Integer flag = (Integer) eFlag;
			// Each flag number n sets bit n, e.g. flags [0, 3] on an empty mask give 1 | 8 = 9.
			m_oiDataFlags = m_oiDataFlags | (1 << flag);
		}
	}

	@Override
	public void subscribeData() {
		super.subscribeData();
		// Marks the table as loading and clears it on the UI thread before the request goes out,
		// so old rows do not stay visible while new data arrives.
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				tableModel().listState(ListState.LOADING, null);
				tableModel().removeAll();
			}
		});

		// An account set through account(Account) wins over the control's current account; with
		// neither, no storage is created, nothing is requested and m_ordersSubscribed stays false.
		Account account = m_account != null ? m_account : control().account();
		if (account != null) {
			// Each subscription gets a new storage with a new server id, and the new storage
			// inherits the previous filter.
			createNewOrdersStorage();

			requestLiveOrders(account);
			m_ordersSubscribed = true;
		}
	}

	public final void createNewOrdersStorage() {
		// With prefix P, the id is P followed by OrdersCommandLight's next server id; a null
		// prefix gives a null id.
		String serverId = BaseUtils.isNull(m_serverIdPrefix) ? null
				: m_serverIdPrefix + OrdersCommandLight.getNextServerId();

		final OrdersStorage oldOrdersStorage = m_ordersStorage;
		final OrdersStorage newOrdersStorage = control().createOrdersStorage(serverId);

		this.m_ordersStorage = newOrdersStorage;

		// Copies the filter only when an existing storage is replaced; the first call, from the
		// constructor, has none.
		if (oldOrdersStorage != null) {
			newOrdersStorage.setFilter(oldOrdersStorage.filter());
		}
	}

	@Override
	public void unsubscribeData() {
		super.unsubscribeData();

		// Unsubscribes only if a request was made, passing the same order action that was used
		// when requesting.
		if (m_ordersSubscribed) {
			if (m_ordersStorage != null) {
				m_ordersStorage.unsubscribeLiveOrders(orderAction());
			}
			m_ordersSubscribed = false;
		}
	}

	public int indexOfRecord(Long lkey) {
		// Linear search over the table rows for a record whose key equals lkey; rows with no
		// record never match, and record keys are cast to Long.
		return tableModel().rows().indexOf(row -> {
			BaseDataRecord br = ((BaseOrderRow) row).record();
			if (br == null)
				return false;
			else
				return ((Long) br.key()).equals(lkey);
		});
	}

	@Override
	public int indexOfRecord(Object key) {
		return indexOfRecord((Long) key);
	}

	@Override
	public boolean needSortAfterUpdate(BaseDataRecord br, BaseTableRow absRow) {
		// A re-sort is needed only when the record's parent order id differs from the one the row
		// holds, because that can move the row in parent-child order.
		if (absRow instanceof BaseOrderRow) {
			BaseOrderRow row = (BaseOrderRow) absRow;
			if (br instanceof OrderDataRecord) {
				OrderDataRecord orderDataRecord = (OrderDataRecord) br;
				return orderDataRecord != null && !BaseUtils.equals(orderDataRecord.parentOderId(), row.parentOrderId());
			}
		}
		return false;
	}

	/**
	 * @return true if we should enable cancel all button, it requires that all open
	 *         orders can be cancelled
	 */
	public boolean isCancelAllAllowed() {
		// Allowed only if at least one order is still working and every working order allows
		// cancellation, ignoring done, cancelled and inactive orders; any value that is not an
		// OrderDataRecord disables it. E.g. one cancellable working order plus one done order
		// gives true, while only done orders give false.
		Map orders = m_ordersStorage.orders();
		if (orders == null || orders.isEmpty())
			return false;
		boolean res = false;
		for (Object bdr : orders.values()) {
			if (bdr instanceof OrderDataRecord) {
				OrderDataRecord odr = (OrderDataRecord) bdr;
				String status = odr.orderStatus();
				if (OrderStatus.doneOrCancelled(status) || OrderStatus.isInactive(status))
					continue;
				if (!OrderStatus.cancellationAllowed(status))
					return false;
				else
					res = true;
			} else {
				return false;
			}
		}
		return res;
	}

	@Override
	public void updateTopLevelOcaGroupMetadata() {
		OrderListUtils.updateTopLevelOcaGroupMetadata(storage());
	}

	/** Account used for the orders, by default is taken from Control */
	public void account(Account account) {
		m_account = account;
	}

	/**
	 * Subclasses issue the storage request here; subscribeData calls it after the new storage is
	 * installed.
	 */
	public abstract void requestLiveOrders(Account account);

	public Boolean includeOcaGroupItems() {
		return m_includeOcaGroupItems;
	}

	public Integer orderListResultLimit() {
		return m_orderListResultLimit;
	}

	public String orderAction() {
		return m_orderAction;
	}

	public LiveOrderStatusFilterFlagType liveOrderStatusFilterFlagType() {
		return this.m_liveOrderStatusFilterFlagType;
	}

	public void liveOrderStatusFilterFlagType(LiveOrderStatusFilterFlagType type) {
		this.m_liveOrderStatusFilterFlagType = type;
	}
}
