/*
 * Runs the one-cancels-another section of an order-entry row. It links the row's buttons and
 * panels to the staged orders and group type that OneCancelsAnotherDataManager keeps as a shared
 * singleton. Order rules decide whether the section is shown, and an order status record decides
 * whether a pending-group list fragment replaces it. Starting a group runs in a fixed order: an
 * optional cash-quantity warning dialog, then the account and verification checks, then either a
 * preview request or the launch of the group activity. update() compares local snapshots with the
 * manager and rebuilds the staged list when they differ, and a flagged activity result triggers
 * updated().
 */
package cylerel.shared.activity.orders

import account.Account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener

import com.connection.util.BaseUtils

import contract.SecType

import control.Control
import control.Side

import cylerel.activity.orders.AttachedOrderType
import cylerel.activity.orders.OrderListUtils
import cylerel.activity.orders.oca.OneCancelsAnotherDataManager
import cylerel.activity.orders.oca.OneCancelsAnotherOrder
import cylerel.activity.orders.oca.OneCancelsAnotherRules
import cylerel.activity.orders.pendingOcaOrderList.PendingOcaOrderListFragmentParams
import cylerel.shared.R
import cylerel.shared.activity.orders.OrderDataParcelable.ParcelableContext.SAVE_STATE
import cylerel.shared.activity.selectcontract.ContractSelectedParcelable
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.persistent.OrderEntryIntro
import cylerel.shared.ui.StagedOcaOrderListFooterViewHolder
import cylerel.shared.util.ActivityRequestCodes
import cylerel.shared.util.BaseUIUtil

import java.util.concurrent.atomic.AtomicBoolean

import messages.InvalidDataException

import orders.CreateOrderRequest
import orders.OrderRulesResponse
import orders.OrderStatusRecord

import utils.NamedLogger
import utils.S
import utils.SharedUtils
import utils.parseFromJson
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams

/**
 * orderDataHolder may be null, and then every action that starts or changes a group returns early.
 */
class OneCancelsAnotherController(
    override val row: View,
    private val orderEditProvider: IBaseOrderEditProvider,
    private val orderDataHolder: BaseOrderEntryDataHolder?
) : SimpleController(row, orderEditProvider.activity) {

    private val logger = NamedLogger("OneCancelsAnotherController")
    /**
     * These are snapshots of the manager's state; update() compares them against fresh reads to
     * decide whether to rebuild the row.
     */
    private var stagedGroupType = OneCancelsAnotherDataManager.instance().stagedGroupType()
    private var stagedOrders = OneCancelsAnotherDataManager.instance().stagedOrders()

    /**
     * A list with one nullable view, so that checkVisibility can toggle every badge in one loop.
     */
    private val newBadges: List<View?> = listOf(
        row.findViewById(R.id.expander_new_label))

    private val startOcaButton = row.findViewById<View>(R.id.start_oca_button)
    private val editButton = row.findViewById<View>(R.id.edit_button)
    private val cancelButton = row.findViewById<View>(R.id.cancel_button)

    private val ocaPanel = row.findViewById<ViewGroup>(R.id.oca_panel)
    private val listContainer = row.findViewById<ViewGroup>(R.id.oca_list_panel)
    private val detailsListContainer = row.findViewById<ViewGroup>(R.id.oca_list_container)
    private val stagedOcaOrderListFooterViewHolder = row.findViewById<View>(R.id.staged_oca_order_list_view_holder).let { StagedOcaOrderListFooterViewHolder(it) }
    private val ocaPendingOrderListFragmentContainer: FrameLayout = row.findViewById(R.id.oca_pending_order_list_fragment_container)
    private val ocaSubmitContent = row.findViewById<ViewGroup>(R.id.oca_submit_content)
    private var orderRules: OrderRulesResponse? = null

    private var showPendingOcaOrderListFragment = false

    private var secTypes : Array<String>? = null

    /**
     * This continues the start flow only after an OK result from the cash-quantity warning dialog;
     * the request key equals the tag used when that dialog is shown.
     */
    private val fragmentResultListener = FragmentResultListener{ requestKey, result ->
        if (TwsDialogFragment.RESULT_CODE_OK == result.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) && S.equalsIgnoreCase("YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES", requestKey)) {
            requestPreviewForValidationIfNeeded()
        }
    }

    /**
     * Cleanup runs only for a primary order, so opening a secondary order does not clear the group
     * it belongs to.
     */
    init {
        if (orderEditProvider.isOCASecondaryOrder.not()) {
            OneCancelsAnotherDataManager.instance().cleanupIfNeeded(orderEditProvider.localOrderId())
        }
        // Both containers start hidden until rules or a status record decide which one to show.
        ocaSubmitContent.visibility = View.GONE
        ocaPendingOrderListFragmentContainer.visibility = View.GONE

        startOcaButton?.setOnClickListener { verifyMainOrderToStartOCA() }
        editButton?.setOnClickListener { verifyMainOrderToStartOCA() }
        row.findViewById<View>(R.id.RowLabel)?.setOnClickListener { verifyMainOrderToStartOCA() }
        cancelButton?.setOnClickListener { orderEditProvider.showOcaRemoveDialog() }

        updateStagedOrders()

        stagedOcaOrderListFooterViewHolder.bind(StagedOcaOrderListFooterViewHolder.StagedOcaOrderListFooterViewHolderBindParams(OneCancelsAnotherDataManager.instance().stagedGroupType()))
    }

    /**
     * Changes are detected by comparing the snapshots with the manager's current values; the
     * listeners are told through updated() only when something differs.
     */
    override fun update(o: Any?) {
        checkVisibility()
        val staged = OneCancelsAnotherDataManager.instance().stagedOrders()
        val stagedType = OneCancelsAnotherDataManager.instance().stagedGroupType()
        if (stagedOrders != staged || stagedGroupType != stagedType) {
            // The snapshot must be replaced before updateStagedOrders runs, because that method
            // reads the field and not the manager.
            stagedOrders = staged
            updateStagedOrders()
            stagedGroupType = stagedType

            stagedOcaOrderListFooterViewHolder.bind(StagedOcaOrderListFooterViewHolder.StagedOcaOrderListFooterViewHolderBindParams(OneCancelsAnotherDataManager.instance().stagedGroupType()))
            updated()
        }
    }

    /**
     * The allowed security-type keys come from the rules JSON. When simSupportedSecTypes is set,
     * the fixed simulated list is used instead and the rules are ignored. The keys are also stored
     * in secTypes for the activity launch.
     */
    fun checkOneCancelsAnotherVisibility(orderRulesResponse: OrderRulesResponse?) {
        val rules = orderRulesResponse?.jsonPayload()?.parseFromJson(OneCancelsAnotherRules::class.java)

        val ocaSecTypes = if (simSupportedSecTypes.get()) {
            simulatedSecTypes
        } else {
            rules?.oneCancelsAnotherRule?.secTypeRestrictionList.orEmpty()
        }
        secTypes = ocaSecTypes.toTypedArray()

        var ocaIntroCanBeShown = false
        var canBeVisible = false
        // For secondary orders or when there is no data holder, both flags stay false, so the
        // panel is hidden and intros are turned off.
        if (orderDataHolder != null && !orderEditProvider.isOCASecondaryOrder) {
            val secType = orderDataHolder.secType()
            // For example, if the allowed keys map to STK and FUT and the order's secType is OPT,
            // canBeShown is false and the section stays hidden.
            val canBeShown = ocaSecTypes.map { SecType.get(it) }.contains(secType)
            if (ocaSecTypes.isNotEmpty() && logger.extLogEnabled()) {
                logger.log(".checkOneCancelsAnotherVisibility secType: $secType, allowed ocaSecTypes:" +
                        " $ocaSecTypes, canBeShown: $canBeShown")
            }
            val isNewOrder = orderDataHolder.isNewOrder()
            canBeVisible = canBeShown && isNewOrder
            // The intro flag is captured before the simplified-view override below, so intros can
            // stay enabled while the panel itself is hidden.
            ocaIntroCanBeShown = canBeVisible
            if (canBeVisible && orderDataHolder.isSimplifiedOrderEntryView) {
                canBeVisible = false
            }
        }

        // A visible pending-group list always wins over the submit content.
        ocaSubmitContent.visibility = if (canBeVisible && !showPendingOcaOrderListFragment) View.VISIBLE else View.GONE

        orderDataHolder?.updateOcaIntros(ocaIntroCanBeShown || canBeVisible)
    }

    /**
     * The rules come from orderRulesResponse(), which prefers the data holder's latest rules over
     * the stored field.
     */
    override fun checkVisibility() {
        updateFromOrderRules(orderRulesResponse())

        newBadges.forEach {
            BaseUIUtil.visibleOrGone(it, OrderEntryIntro.OCA.badgeCanBeShown())
        }
    }

    /**
     * This notifies the controller callback as a change and then tells the provider that the group
     * changed.
     */
    fun updated() {
        callback().onValueChanged(this, true)
        orderEditProvider.onOcaGroupChanged()
    }

    /**
     * This reads the local snapshot, so it can lag behind the manager until the next update().
     */
    fun hasGroup() = stagedOrders.isNotEmpty()

    fun updateFromOrderStatusRecord(orderStatusRecord: OrderStatusRecord) {
        val ocaGroupId = orderStatusRecord.ocaGroupId()
        // Only a group id containing "oco-" turns on the pending list; a null id turns it off.
        showPendingOcaOrderListFragment = ocaGroupId?.contains("oco-") == true

        val fragmentManager = baseOrderEditFragment()?.childFragmentManager
        val showOcaPendingOrderListFragmentFactoryMethod = showPendingOcaOrderListFragment && fragmentManager != null
        var showOcaPendingOrderListFragment = false
        // Without a child fragment manager, nothing is shown or hidden, and the container below is
        // set to gone.
        if (fragmentManager != null) {
            if (showOcaPendingOrderListFragmentFactoryMethod) {
                val ocaGroupIdNotNull = ocaGroupId!!
                val accountId = orderStatusRecord.account()
                val orderId = subscription()?.orderId()
                // Even when there is no order id to open the fragment with, the container is still
                // made visible and the submit content hidden.
                if (orderId != null) {
                    SharedFactory.getPendingOcaOrderListStarter().showIfNeeded(fragmentManager, PendingOcaOrderListFragmentParams(ocaGroupIdNotNull, orderId, accountId), "PENDING_OCA_ORDER_LIST_FRAGMENT_TAG", R.id.oca_pending_order_list_fragment_container)
                }
                showOcaPendingOrderListFragment = true
            } else {
                SharedFactory.getPendingOcaOrderListStarter().hideIfNeeded(fragmentManager, "PENDING_OCA_ORDER_LIST_FRAGMENT_TAG")
            }
        }

        ocaPendingOrderListFragmentContainer.visibility = if (showOcaPendingOrderListFragment) View.VISIBLE else View.GONE
        if (showOcaPendingOrderListFragment) {
            ocaSubmitContent.visibility = View.GONE
        }
    }


    /**
     * This rebuilds every row from the snapshot. For example, with three staged orders the
     * separators show on indexes 0 and 1 and are gone on the last one.
     */
    fun updateStagedOrders() {
        listContainer.removeAllViews()
        val ctx = listContainer.context
        val inflater = LayoutInflater.from(ctx)
        for (index in 0 until stagedOrders.size) {
            val oco = stagedOrders[index]
            var row = inflater.inflate(R.layout.oca_staged_order_item, null)
            // The symbol and exchange label come from the record looked up by the staged
            // contract's conidExch.
            val record = Control.instance().getRecord(oco.contractData().conidExch())
            row.findViewById<TextView?>(R.id.tvLabel)?.text = SharedUtils.getFormattedSymbolExchange(SharedUtils.getLongSymbolFromRecord(record), BaseUIUtil.getExchangeForDisplay(ctx, record))
            row.findViewById<TextView?>(R.id.tvLabelSecondary)?.text = SharedUtils.colorSideOfDescription(ctx, oco.description(), Side.get(oco.createOrderRequest().side()))
            val tvPriceDesc = row.findViewById<TextView?>(R.id.tvPriceDesc)
            tvPriceDesc?.visibility = if (BaseUtils.isNotNull(oco.priceDesc())) View.VISIBLE else View.GONE
            tvPriceDesc?.text = oco.priceDesc()

            OrderListUtils.setBracketDescription(row.findViewById(R.id.tvProfitTaker), oco.profitTakerDescription(), oco.createOrderRequest().profitTaker(), AttachedOrderType.PROFIT_TAKER)
            OrderListUtils.setBracketPriceDescription(row.findViewById(R.id.tvPtPriceDesc), oco.ptPriceDesc())

            OrderListUtils.setBracketDescription(row.findViewById(R.id.tvStopLoss), oco.stopLossDescription(), oco.createOrderRequest().stopLoss(), AttachedOrderType.STOP_LOSS)
            OrderListUtils.setBracketPriceDescription(row.findViewById(R.id.tvSlPriceDesc), oco.slPriceDesc())

            row?.findViewById<View?>(R.id.separator)?.visibility =
                if (index < stagedOrders.size - 1) View.VISIBLE else View.GONE

            listContainer.addView(row)
        }
    }

    /**
     * A secondary order never reports a user change; a primary order counts as changed whenever
     * the manager holds any staged order.
     */
    override fun changedByUser(): Boolean {
        if (orderEditProvider.isOCASecondaryOrder) {
            return false
        }

        return OneCancelsAnotherDataManager.instance().stagedOrders().isNotEmpty()
    }

    /**
     * The rules are stored here so that orderRulesResponse() has a fallback when there is no data
     * holder.
     */
    fun updateFromOrderRules(orderRules: OrderRulesResponse?) {
        this.orderRules = orderRules
        checkOneCancelsAnotherVisibility(orderRules)

        val list = OneCancelsAnotherDataManager.instance().stagedOrders()
        showHideControls(list.isNotEmpty())
    }
    fun subscription(): BaseOrderEditSubscription? = (orderDataHolder?.provider() as? BaseOrderEditProvider)?.subscription


    fun discard() {
        OneCancelsAnotherDataManager.instance().clear()
        update(null)
    }

    fun orderRulesResponse() = if (orderDataHolder != null) orderDataHolder.lastOrderRules() else orderRules

    /**
     * In cash-quantity mode a warning dialog is tried first. If it is not shown, validation
     * continues at once; otherwise fragmentResultListener resumes it on OK.
     */
    fun verifyMainOrderToStartOCA() {
        if (orderDataHolder == null) {
            return
        }
        if (orderDataHolder.isCashQuantityMode) {
            baseOrderEditFragment()?.let { fragment ->
                val fragmentManager = fragment.childFragmentManager
                val existingDialogFragment = TwsDialogFragment.tryShowIfNotSuppressedGetFragment(fragmentManager, TwsDialogFragmentParams.createOcaCashQtyWarningDialogParams(), "YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES")
                if (existingDialogFragment == null) {
                    requestPreviewForValidationIfNeeded()
                }
            }
        } else {
            requestPreviewForValidationIfNeeded()
        }
    }

    /**
     * The checks run in order and stop at the first failure: account selected, SaveOsaGroup
     * verification, then request building, whose InvalidDataException message is shown to the
     * user.
     */
    fun requestPreviewForValidationIfNeeded() {
        if (orderDataHolder == null) {
            return
        }
        if (Account.isNullOrHint(orderDataHolder.account())) {
            orderEditProvider.showAccountNotSelectedDialog()
            return
        }
        val verification = orderDataHolder.verify(BaseOrderEntryDataHolder.VerificationType.SaveOsaGroup)
        if (BaseUtils.isNotNull(verification)) {
            orderEditProvider.setMessageState(verification)
            return
        }

        try {
            val request = createOrderRequest()
            val parentOrder = OneCancelsAnotherDataManager.instance().parentOrder()
            // If the current request equals the staged parent's request, the screen opens
            // directly. Otherwise only a preview for validation is requested, and this method does
            // not open the screen.
            if (!BaseUtils.equals(request, parentOrder?.createOrderRequest())) {
                subscription()?.requestOrderPreviewForOCAValidation(request)
            } else {
                startOneCancelsAnotherScreen()
            }
        } catch (e: InvalidDataException) {
            orderEditProvider.setMessageState(e.message)
        }
    }


    /**
     * The dialog result is delivered only if this is registered on the same fragment whose child
     * manager shows the dialog.
     */
    fun setupFragmentDialogListenerIfNeeded(fragment: Fragment?) {
        fragment?.childFragmentManager
            ?.setFragmentResultListener("YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES", fragment, fragmentResultListener)
    }

    fun baseOrderEditFragment(): BaseOrderEditFragment<*, *>? {
        return (orderEditProvider as? BaseOrderEditProvider)?.fragment()
    }

    /**
     * The intro is closed and its badge hidden before launch. The activity starts only when the
     * holder has a SAVE_STATE parcelable, after the manager is seeded with a parent order built
     * from the current entry.
     */
    fun startOneCancelsAnotherScreen() {
        if (orderDataHolder == null) {
            return
        }
        OrderEntryIntro.OCA.let {
            it.close()
            it.hideNewBadge()
        }
        orderEditProvider.activity?.also { activity ->
            if (orderDataHolder.getParcelable(SAVE_STATE) != null) {
                try {
                    val parentOrder = createParentOrder(orderDataHolder)
                    OneCancelsAnotherDataManager.instance().startOca(parentOrder)
                    SharedFactory.startOneCancelsAnotherActivity(activity, resultLauncher, secTypes)
                } catch (e: InvalidDataException) {
                    orderEditProvider.setMessageState(e.message)
                }
            }
        }
    }

    /**
     * This is registered while the controller is being constructed, which keeps it ahead of the
     * lifecycle point after which the activity-result API rejects registration.
     */
    private val resultLauncher = orderEditProvider.registerForActivityResult(ActivityResultCallback { activityResult ->
        if (activityResult.resultCode == ActivityRequestCodes.ONE_CANCELS_ANOTHER) {
            BaseTwsPlatform.invokeInUIThread {
                activityResult.data?.extras?.let { bundle ->
                    if (bundle.getBoolean("cylerel.act.order.orderData.oca.wasModified")) {
                        updated()
                    }
                }
            }
        }
    })


    /**
     * This keeps the manager's parent order in step with the current entry, only for a primary
     * order that already has staged children.
     */
    fun updateParentOrderIfNeeded() {
        if (orderDataHolder == null) {
            return
        }
        if (hasGroup() && !orderEditProvider.isOCASecondaryOrder) {
            try {
                val parentOrder = createParentOrder(orderDataHolder)
                OneCancelsAnotherDataManager.instance().updateParentOrderIfNeeded(parentOrder)
            } catch (e: InvalidDataException) {
                orderEditProvider.setMessageState(e.message)
            }
        }
    }

    /**
     * This can throw InvalidDataException from createOrderRequest, which is why every caller wraps
     * it.
     */
    fun createParentOrder(dataHolder: BaseOrderEntryDataHolder) = OneCancelsAnotherOrder.createGroupParentOrder(
        orderEditProvider.localOrderId(),
        contractData(), dataHolder.getParcelable(SAVE_STATE), createOrderRequest())

    private fun createOrderRequest() = orderEditProvider.createOrderRequest(true, false)

    /**
     * Nothing happens when the holder or its SAVE_STATE parcelable is missing, so the child is
     * silently dropped.
     */
    fun addChildOrder(createOrderRequestParam: CreateOrderRequest) {
        orderDataHolder?.getParcelable(SAVE_STATE)?.also {
            val childOrder = OneCancelsAnotherOrder.createChildOrder(
                orderEditProvider.localOrderId(),
                contractData(), previousContractData(), it, createOrderRequestParam)
            OneCancelsAnotherDataManager.instance().addChildOrder(childOrder)
        }
    }

    fun contractData() = ContractSelectedParcelable.createFromRecord(orderEditProvider.getRecordOrSnapshot())

    private fun previousContractData() = orderEditProvider.previousContractData()

    /**
     * This reads the manager directly, not the local snapshot, so the result reflects changes not
     * yet picked up by update().
     */
    fun getOCAChildOrders(): List<CreateOrderRequest> {
        return OneCancelsAnotherDataManager.instance().stagedOrders().map { it.createOrderRequest() }
    }

    fun getStagedOCAGroupType(): String {
        return OneCancelsAnotherDataManager.instance().stagedGroupType().codeName()
    }

    /**
     * The later call for editButton decides its state: it shows only for a new order that is not
     * done, while the cancel button shows for any new order.
     */
    fun showHideControls(hasGroup: Boolean) {
        BaseUIUtil.visibleOrGone(startOcaButton, !hasGroup)
        BaseUIUtil.visibleOrGone(ocaPanel, hasGroup)
        val isNewOrder = orderDataHolder?.isNewOrder() == true
        BaseUIUtil.visibleOrGone(cancelButton, isNewOrder)
        BaseUIUtil.visibleOrGone(editButton, isNewOrder)
        BaseUIUtil.visibleOrGone(editButton, isNewOrder && orderDataHolder?.orderIsDone()?.not() == true)
        BaseUIUtil.visibleOrGone(detailsListContainer, hasGroup)
    }

    /**
     * Each staged child's order data and its create-order request get the same account and
     * allocation values; null arguments are passed on as null and clear those values.
     */
    fun changeGroupAccount(account: String?, allocationMethod: Char?, allocationPctChange: Double?) {
        val children = OneCancelsAnotherDataManager.instance().stagedOrders()
        for (child in children) {
            val orderParcelable = child.orderData()
            orderParcelable.account(account)
            orderParcelable.allocationMethod(allocationMethod?.toString())
            orderParcelable.allocationPctChange(allocationPctChange?.toString())
            child.createOrderRequest().apply {
                account(account)
                allocationMethod(allocationMethod)
                allocationPctChange(allocationPctChange)
            }
        }
    }

    /**
     * The flag is shared by every controller instance and is read on each visibility check.
     */
    companion object {
        @JvmStatic
        val simSupportedSecTypes = AtomicBoolean()
        /**
         * Keys of four fixed security types, used instead of the rules' restriction list while
         * simSupportedSecTypes is true.
         */
        private val simulatedSecTypes = listOf(SecType.STK, SecType.FUT, SecType.OPT, SecType.FOP).map { it.key() }
    }
}
