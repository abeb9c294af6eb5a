/*
 * Shows one order in a contract-details bottom sheet and offers modify, cancel and exit-strategy
 * actions on it. The host supplies the row, the contract data and the exit-tool flag through
 * initOrder, which may run before or after the view exists, so both initOrder and view creation
 * apply them. updateOrder refreshes the row or closes the sheet once the order is cancelled or
 * filled, and updateOrders supplies the list used for the OCA cancel warning. Cancelling is
 * delegated to CancelOrderLogic with this class as its data provider: cancelStarted shows a
 * progress dialog, and the processor from cancelOrderProcessor hides it, shows any message text
 * and dismisses the sheet.
 */
package cylerel.activity.contractdetails

import account.AllocationDataHolder

import amc.datamodel.orders.BaseOrderRow

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

import com.connection.util.BaseUtils

import cylerel.activity.base.BaseActivity
import cylerel.activity.contractdetails2.ContractDetailsActivity2
import cylerel.activity.futuredelivery.DeliveryIntentActivity
import cylerel.activity.orders.CompactOrderRowColumn
import cylerel.activity.orders.CompactOrderRowColumn.CompactOrderRowViewHolder
import cylerel.activity.orders.CompactOrderRowColumn.CompactOrderRowViewHolder.CompactOrderRowViewHolderParams
import cylerel.activity.orders.CompactOrderRowColumn.CompactOrderRowViewHolder.CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel
import cylerel.activity.orders.ExitStrategyActivity
import cylerel.activity.orders.OrderListUtils
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.activity.orders.BaseOrderEditFragment
import cylerel.shared.activity.orders.CancelOrderLogic
import cylerel.shared.activity.orders.ManualCancelTimeDialog
import cylerel.shared.activity.orders.OrderUtils
import cylerel.shared.i18n.L
import cylerel.shared.orders.OrderStatus
import cylerel.shared.ui.AlertDialogFragment
import cylerel.shared.ui.ProgressDialogFragment
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.util.ActivityRequestCodes
import cylerel.shared.util.BaseUIUtil

import orders.CancelOrderMessage
import orders.ICancelOrderProcessor
import orders.OrderDataRecord

import utils.DevOverrides
import utils.IDevOverrides
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams

class ContractDetailsOrderBottomSheet : TwsBottomSheetDialogFragment(),
    CancelOrderLogic.ICancelOrderDataProvider {

    companion object {
        const val TAG = "ORDER_SHEET"

        /**
         * Used both as the child tag of the OCA warning dialog and as the fragment-result key
         * listened for in onCreateViewGuarded, so the warning's answer reaches that listener.
         */
        const val OCA_CANCEL_WARNING_DIALOG_TAG = "OCA_CANCEL_WARNING_DIALOG_TAG"
    }

    /**
     * Lets onAttach find a progress dialog that is still in the child fragment manager after
     * recreation.
     */
    private val PROGRESS_TAG = "PROGRESS"
    /**
     * Null until cancelStarted creates it or onAttach restores it; the cancel processor dismisses
     * it.
     */
    private var m_progressDialog: ProgressDialogFragment? = null
    /**
     * Set only by initOrder; supplies the record and data for the delivery-intent screen and the
     * exit-strategy intent, and stays null if initOrder never ran.
     */
    private var m_cdData: ContractDetailsData? = null
    private val ALERT_TAG = "ALERT"

    /**
     * Current order, null until initOrder; orderId, cancelIsAllowed and cancelOrder dereference it
     * with !!, so they must not run before initOrder.
     */
    private var m_orderRow: BaseOrderRow? = null
    private var m_compactOrderRowViewHolder
    : CompactOrderRowColumn.CompactOrderRowViewHolder? = null
    /**
     * Nullable so that "not yet given" differs from false; view creation applies it only when set
     * and otherwise keeps the layout's default visibility.
     */
    private var m_showExitTool: Boolean? = null

    /**
     * Set from outside through confirmCancelOrderDialogActive; when updateOrder closes the sheet,
     * it also removes activity dialog 12 if this is true.
     */
    private var m_confirmCancelOrderDialogActive: Boolean = false
    private var m_exitStrategy: LinearLayout? = null
    /**
     * May be null; passed as is to the OCA warning check on every cancel tap.
     */
    private var m_orderDataRecordList: List<OrderDataRecord>? = null

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val bottomSheetLayout = inflater.inflate(R.layout.cd_order_bottom_sheet, null)
        val orderRow: View = bottomSheetLayout.findViewById(R.id.order_row)
        // Kept in a field so initOrder and updateOrder can redraw the same row later; it stays
        // null before the view is created, which is why those calls use ?.
        m_compactOrderRowViewHolder = CompactOrderRowViewHolder(
            orderRow,
            CompactOrderRowViewHolderParams(
                false,
                true,
                GroupingLineVisibilityLevel.HIDE_ALL,
                false,
                false
            )
        )
        val modifyOrder = bottomSheetLayout.findViewById<LinearLayout>(R.id.modify_order)
        val cancelOrder = bottomSheetLayout.findViewById<LinearLayout>(R.id.cancel_order)
        m_exitStrategy = bottomSheetLayout.findViewById(R.id.exit_strategy)

        // show delivery related texts in place of R.string.MODIFY and R.string.CANCEL
        m_orderRow?.let {
            // Draws the row when initOrder ran before the view existed; when initOrder runs later,
            // it updates the holder itself.
            m_compactOrderRowViewHolder?.update(it)
            val record = it.record()
            if (record != null && record.isPhysicalDeliveryContract) {
                modifyOrder.findViewById<TextView>(R.id.modify_text).setText(R.string.MODIFY_INTENT)
                cancelOrder.findViewById<TextView>(R.id.cancel_text).setText(R.string.CANCEL_INTENT)
            }
        }

        // The sheet is dismissed at the end unless the record or the activity is null; those cases
        // return early and leave it open.
        modifyOrder.setOnClickListener {
            m_orderRow?.let {
                val record = it.record()
                if (record == null) {
                    logger().err("modifyOrder.setOnClickListener click listener: can't process event. Record is null")
                    return@setOnClickListener
                }

                val activity = activity
                if (activity == null) {
                    logger().err("modifyOrder.setOnClickListener click listener: can't process event. Activity is null")
                    return@setOnClickListener
                }

                when {
                    // The first matching case wins. A missing conidExch only shows a toast, a
                    // physical-delivery order goes to the delivery-intent flow, and any other
                    // order opens the edit screen only if its status allows it; otherwise nothing
                    // happens before dismiss.
                    BaseUtils.isNull(record.conidExch()) -> {
                        logger().err("modifyOrder.setOnClickListener Click on order without conidExch: $record")
                        Toast.makeText(activity, R.string.NOT_ENOUGH_DATA_DISPLAY_ORDER, Toast.LENGTH_SHORT).show()
                    }

                    record.isPhysicalDeliveryContract -> {
                        // ContractDetailsActivity2 handles the delivery intent itself; other
                        // IContractDetails hosts open DeliveryIntentActivity with the stored
                        // contract data, and any other host does nothing.
                        if (activity is ContractDetailsActivity2) {
                            (activity as ContractDetailsActivity2).onDeliveryIntent()
                        } else if (activity is IContractDetails) {
                            ContractDetailsActUtils.openAlternativeOrderScreen(
                                activity as IContractDetails,
                                m_cdData?.record(),
                                m_cdData?.data(),
                                DeliveryIntentActivity::class.java,
                                null
                            )
                        }
                    }

                    OrderUtils.allowOrderEditOpening(record.orderStatus()) -> {
                        val intent = BaseOrderEditFragment.getStartIntent(
                            activity, record, true, null
                        )
                        roRwSwitchLogic().startActivityRwMode(intent)
                    }
                }
            }
            // Also runs when m_orderRow is null, so a tap with no order just closes the sheet.
            dismiss()
        }

        // Unlike the other actions, this does not dismiss the sheet; it stays open until the
        // cancel processor closes it or updateOrder sees a final status.
        cancelOrder.setOnClickListener {
            activity?.let { activity ->
                m_orderRow?.let {
                    // After full authorisation, the OCA warning is shown if the check asks for it;
                    // otherwise activity dialog 12 is shown with the order id in its bundle, under
                    // the same key the exit-strategy intent uses.
                    RoRwSwitchLogic.startFullAuthIfNeeded(activity, null) { context ->
                        if (OrderListUtils.runNeedsToShowOcaCancelWarningCheck(
                                m_orderDataRecordList,
                                it.record()
                            )
                        ) {
                            // The tag lookup keeps repeated taps from stacking a second warning
                            // dialog.
                            if (childFragmentManager.findFragmentByTag(OCA_CANCEL_WARNING_DIALOG_TAG) == null) {
                                TwsDialogFragment.newInstance(
                                    TwsDialogFragmentParams.createOcaCancelWarningDialogParams()
                                ).show(childFragmentManager, OCA_CANCEL_WARNING_DIALOG_TAG)
                            }
                        } else {
                            (context as Activity).showDialog(
                                12,
                                bundleOf("cylerel.act.order.orderId" to (it.record()?.key() as Long?))
                            )
                        }
                    }
                }
            }
        }

        // Applies a flag that initOrder stored before the view existed; a later initOrder sets
        // visibility directly through m_exitStrategy.
        if (m_showExitTool != null) {
            BaseUIUtil.visibleOrGone(m_exitStrategy!!, m_showExitTool!!)
        }

        // Relies on the layout containing exit_strategy, since the field is dereferenced with !!.
        m_exitStrategy!!.setOnClickListener {
            activity?.let { activity ->
                m_orderRow?.let {
                    RoRwSwitchLogic.startFullAuthIfNeeded(activity, null) { context ->
                        val side: Char = it.side
                        // Built from the callback's context rather than the fragment's activity,
                        // and started for a result there, so the host activity receives
                        // EXIT_STRATEGY_REQUEST.
                        val intent = ExitStrategyActivity.createIntent(context, side)
                        intent.putExtra("cylerel.act.order.orderId", orderId())
                        intent.putExtra("cylerel.contractdetails.data", m_cdData?.data())
                        (context as Activity).startActivityForResult(
                            intent,
                            ActivityRequestCodes.EXIT_STRATEGY_REQUEST
                        )
                    }
                    // Called as soon as startFullAuthIfNeeded returns, whether or not its callback
                    // has run yet.
                    dismiss()
                }
            }
        }
        // Registered with this fragment as lifecycle owner; an OK answer from the OCA warning
        // cancels straight away through cancelOrder without showing dialog 12.
        childFragmentManager.setFragmentResultListener(
            OCA_CANCEL_WARNING_DIALOG_TAG, this
        ) { _: String, bundle: Bundle ->
            val result: Int = bundle.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE)
            if (result == TwsDialogFragment.RESULT_CODE_OK) {
                this@ContractDetailsOrderBottomSheet.cancelOrder()
            }
        }

        return bottomSheetLayout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Recovers the progress dialog reference after recreation, so that a later cancel result
        // can still dismiss it.
        m_progressDialog = childFragmentManager.findFragmentByTag(PROGRESS_TAG) as ProgressDialogFragment?
        val manualCancelTimeDialog : ManualCancelTimeDialog? =
            activity()?.supportFragmentManager?.findFragmentByTag("manualCancelTimeTag") as ManualCancelTimeDialog?
        if (manualCancelTimeDialog != null) {
            // A throwaway CancelOrderLogic only reconnects a manual cancel-time dialog that is
            // still in the activity's fragment manager.
            val logic = CancelOrderLogic(this)
            logic.setCancelTimeDialogListener(manualCancelTimeDialog)
        }
    }

    /**
     * Safe to call before the view exists: the values are stored here and applied again during
     * view creation.
     */
    fun initOrder(orderRow: BaseOrderRow, cdData: ContractDetailsData, showExitTool: Boolean) {
        m_orderRow = orderRow
        m_compactOrderRowViewHolder?.update(orderRow)
        m_cdData = cdData
        m_showExitTool = showExitTool
        m_exitStrategy?.let { BaseUIUtil.visibleOrGone(it, showExitTool) }
    }

    fun updateOrder(orderRow: BaseOrderRow) {
        val overrides: DevOverrides = IDevOverrides.INSTANCE
        // && binds tighter than ||, so the row is accepted when dev overrides both are enabled and
        // allow filled status, or when the status is neither cancelled nor filled. For example,
        // FILLED with overrides off goes to the else branch.
        if (overrides.overridesEnabled() && overrides.allowOpeningFilledOrderStatus() ||
            orderRow.status != OrderStatus.CANCELLED.id && orderRow.status != OrderStatus.FILLED.id
        ) {
            m_orderRow = orderRow
            m_compactOrderRowViewHolder?.update(orderRow)
        } else if (!isStateSaved) {
            dismiss()
            if (m_confirmCancelOrderDialogActive) {
                activity?.removeDialog(12)
                confirmCancelOrderDialogActive(false)
            }
        }
    }

    fun cancelOrder() {
        val logic = CancelOrderLogic(this)
        // Requires initOrder to have run; the account is looked up from the row's allocation id.
        val acctId = AllocationDataHolder.findAccountByAllocId(m_orderRow!!.account)
        logic.startToCancel(acctId)
        confirmCancelOrderDialogActive(false)
    }

    override fun cancelOrderProcessor(): ICancelOrderProcessor {
        return object : ICancelOrderProcessor {
            override fun onOrderCancelled(cancelOrderMessage: CancelOrderMessage?) {
                // Dismisses the progress dialog only while it is still attached.
                if (m_progressDialog != null && m_progressDialog!!.isAdded) {
                    m_progressDialog?.dismiss()
                }
                // The alert appears only when the message has text; the sheet, while added, closes
                // either way.
                if (activity != null && BaseUtils.isNotNull(cancelOrderMessage?.text())) {
                    val alertDialog = AlertDialogFragment()
                    val bundle = AlertDialogFragment.createFragmentBundle(
                        0, null, cancelOrderMessage!!.text(), L.getString(R.string.OK), null
                    )
                    alertDialog.arguments = bundle
                    alertDialog.show((activity as AppCompatActivity).supportFragmentManager, ALERT_TAG)
                }
                // Guards against dismissing a sheet that is already closed, for example after
                // updateOrder removed it.
                if (isAdded) {
                    dismiss()
                }
            }

            override fun fail(reason: String?) {
                // Unlike the success path, the progress dialog is dismissed without checking
                // whether it is added.
                m_progressDialog?.dismiss()
                if (activity != null && BaseUtils.isNotNull(reason)) {
                    val alertDialog = AlertDialogFragment()
                    val bundle = AlertDialogFragment.createFragmentBundle(
                        0, null, reason, L.getString(R.string.OK), null
                    )
                    alertDialog.arguments = bundle
                    alertDialog.show((activity as AppCompatActivity).supportFragmentManager, ALERT_TAG)
                }
                if (isAdded) {
                    dismiss()
                }
            }
        }
    }

    /**
     * Throws if called before initOrder, because of the !!.
     */
    override fun orderId(): Long {
        return m_orderRow!!.orderId()
    }

    /**
     * The safe cast yields null when the host is not a BaseActivity.
     */
    override fun activity(): BaseActivity<out BaseSubscription>? {
        return activity as? BaseActivity<out BaseSubscription>
    }

    override fun loggerName(): String {
        return "ContractDetailsOrderBottomSheet"
    }

    /**
     * The progress dialog goes into the child fragment manager under PROGRESS_TAG, so that
     * onAttach can find it again.
     */
    override fun cancelStarted() {
        val currentActivity: Activity? = activity
        if (currentActivity != null) {
            m_progressDialog = ProgressDialogFragment()
            m_progressDialog?.init(false, null)
            m_progressDialog?.show(childFragmentManager, PROGRESS_TAG)
        } else {
            logger().err(".cancelStarted can't show progress dialog due fragment is not attached")
        }
    }

    /**
     * Decided only by the current row's status.
     */
    override fun cancelIsAllowed(): Boolean {
        return OrderStatus.cancellationAllowed(m_orderRow!!.status)
    }

    /**
     * Null means no negative-button callback is supplied.
     */
    override fun negativeCalBack(): Runnable? {
        return null
    }

    /**
     * Null means no dismiss listener is supplied.
     */
    override fun dialogDismissListener(): DialogInterface.OnDismissListener? {
        return null
    }

    fun confirmCancelOrderDialogActive(confirmDialogActive: Boolean) {
        m_confirmCancelOrderDialogActive = confirmDialogActive
    }

    /**
     * Only stores the list; the OCA check reads it on the next cancel tap.
     */
    fun updateOrders(records: List<OrderDataRecord>?) {
        m_orderDataRecordList = records
    }
}
