/*
 * Shows a contract's live orders as one section of a contract details screen and opens an order
 * bottom sheet when a row is tapped. onAttach builds the section logic and the record first, so
 * the subscription made in createSubscription, keyed by conidEx, can use them; the header view
 * model is taken from the parent fragment. While the fragment is resumed, an extra listener on the
 * subscription's model pushes order counts to the header, updates which views are shown and
 * refreshes an open sheet. The selected row is kept on the subscription, so a surviving
 * "ORDER_SHEET" fragment can be filled again on resume.
 */
package cylerel.activity.contractdetails4.section.orders

import amc.datamodel.orders.BaseOrderRow
import amc.datamodel.orders.ContractLiveOrdersLogic

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.connection.util.BaseUtils

import control.Control

import cylerel.activity.contractdetails.BottomSheetToHeaderViewModel
import cylerel.activity.contractdetails.ContractDetailsOrderBottomSheet
import cylerel.activity.contractdetails.ContractDetailsOrdersAdapter
import cylerel.activity.contractdetails.ICDSubscriptionsManager
import cylerel.activity.contractdetails4.IContractDetailsFragment4
import cylerel.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import cylerel.activity.orders.CompactOrderRowColumn
import cylerel.activity.orders.OrderActionsViewModel
import cylerel.activity.orders.posttrade.PostTradeExperienceUtils
import cylerel.app.R
import cylerel.impact.contractdetails3.sections.BaseContractDetailsOrdersFragment
import cylerel.impact.contractdetails3.sections.ContractDetailsOrderSubscription
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.contractdetails.ContractOrdersAdapter
import cylerel.shared.activity.liveorders.LiveOrderRecurringInvestmentRow
import cylerel.shared.activity.liveorders.LiveOrderRow
import cylerel.shared.activity.liveorders.LiveOrdersTableModel
import cylerel.shared.activity.orders.OrderUtils
import cylerel.shared.i18n.L
import cylerel.shared.recurringinvestment.RecurringInvestmentManager
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.ContractDetailsUtils

import orders.OrderDataRecord
import orders.OrderTypeToken

class ContractDetails4OrdersSectionFragment : BaseContractDetailsOrdersFragment(), IContractDetailsFragment4 {

    /**
     * This view and the next two are looked up in onViewCreatedGuarded and cleared in
     * onDestroyViewGuarded.
     */
    private var m_listContainer: View? = null
    private var m_sectionTitle: View? = null
    private var m_sectionDivider: View? = null
    /**
     * Set in onCreateViewGuarded; handleVisibility and the extra listener read it, so neither may
     * run before the view is created.
     */
    private lateinit var m_headerViewModel: BottomSheetToHeaderViewModel
    /**
     * Assigned in onAttach; fragmentLogic() throws while it is still null.
     */
    private var fragLogic: ContractDetails4SectionFragLogic? = null

    /**
     * Fires on model updates only between onResumeGuarded, which adds it, and onPauseGuarded,
     * which removes it.
     */
    private val m_extraListener = Runnable {
        val model = getOrCreateSubscription().model
        val orders = mutableListOf<BaseOrderRow>().apply {
            // Keeps only BaseOrderRow entries that carry a record; the filtered list feeds only
            // the sheet refresh, not the counts.
            model.rows().forEach { if (it is BaseOrderRow && it.record() != null) add(it) }
        }

        // Recurring investments for this conid are added to the total and cancelable counts but
        // not to the filled count: 3 orders, 1 filled, 2 cancelable plus 2 recurring give
        // OrderData(5, 1, 4).
        val numberOfSimilarOrders = RecurringInvestmentManager.instance()
            .getRecurringInvestmentsData(m_record!!.conidExchObj().conid()).size
        m_headerViewModel.getOrdersCountLiveData().setValue(
            BottomSheetToHeaderViewModel.OrderData(
                (ContractDetailsUtils.getOrdersCount(model) + numberOfSimilarOrders),
                ContractDetailsUtils.getFilledOrdersCount(model),
                (ContractDetailsUtils.getCancelableOrdersCount(model) + numberOfSimilarOrders),
            )
        )
        handleVisibility()
        updateOrderBottomSheetIfNeeded(orders)
    }

    override fun subscriptionManager(): ICDSubscriptionsManager? {
        return fragmentLogic().subscriptionManager()
    }

    fun fragmentLogic() = fragLogic ?: throw IllegalStateException("Fragment logic was not initialized")

    /**
     * In order mode the title is hidden, and the list and divider are hidden only when the header
     * reports exactly one order in a single-account setup; that first row is then pushed as the
     * single order row. If no count has been posted yet, the view counts as not single. Outside
     * order mode all three views are shown.
     */
    fun handleVisibility() {
        if (m_headerViewModel.isOrderMode) {
            BaseUIUtil.visibleOrGone(m_sectionTitle, false)
            val isSingleOrder = m_headerViewModel.getOrdersCountLiveData().value?.let {
                it.orders == 1 && Control.instance().allocatDataHolder().singleAccountSetup()
            } ?: false
            BaseUIUtil.visibleOrGone(m_listContainer, !isSingleOrder)
            BaseUIUtil.visibleOrGone(m_sectionDivider, !isSingleOrder)
            if (isSingleOrder && !getOrCreateSubscription().model.rows().isEmpty()) {
                m_headerViewModel.getSingleOrderRowLiveData().value =
                    getOrCreateSubscription().model.rows()[0] as BaseOrderRow
            }
        } else {
            BaseUIUtil.visibleOrGone(m_sectionTitle, true)
            BaseUIUtil.visibleOrGone(m_listContainer, true)
            BaseUIUtil.visibleOrGone(m_sectionDivider, true)
        }
    }

    override fun onAttach(context: Context) {
        // The record and the section logic are set before super.onAttach runs, so they are already
        // in place for the base class's attach steps.
        val fl = ContractDetails4SectionFragLogic(requireArguments(), this)
        m_record = fl.cdData().record()
        fragLogic = fl
        super.onAttach(context)
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateViewGuarded(inflater, group, savedInstanceState)
        // Scoped to the parent fragment, so this section and the header share one view model
        // instance.
        m_headerViewModel = ViewModelProvider(requireParentFragment()).get(BottomSheetToHeaderViewModel::class.java)
        return view
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        m_sectionTitle = view.findViewById(R.id.section_title)
        m_sectionDivider = view.findViewById(R.id.section_divider)
        m_listContainer = view.findViewById(R.id.list_container)
        // Re-runs handleVisibility on each title mode change, only while this view's lifecycle is
        // active.
        m_headerViewModel.getTitleModeLiveData()
            .observe(viewLifecycleOwner) { handleVisibility() }
    }

    override fun onDestroyViewGuarded() {
        m_sectionTitle = null
        m_sectionDivider = null
        m_listContainer = null
        super.onDestroyViewGuarded()
    }

    override fun createSubscription(
        subscriptionKey: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?,
    ): ContractDetailsOrderSubscription {
        // Passing the section logic lets the new subscription register itself with the contract
        // details manager at this fragment's carousel index.
        return ContractDetails4OrderSubscription(subscriptionKey, fragmentLogic(), fragmentLogic().cdData())
    }

    override fun createSubscriptionKeyImpl(
        objectName: String,
        priority: BaseSubscription.SubscriptionKey?,
        orderingId: Int
    ): BaseSubscription.SubscriptionKey {
        // Appending conidEx to the object name gives each contract its own subscription key, so
        // sections for different contracts do not share one subscription.
        return super.createSubscriptionKeyImpl("${objectName}_${fragmentLogic().conidEx}", priority, orderingId)
    }

    override fun onResumeGuarded() {
        getOrCreateSubscription().model.addExtraListener(m_extraListener)
        val orderSheetFragment = childFragmentManager
            .findFragmentByTag("ORDER_SHEET")
                as ContractDetailsOrderBottomSheet?
        val selectedOrder = (subscription as ContractDetails4OrderSubscription?)?.selectedOrderRow()
        // After recreation the sheet fragment may survive while this fragment is new; if a row is
        // still selected, the sheet is filled again from current data.
        if (orderSheetFragment != null && selectedOrder != null) {
            initSheetFromOrder(selectedOrder, orderSheetFragment)
        }
        super.onResumeGuarded()
    }

    override fun onPauseGuarded() {
        getOrCreateSubscription().model.removeExtraListener(m_extraListener)
        super.onPauseGuarded()
    }

    override fun createOrdersAdapter(ordersModel: LiveOrdersTableModel): ContractOrdersAdapter {
        // Rows use the compact order column and the contract_details_4 row layout.
        return ContractDetailsOrdersAdapter(
            activity,
            ordersModel,
            this,
            CompactOrderRowColumn(CompactOrderRowColumn.CompactOrderRowViewHolder.CompactOrderRowViewHolderParams()),
            R.layout.contract_details_4_order_row,
        )
    }

    override fun onCreateDialog(id: Int, bundle: Bundle?, activity: Activity): Dialog? {
        return when (id) {
            // Builds the cancel-order confirmation only while an order sheet is present, and falls
            // back to the base dialog otherwise. YES removes the dialog and cancels through the
            // sheet; NO removes it and clears the sheet's active-dialog flag.
            12 -> {
                val sheet = childFragmentManager
                    .findFragmentByTag("ORDER_SHEET")
                        as ContractDetailsOrderBottomSheet?
                sheet?.let {
                    it.confirmCancelOrderDialogActive(true)
                    BaseUIUtil.createOKCancelDialog(
                        activity,
                        L.getString(R.string.ARE_YOU_SURE_TO_CANCEL_ORDER), R.string.YES, R.string.NO,
                        {
                            activity.removeDialog(12)
                            it.cancelOrder()
                        },
                        {
                            activity.removeDialog(12)
                            it.confirmCancelOrderDialogActive(false)
                        }
                    )
                } ?: super<BaseContractDetailsOrdersFragment>.onCreateDialog(id, bundle, activity)
            }
            else -> super<BaseContractDetailsOrdersFragment>.onCreateDialog(id, bundle, activity)
        }
    }

    /**
     * Returns early without an activity. Recurring investment rows go to the manager's SSO flow,
     * and other rows open the edit screen or a bottom sheet.
     */
    override fun onLiveOrderClick(row: LiveOrderRow) {
        val activity = this.activityIfSafe
        if (activity == null) {
            logger().err("onLiveOrderClick Error occurred. Activity is null")
            return
        }

        if (row is LiveOrderRecurringInvestmentRow) {
            RecurringInvestmentManager.manageRecurringInvestmentSso(
                activity,
                row.data().recurringInvestmentId(),
                row.data().custAcctNumber(),
            )
            return
        }

        val record = row.record()
        if (record != null) {
            if (BaseUtils.isNull(record.conidExch())) {
                logger().err(".onLiveOrderClick Click on order without conidExch: $record")
                Toast.makeText(
                    activity, L.getString(R.string.NOT_ENOUGH_DATA_DISPLAY_ORDER), Toast.LENGTH_SHORT
                ).show()
                return
            }
            // Rows whose status does not allow editing are ignored without any message.
            if (!OrderUtils.allowOrderEditOpening(record.orderStatus())) {
                return
            }

            if (record.isEventTrading) {
                // Don't show popup for the event trading order, just open edit order
                openOrderEditActivity(record, null)
            } else if (!childFragmentManager.isStateSaved) {
                ContractDetailsOrderBottomSheet().apply {
                    initSheetFromOrder(row, this)
                }.also { it.show(childFragmentManager, "ORDER_SHEET") }
                (subscription as ContractDetails4OrderSubscription?)?.selectedOrderRow(row)
            } else {
                logger().err(".onLiveOrderClick bottom sheet dialog was not shown due childFragmentManager has been saved")
            }
        } else {
            logger().err(".onLiveOrderClick can't open order. Record is null")
        }
    }

    /**
     * For each row whose orderId equals the selected row's, the sheet gets that row and the
     * records of all rows. With no open sheet or no selection, nothing happens.
     */
    private fun updateOrderBottomSheetIfNeeded(orders: List<BaseOrderRow>) {
        if (activityIfSafe == null) {
            return
        }

        val orderSheetFragment = childFragmentManager
            .findFragmentByTag("ORDER_SHEET")
        val selectedOrder = (subscription as ContractDetails4OrderSubscription?)?.selectedOrderRow()
        if (orderSheetFragment != null && selectedOrder != null) {
            for (updatedOrder in orders) {
                if (BaseUtils.equals(updatedOrder.orderId(), selectedOrder.orderId())) {
                    val sheet = orderSheetFragment as ContractDetailsOrderBottomSheet
                    sheet.updateOrder(updatedOrder)
                    sheet.updateOrders(mutableListOf<OrderDataRecord>().apply {
                        orders.forEach {
                            it.record()?.let { record -> add(record) }
                        }
                    })
                }
            }
        }
    }

    /**
     * Works out whether the exit strategy action is available from the row status, whether a cash
     * quantity is set, the order type, the contract record, the cumulative fill and tool
     * availability. It then gives the sheet the row and all stored orders before calling initOrder
     * with that flag.
     */
    private fun initSheetFromOrder(row: LiveOrderRow?, sheet: ContractDetailsOrderBottomSheet) {
        if (row == null) {
            logger().err(".initSheetFromOrder can't init Order bottom sheet due row is null")
            return
        }

        val data = fragLogic?.cdData()
        if (data == null) {
            logger().err(".initSheetFromOrder can't init Order bottom sheet due CD data is null")
            return
        }

        val orderRecord = row.record()
        if (orderRecord != null) {
            val availableAction = (PostTradeExperienceUtils.shouldHideExitStrategy(
                row.status,
                orderRecord.cashQuantity() != null,
                OrderTypeToken.getByKey(orderRecord.orderType()),
                m_record,
                orderRecord.cumFill(),
                orderRecord.exitStrategyToolAvailable()
            ).availability() == OrderActionsViewModel.OrderActionAvailability.AVAILABLE)

            sheet.updateOrder(row)
            // The helper is the ContractLiveOrdersLogic made in the subscription's
            // createLogicInstance, so its storage holds every order of that logic.
            val orders = (getOrCreateSubscription().model.helper() as ContractLiveOrdersLogic).storage()
            // If the storage has no order map, null is passed on instead of a list.
            sheet.updateOrders(orders.orders()?.values?.toList())
            sheet.initOrder(row, data, availableAction)
        } else {
            logger().err(".initSheetFromOrder can't initialize bottom sheet. Record is null")
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.contract_details_4_orders_section
    }

    override fun loggerName(): String {
        return "ContractDetails4OrdersSectionFragment"
    }

    override fun removeDivider() = true
}
