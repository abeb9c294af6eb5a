/*
 * Shows a contract's orders inside the contract details screen, taken from the live-orders table
 * model of the helper's subscription, with a header counter of live versus total orders. A
 * listener registered in the constructor and removed in destroy reacts to each model update. It
 * shows or hides the section, refreshes list height and counter, and passes the sorted rows to the
 * activity's order bottom sheet. The list, adapter and click handling are wired only when the host
 * is ContractDetailsActivity2.
 */
package cylerel.activity.contractdetails2;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import contract.ContractInfo;

import cylerel.app.R;
import cylerel.shared.activity.contractdetails.ContractOrdersAdapter;
import cylerel.shared.activity.liveorders.ContractLiveOrdersTableModel;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.activity.orders.OrderUtils;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.persistent.CdSectionWrapperId;
import cylerel.shared.ui.table.BaseTableModel;
import cylerel.shared.ui.table.IBaseTableModelAdapter;
import cylerel.shared.util.BaseUIUtil;

import java.util.List;

import orders.OrderDataRecord;

public class OrdersSectionWrapper extends BaseCdSectionWrapper {
	public ListView m_ordersList;
	public ContractOrdersAdapter m_ordersAdapter;
	public TextView m_ordersCounter;

	public OrdersSectionWrapper(
		ViewGroup container,
		ICdSectionHelper helper,
		ContractInfo data
	) {
		super(CdSectionWrapperId.ORDERS.id(), container, helper, data, R.layout.contract_details_2_orders_section, CdSectionWrapperId.ORDERS.captionId());

		// The model keeps this Runnable until destroy removes it, so the two calls must stay
		// paired.
		ordersTableModel().addExtraListener(m_ordersUpdateAction);
	}

	@Override
	public void destroy() {
		ordersTableModel().removeExtraListener(m_ordersUpdateAction);

		super.destroy();
	}

	@Override
	public View initTitle(String caption) {
		View titleContainer = super.initTitle(caption);

		// The header layout is inflated into the title's extra container; the counter stays null
		// until this runs, which updateSection checks.
		ViewGroup extraContainer = (ViewGroup) titleContainer.findViewById(R.id.sectionTitleExtraContainer);
		LayoutInflater inflater = LayoutInflater.from(titleContainer.getContext());

		inflater.inflate(R.layout.contract_details_orders_section_header, extraContainer);

		m_ordersCounter = extraContainer.findViewById(R.id.counter);

		return titleContainer;
	}

	@Override
	public void onInflated() {
		super.onInflated();

		Activity activity = helper().activity();
		if (activity instanceof ContractDetailsActivity2) {
			ContractLiveOrdersTableModel model = ordersTableModel();
			ContractDetailsActivity2 cdActivity = (ContractDetailsActivity2) activity;

			// The adapter is installed on the model and the list, then bound to the activity's
			// table handling before the first size and counter refresh.
			model.adapter(m_ordersAdapter = new ContractOrdersAdapter(activity, model, cdActivity));

			m_ordersList = sectionContainer().findViewById(R.id.orders_list);
			m_ordersList.setAdapter(m_ordersAdapter);
			m_ordersList.setOnItemClickListener(new OrdersClickListener());
			m_ordersAdapter.notifyDataSetChanged();

			cdActivity.bindTable(m_ordersList, m_ordersAdapter);

			updateSection();
		}
	}

	@Override
	public void onResume() {
		Activity activity = helper().activity();
		if (activity instanceof ContractDetailsActivity2) {
			BaseTableModel model = ordersTableModel();
			IBaseTableModelAdapter adapter = model.adapter();

			// When the model's adapter has changed while away, resume puts this section's adapter
			// back so updates reach this list again.
			if (adapter != m_ordersAdapter) {
				model.adapter(m_ordersAdapter);
			}
		}
	}

	@Override
	public void init(Object value) {
		// no-op
	}

	/**
	 * Live orders are rows whose status still allows cancellation; non-order rows count only in
	 * the total. For example five rows with two cancellable orders show "2 / 5".
	 */
	public void updateSection() {
		BaseUIUtil.updateTableHeight(m_ordersAdapter, m_ordersList, true);

		if (m_ordersCounter != null) {
			ContractLiveOrdersTableModel model = ordersTableModel();
			List<BaseTableRow> rows = model.rows();
			int count = rows.size();
			int liveOrders = 0;

			for (BaseTableRow r : rows) {
				if (r instanceof BaseOrderRow) {
					OrderDataRecord orderRecord = ((BaseOrderRow) r).record();
					if (orderRecord != null && OrderStatus.cancellationAllowed(orderRecord.orderStatus())) {
						liveOrders += 1;
					}
				}
			}

			m_ordersCounter.setText(liveOrders + " / " + count);
		}
	}

	/**
	 * Any row counts, live or not, so a section with only finished orders stays visible.
	 */
	public boolean hasOrders() {
		return ordersTableModel().rows().size() > 0;
	}

	public final ContractLiveOrdersTableModel ordersTableModel() {
		return helper().getSubscription().model();
	}

	/**
	 * On each model update an empty model hides the section; otherwise the section is shown and
	 * its height and counter are refreshed. The sorted rows then go to the activity's bottom
	 * sheet.
	 */
	public final Runnable m_ordersUpdateAction = new Runnable() {
		@Override
		public void run() {
			boolean hasOrders = hasOrders();

			showSection(hasOrders);

			if (hasOrders) {
				updateSection();
			}

			Activity activity = helper().activity();
			if (activity instanceof ContractDetailsActivity2) {
				((ContractDetailsActivity2) activity).updateOrderBottomSheetIfNeeded(m_ordersAdapter.getSortedRows());
			}
		}
	};

	public class OrdersClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is cast to LiveOrderRow, and the bottom sheet opens only when it has a
			// record whose status allows opening order edit.
			LiveOrderRow data = (LiveOrderRow) m_ordersAdapter.getItem(position);
			OrderDataRecord rec = data.record();

			if (rec != null && OrderUtils.allowOrderEditOpening(rec.orderStatus())) {
				Activity activity = helper().activity();
				if (activity instanceof ContractDetailsActivity2) {
					((ContractDetailsActivity2) activity).showOrderBottomSheet(data);
				}
			}
		}
	}
}
