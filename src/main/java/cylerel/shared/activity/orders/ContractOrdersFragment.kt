/*
 * Base fragment that shows a contract's live orders in either a ListView or a RecyclerView,
 * depending on which kind of view listId() resolves to. initOrders looks up the label and divider
 * once the view exists. initOrdersList creates the ContractOrdersAdapter once, connects it to the
 * model and the list, and binds the table model. updateOrdersTableHeight resizes the list and
 * hides the label and divider when there are no orders. A row click either opens
 * recurring-investment management or, for a regular order that has a conidExch and an editable
 * status, calls the subclass's openOrderEditActivity. onDestroyViewGuarded drops every view and
 * adapter reference, so the next view starts from scratch.
 */
package cylerel.shared.activity.orders

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.connection.util.BaseUtils
import cylerel.activity.base.SharedBaseFragment
import cylerel.shared.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.contractdetails.ContractOrdersAdapter
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow
import cylerel.shared.activity.liveorders.LiveOrderRow
import cylerel.shared.activity.liveorders.LiveOrdersTableModel
import cylerel.shared.i18n.L
import cylerel.shared.recurringinvestment.RecurringInvestmentManager
import cylerel.shared.ui.table.BaseFixedColumnTableModelAdapter
import cylerel.shared.ui.table.BaseTableAdapter
import cylerel.shared.ui.table.BaseTableModelAdapter
import cylerel.shared.ui.table.IBaseTableModelAdapter
import cylerel.shared.util.BaseUIUtil
import orders.OrderDataRecord

abstract class ContractOrdersFragment<T : BaseSubscription> : SharedBaseFragment<T>(),
    IContractOrdersListener {

    /**
     * Adapter items are cast to LiveOrderRow. This listener is attached only in initOrdersList,
     * after the adapter exists.
     */
    private val m_ordersListItemClick =
        AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            val row = m_ordersAdapter!!.getItem(position)
            onLiveOrderClick(row as LiveOrderRow)
        }

    //Child orders
    private var m_ordersAdapter: ContractOrdersAdapter? = null
    private var m_list: ListView? = null
    private var m_recyclerView: RecyclerView? = null

    private var m_ordersLabel: View? = null
    private var  m_ordersLabelDivider: View? = null

    fun hasChildOrders(): Boolean {
        // This parses as (count ?: 0) > 0, so a missing adapter counts as having no orders.
        return m_ordersAdapter?.count ?: 0 > 0
    }

    /**
     * The list is set up lazily on the first call to either getter. Only one of m_list and
     * m_recyclerView gets set; if the view is neither type, both stay null and initList runs again
     * on every call.
     */
    fun getList(): ListView? {
        if (m_list == null && m_recyclerView == null) {
            initList()
        }
        return m_list
    }

    fun getRecyclerView(): RecyclerView? {
        if (m_list == null && m_recyclerView == null) {
            initList()
        }
        return m_recyclerView
    }

    fun updateOrdersTableHeight() {
        BaseUIUtil.updateTableHeight(m_ordersAdapter, getList(), false)
        val hasChildOrders = hasChildOrders()
        // Label and divider visibility follows hasChildOrders, so both are hidden when the adapter
        // is missing or empty.
        BaseUIUtil.visibleOrGone(m_ordersLabel, hasChildOrders)
        BaseUIUtil.visibleOrGone(m_ordersLabelDivider, hasChildOrders)
    }

    /**
     * Each view is looked up only once per view lifetime, so this must run after the view is
     * created; onViewCreatedGuarded calls it.
     */
    fun initOrders() {
        if (m_ordersLabel == null) {
            m_ordersLabel = findViewById(R.id.orders_label)
        }

        if (m_ordersLabelDivider == null) {
            m_ordersLabelDivider = findViewById(R.id.orders_label_divider)
        }
    }

    /**
     * The null check means later calls, even with another model, are ignored until the view is
     * destroyed. getList() is asserted non-null here, so listId() must resolve to a ListView on
     * this path.
     */
    open fun initOrdersList(ordersModel: LiveOrdersTableModel) {
        if (m_ordersAdapter == null) {
            m_ordersAdapter = createOrdersAdapter(ordersModel)
            ordersModel.adapter(m_ordersAdapter)
            val list = getList()!!
            list.adapter = m_ordersAdapter
            list.onItemClickListener = m_ordersListItemClick

            // Because getList() has already set m_list, bindTable below takes its ListView branch,
            // sets the same adapter again and calls bindModel.
            m_ordersAdapter!!.notifyDataSetChanged()

            bindTable()
        }
    }

    /**
     * Open so that subclasses can supply a different adapter for the same model.
     */
    open fun createOrdersAdapter(ordersModel: LiveOrdersTableModel): ContractOrdersAdapter {
        return ContractOrdersAdapter(
            activity,
            ordersModel,
            this as IContractOrdersListener
        )
    }

    open fun onLiveOrderClick(row: LiveOrderRow) {
        // Recurring-investment rows start the SSO flow with the row's investment id and account
        // number, and nothing happens if the fragment has no activity.
        if (row is LiveOrderRecurringInvestmentRow) {
            activity?.let {
                RecurringInvestmentManager.manageRecurringInvestmentSso(
                    it,
                    row.data().recurringInvestmentId(),
                    row.data().custAcctNumber()
                )
            }
            return
        }
        val orderRecord = row.record()
        // An order without a conidExch is only logged and reported with a short toast; a null
        // record also reaches this check with a null conidExch.
        if (BaseUtils.isNull(orderRecord?.conidExch())) {
            logger().err(".onLiveOrderClick Click on order without conidExch: $orderRecord")
            Toast.makeText(
                activity,
                L.getString(R.string.NOT_ENOUGH_DATA_DISPLAY_ORDER),
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        orderRecord?.let {
            // The edit screen opens only for statuses that OrderUtils allows, with no price; for
            // other statuses the click does nothing.
            if (OrderUtils.allowOrderEditOpening(it.orderStatus())) {
                openOrderEditActivity(it, null)
            }
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        initOrders()
    }

    /**
     * References are cleared before super runs, so the next view repeats the lookups and the
     * adapter creation instead of reusing stale views.
     */
    override fun onDestroyViewGuarded() {
        m_list = null
        m_recyclerView = null
        m_ordersLabel = null
        m_ordersLabelDivider = null
        m_ordersAdapter = null
        super.onDestroyViewGuarded()
    }

    /**
     * Only ListView and RecyclerView are recognised, and divider removal applies only to a
     * ListView when removeDivider() returns true.
     */
    open fun initList() {
        val listView: View? = findViewById(listId())
        if (listView is ListView) {
            if(removeDivider()) {
                BaseUIUtil.removeDivider(listView)
            }
            m_list = listView
        } else if (listView is RecyclerView) {
            m_recyclerView = listView
        }
    }

    /**
     * Prefers the ListView and does nothing when neither view has been set up.
     */
    fun bindTable() {
        val clist = m_list
        if (clist != null) {
            bindTable(clist, adapter())
        } else {
            val recyclerView = m_recyclerView
            if (recyclerView != null) {
                bindTable(recyclerView, adapter())
            }
        }
    }

    /**
     * The adapter must be a BaseTableAdapter to be set on the list, and it must be non-null,
     * because bindModel runs even when the list is null.
     */
    fun bindTable(clist: ListView?, adapter: IBaseTableModelAdapter?) {
        if (clist != null) {
            clist.adapter = adapter as BaseTableAdapter<*>
        }
        adapter!!.bindModel()
    }

    /**
     * Same as the ListView overload, except the adapter must be a
     * BaseFixedColumnTableModelAdapter.
     */
    fun bindTable(cRecyclerView: RecyclerView?, adapter: IBaseTableModelAdapter?) {
        if (cRecyclerView != null) {
            cRecyclerView.adapter = adapter as BaseFixedColumnTableModelAdapter<*>
        }
        adapter!!.bindModel()
    }

    fun unbindTable() {
        unbindTable(adapter())
    }

    fun unbindTable(adapter: IBaseTableModelAdapter?) {
        adapter?.unbindModel()
    }

    fun adapter(): BaseTableModelAdapter? {
        return m_ordersAdapter
    }

    abstract fun childNavigation(enabled: Boolean)

    abstract fun listId() : Int

    abstract override fun updateContactOrders()

    abstract fun openOrderEditActivity(record: OrderDataRecord, price: Double?)

    /**
     * By default ListView dividers are removed; subclasses override this to keep them.
     */
    open fun removeDivider(): Boolean {
        return true;
    }
}
