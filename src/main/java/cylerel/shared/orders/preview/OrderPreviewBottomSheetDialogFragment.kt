/*
 * Shows a bottom-sheet preview of an order and lets the user submit it. Every view update reads
 * its data from one OrderPreviewSubscription, which the subscription getter finds by key or
 * creates from the fragment arguments. The arguments must be set before onCreate, because onCreate
 * copies them into the subscription. onCreateViewGuarded inflates the layout and onViewCreated
 * binds the views, then runs onOrderPreview, a public method that rebuilds every section on the UI
 * thread. The submit button runs transmitOrder, and onOrderDone closes the sheet and opens the
 * order status dialog, the post-trade screen, or finishes the activity.
 */
package cylerel.shared.orders.preview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.connection.util.BaseUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import control.AllowedFeatures
import control.Control
import control.Side
import cylerel.activity.base.BaseFragmentLogic
import cylerel.activity.base.IBaseFragment
import cylerel.activity.base.ISharedBaseActivity
import cylerel.shared.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.orders.OrderDataParcelable
import cylerel.shared.activity.orders.OrderPreviewImpactSection
import cylerel.shared.app.BaseTwsPlatform
import cylerel.shared.app.CounterMgr
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.orders.swap.SwapLegalDisclosuresBottomSheetFragment
import cylerel.shared.orders.swap.SwapOrderLinksView
import cylerel.shared.persistent.Config
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.ui.component.LinkTextView
import cylerel.shared.util.BaseUIUtil
import cylerel.shared.util.FAQUtils
import messages.InvalidDataException
import orders.OrderRulesDataParcelable
import orders.OrderRulesResponse
import orders.preview.OrderPreviewMessage
import utils.S

class OrderPreviewBottomSheetDialogFragment : TwsBottomSheetDialogFragment(), IBaseFragment {

    private lateinit var m_content: View
    /**
     * Stays null when the layout has no disclosure_text view, and the later disclosure steps are
     * then skipped.
     */
    private var m_crossCurrencyDislosure: LinkTextView? = null
    /**
     * Set only when the disclosure view is found, so the scroll in onOrderPreview is a no-op
     * without it.
     */
    private var m_scrollView: NestedScrollView? = null
    private lateinit var m_loadingScreen: View
    /**
     * Filled on the first subscriptionKey() call and returned unchanged after that.
     */
    private var m_cachedSubscriptionKey: BaseSubscription.SubscriptionKey? = null
    /**
     * Filled lazily by getSubscription; onOrderPreview reads this field directly so that it never
     * creates a subscription.
     */
    private var m_subscription: OrderPreviewSubscription? = null
    /**
     * Lifecycle callbacks below are forwarded to this object, which also supplies activityIfSafe
     * and runOnUiThread.
     */
    private val m_logic = object : BaseFragmentLogic(this) {
        override fun allowUnBindAtOnSaveInstanceState() = true
    }
    /**
     * Read from the arguments in onCreate; it chooses the swap layout branches for balances,
     * submit text and order details.
     */
    private var m_openedFromSwapOrder: Boolean = false
    private var m_isMFundExchange: Boolean = false
    private lateinit var m_impactSection: OrderPreviewImpactSection
    private lateinit var m_contractClarificationText: TextView
    private lateinit var m_nonTaxableContainer: View

    private lateinit var m_submitOrder: Button

    private lateinit var m_balancesDivider: View
    private lateinit var m_swapBalancesSection: View
    private lateinit var m_currentCash: TextView
    private lateinit var m_currentCashMargin: TextView
    private lateinit var m_postTradeCash: TextView
    private lateinit var m_postTradeCashMargin: TextView
    
    private lateinit var m_orderBalancesSection: View
    private lateinit var m_currentEquityWithLoan: TextView
    private lateinit var m_currentInitialMargin: TextView
    private lateinit var m_currentMaintenance: TextView
    private lateinit var m_postTradeEquityWithLoan: TextView
    private lateinit var m_postTradeInitialMargin: TextView
    private lateinit var m_postTradeMaintenance: TextView
    
    private lateinit var m_orderPreviewScreen: View
    private lateinit var m_orderDetail: OrderPreviewDetailView
    private lateinit var m_orderClarification: TextView
    
    private lateinit var m_previewErrorScreen: View
    private lateinit var m_previewErrorMessage: TextView
    private lateinit var m_closeButton: Button

    /**
     * Hides the divider and both balance sections together, so no half-filled balance block stays
     * on screen.
     */
    private fun hideBalances() {
        m_balancesDivider.visibility = View.GONE
        m_orderBalancesSection.visibility = View.GONE
        m_swapBalancesSection.visibility = View.GONE
    }
    
    /**
     * Swap previews never show balances; other previews show them only when equity, margin and
     * maintenance all arrived.
     */
    private fun updateCashData() {
        val orderPreview = subscription.orderPreview
        if (orderPreview != null) {
            if (m_openedFromSwapOrder) {
                m_balancesDivider.visibility = View.GONE
                m_swapBalancesSection.visibility = View.GONE
                m_orderBalancesSection.visibility = View.GONE
            } else {
                val equity = orderPreview.equity()
                val margin = orderPreview.margin()
                val maintenance = orderPreview.maintenance()
                if (S.isNotNull(equity) && S.isNotNull(margin) && S.isNotNull(maintenance)) {
                    m_swapBalancesSection.visibility = View.GONE
                    m_orderBalancesSection.visibility = View.VISIBLE
                    // Index 0 fills the current column and index 2 the post-trade column, so each
                    // array needs at least three entries.
                    m_currentEquityWithLoan.text = equity[0]
                    m_currentInitialMargin.text = margin[0]
                    m_currentMaintenance.text = maintenance[0]
                    m_postTradeEquityWithLoan.text = equity[2]
                    m_postTradeInitialMargin.text = margin[2]
                    m_postTradeMaintenance.text = maintenance[2]
                } else {
                    S.err("Order preview arrived without Balances data.")
                    hideBalances()
                }
            }
        } else {
            hideBalances()
        }
    }

    /**
     * Picks one of three states: no preview yet shows the loading screen, a succeeded preview
     * shows details and submit, a failed one shows the error screen.
     */
    private fun updateScreensVisibility() {
        val orderPreview = subscription.orderPreview
        if (orderPreview == null) {
            m_loadingScreen.visibility = View.VISIBLE
            m_previewErrorScreen.visibility = View.GONE
            m_orderPreviewScreen.visibility = View.GONE
            m_submitOrder.visibility = View.GONE
        } else {
            m_loadingScreen.visibility = View.GONE
            if (orderPreview.isSucceeded) {
                m_previewErrorScreen.visibility = View.GONE
                m_orderPreviewScreen.visibility = View.VISIBLE
                m_submitOrder.visibility = View.VISIBLE
                dialog?.let {
                    if (it is BottomSheetDialog) {
                        // Expands the sheet fully once a successful preview arrives, so the
                        // details are not cut off at the collapsed height.
                        it.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            } else {
                m_previewErrorScreen.visibility = View.VISIBLE
                m_orderPreviewScreen.visibility = View.GONE
                m_submitOrder.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This background handling applies only to swap previews.
        if (m_openedFromSwapOrder) {
            BaseUIUtil.setVDRComplianceBackgroundHiding(dialog)
        }

        m_crossCurrencyDislosure = view.findViewById<LinkTextView>(R.id.disclosure_text)
        m_crossCurrencyDislosure?.apply {
            setText(BaseUIUtil.convertToStyledText(L.getString(R.string.IMPACT_ORDER_PREVIEW_DISCLOSURE_WITH_LINK)), TextView.BufferType.SPANNABLE)
            linkClickCallback({
                FAQUtils.openFaq("disclosure_auto_curr_conv", R.string.DISCLOSURE)
            }, true)
            // Looks the scroll view up in m_content rather than in the disclosure view, but only
            // when the disclosure exists.
            m_scrollView = m_content.findViewById<NestedScrollView>(R.id.oe_preview_scrollview)
        }
        
        m_loadingScreen = view.findViewById(R.id.loading_screen)
        m_impactSection = OrderPreviewImpactSection(
            view,
            view.findViewById(R.id.section_separator)
        )

        m_contractClarificationText = view.findViewById(R.id.order_preview_contract_clarification_text)
        m_nonTaxableContainer = view.findViewById(R.id.non_taxable_container)

        m_submitOrder = view.findViewById(R.id.submit_order)
        // Submitting goes through transmitOrder, which checks the login state first.
        m_submitOrder.setOnClickListener { transmitOrder() }

        // Only swap previews show the links view; its callback opens the legal disclosures in the
        // parent fragment manager.
        if (m_openedFromSwapOrder) {
            val swapHelper = view.findViewById<SwapOrderLinksView>(R.id.swap_helper)
            swapHelper.initFromParent(
                m_isMFundExchange,
                AllowedFeatures.useHsbcUi(),
                false
            ) {
                SwapLegalDisclosuresBottomSheetFragment.openLegalDisclosure(parentFragmentManager, m_isMFundExchange)
            }
            swapHelper.visibility = View.VISIBLE
        }

        m_balancesDivider = view.findViewById(R.id.balances_divider)
        m_swapBalancesSection = view.findViewById(R.id.swap_balances_section)
        // The cash fields are bound here, but nothing in this class writes to them.
        m_currentCash = m_swapBalancesSection.findViewById(R.id.current_cash)
        m_currentCashMargin = m_swapBalancesSection.findViewById(R.id.current_cash_plus_margin)
        m_postTradeCash = m_swapBalancesSection.findViewById(R.id.post_trade_cash)
        m_postTradeCashMargin = m_swapBalancesSection.findViewById(R.id.post_trade_cash_plus_margin)
        
        m_orderBalancesSection = view.findViewById(R.id.order_balances_section)
        m_currentEquityWithLoan = m_orderBalancesSection.findViewById(R.id.current_equity_with_loan)
        m_currentInitialMargin = m_orderBalancesSection.findViewById(R.id.current_initial_margin)
        m_currentMaintenance = m_orderBalancesSection.findViewById(R.id.current_maintenance)
        m_postTradeEquityWithLoan = m_orderBalancesSection.findViewById(R.id.post_trade_equity_with_loan)
        m_postTradeInitialMargin = m_orderBalancesSection.findViewById(R.id.post_trade_initial_margin)
        m_postTradeMaintenance= m_orderBalancesSection.findViewById(R.id.post_trade_maintenance)
        
        m_orderPreviewScreen = view.findViewById(R.id.order_preview_screen)
        m_orderDetail = view.findViewById(R.id.order_detail)
        m_orderClarification = view.findViewById(R.id.order_clarification)
        m_previewErrorScreen = view.findViewById(R.id.preview_error_screen)
        m_previewErrorMessage = m_previewErrorScreen.findViewById(R.id.preview_error_message)
        // Needed so that links inside the error text respond to taps.
        m_previewErrorMessage.movementMethod = LinkMovementMethod.getInstance()
        m_closeButton = m_previewErrorScreen.findViewById(R.id.close_button)
        m_closeButton.setOnClickListener { dismiss() }
        BaseUIUtil.setWatermark(m_content.findViewById(R.id.watermark_text))
        
        // Draws whatever the subscription already holds, for example a preview that was restored
        // together with its subscription.
        onOrderPreview()
    }

    /**
     * Looks up a subscription that is already registered under this fragment's key, so that a
     * recreated fragment can reuse it; a different subscription type counts as not found.
     */
    override fun locateSubscription(): OrderPreviewSubscription? {
        val subscription = SharedFactory.getSubscriptionMgr().getSubscriptionByKey(createSubscriptionKey())
        return if (subscription is OrderPreviewSubscription) subscription else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the property runs getSubscription, which needs the arguments and creates or
        // finds the subscription before the setters below use it.
        subscription // Trigger creation of subscription
        arguments?.let {
            m_openedFromSwapOrder = it.getBoolean("cylerel.activity.impact.preview.opened_from_swap_order", false)
            m_isMFundExchange = it.getBoolean("cylerel.mfund.exchange.disclosure.isexchange", false)
            // The !! throws if the conidExchange string is missing; both factories set it.
            subscription.setConidEx(it.getString("cylerel.activity.conidExchange")!!)
            subscription.setSymbol(it.getString("cylerel.activity.symbol"))
            subscription.setSide(it.getChar("cylerel.act.contractdetails.orderSide"))
            subscription.setTargetConidEx(it.getString("cylerel.activity.impact.preview.target_conidex"))
            subscription.setClosePosition(it.getBoolean("cylerel.act.contractdetails.orderClose"))
            subscription.setOrderData(it.getParcelable<OrderDataParcelable>("cylerel.act.order.orderData")!!)
            // API 33 and newer use the typed getParcelable overload; older versions use the
            // untyped one. The parcel is parsed back into an OrderRulesResponse.
            subscription.setOrderRules(OrderRulesResponse.parseMessage(
                if (Build.VERSION.SDK_INT >= 33) it.getParcelable("cylerel.act.order.orderRules", OrderRulesDataParcelable::class.java)!!
                else it.getParcelable<OrderRulesDataParcelable>("cylerel.act.order.orderRules")!!))
            subscription.setOrderPreviewHeaderParams(it.getParcelable("cylerel.activity.impact.preview.order_preview_header_params"))
            subscription.setOrderOrigin(it.getString("cylerel.act.contractdetails.orderOrigin"))
            // a working order's id: the sheet modifies that order
            subscription.setOrderId(it.getLong("cylerel.act.order.orderId"))
        }
    }

    /**
     * The cross-currency panel is inflated into its stub only when that argument is true; a
     * missing argument counts as false.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        m_content = inflater.inflate(R.layout.order_preview_bottom_sheet_dialog, container, false)
        val showCrossCurrencyPanel = arguments?.getBoolean("shared.activity.oe.cross.currency.available_cash_estimated") == true
        if (showCrossCurrencyPanel) {
            val stub = m_content.findViewById<ViewStub>(R.id.preview_cross_currency_disclosure_stub)
            stub.layoutResource = R.layout.impact_order_entry_preview_cross_curency_panel
            stub.inflate()
        }
        return m_content
    }

    /**
     * Swap previews pick the exchange or swap submit text from the MFund flag; other previews take
     * the side from the header params to pick buy or sell text.
     */
    private fun updatePreviewDetails() {
        if (m_openedFromSwapOrder) {
            m_submitOrder.setText(if (m_isMFundExchange) R.string.IMPACT_SUBMIT_EXCHANGE_ORDER else R.string.IMPACT_SUBMIT_SWAP_ORDER)
            m_orderDetail.displaySwapDetails(subscription)
            m_orderClarification.visibility = View.GONE
        } else {
            val headerParams = subscription.orderPreviewHeaderParams
            val side = Side.get(headerParams?.m_side?.code()?.toString())
            m_submitOrder.setText(if (side.isBuySide) R.string.SUBMIT_BUY else R.string.SUBMIT_SELL)
            m_orderDetail.displayOrderDetails(subscription)
            val orderPreview = subscription.orderPreview
            // The clarification is shown as HTML only when the preview's JSON data contains one;
            // otherwise its view is hidden.
            val orderClarification: String? = orderPreview?.jsonOrderData()?.orderClarification
            if (orderClarification != null) {
                m_orderClarification.visibility = View.VISIBLE
                m_orderClarification.text = Html.fromHtml(orderClarification)
            } else {
                m_orderClarification.visibility = View.GONE
            }
        }
    }

    /**
     * The subscription is put into transmit state before the request is built, so that the
     * following callbacks see that state.
     */
    private fun transmitOrder() {
        if (Control.instance().isLoggedIn) {
            subscription.setInTransmitState()
            val callback = subscription.orderSubmitProcessor()
            try {
                Control.instance().submitOrder(subscription.createOrderRequest(), callback)
            } catch (e: InvalidDataException) {
                // A request the client cannot build fails through the same callback as a rejected
                // submission, so both take one error path.
                callback.fail(e.message)
            }
        } else {
            // Order cannot be submitted therefore unlock
            subscription.transmitLock.set(false)
        }
    }

    /**
     * Closes the sheet, writes the order id, side and conid into the fragment's own arguments, and
     * passes that bundle to the next screen.
     */
    fun onOrderDone(conidExchange: String?, orderId: Long, side: Char) {
        dismiss()
        requireArguments().also {
            it.putLong("cylerel.act.order.orderId", orderId)
            it.putChar("cylerel.act.contractdetails.orderSide", side)
            it.putString("cylerel.activity.conidExchange", conidExchange)
            // A swap order opens the status dialog only when the post-order status screen is
            // enabled; otherwise closing the sheet is all that happens.
            if (m_openedFromSwapOrder) {
                if (Config.postOrderStatusScreen()) {
                    val dialog = SharedFactory.getSwapOrderStatusProvider()
                        .startSwapOrderStatus(it)
                    dialog.show(parentFragmentManager, "")
                }
            } else {
                // Other orders open the post-trade activity with these arguments when the status
                // screen is enabled; otherwise they count the submission. Both paths finish the
                // hosting activity.
                if (Config.postOrderStatusScreen()) {
                    val intent = Intent(context, SharedFactory.getClassProvider().postTradeExperienceActivity)
                    intent.putExtras(it)
                    requireContext().startActivity(intent)
                    activity?.finish()
                } else {
                    CounterMgr.increase(CounterMgr.CounterType.ORDER_SUBMIT)
                    activity?.finish()
                }
            }
        }
    }

    fun onOrderPreview() {
        // Callers may be on any thread, so all view work is posted to the UI thread.
        BaseTwsPlatform.invokeInUIThread {
            val subscription = m_subscription
            if (subscription != null) {
                subscription.destroyed()

                // Captured before the updates so the code can tell whether this call is what made
                // the preview visible.
                val previewWasVisible = m_orderPreviewScreen.visibility == View.VISIBLE
                updateCashData()
                updatePreviewDetails()
                // updateFailState runs before updateScreensVisibility, so the error text is set
                // before the error screen becomes visible.
                updateClarificationText()
                updateNonTaxableContainer()
                m_impactSection.applyData(m_subscription?.orderPreview)
                updateFailState()
                updateScreensVisibility()
                updateCrossCurrencyDisclosureMarginsIfNeeded()
                m_crossCurrencyDislosure?.let { disclosureView ->
                    val previewBecomeVisible = previewWasVisible != (m_orderPreviewScreen.visibility == View.VISIBLE)
                    if (previewBecomeVisible &&  m_orderPreviewScreen.visibility == View.VISIBLE) {
                        // The preview was hidden before, so scroll the bottom sheet to show the cross currency disclosure
                        val disclosureLocation = IntArray(2)
                        // The position is read now, but the scroll runs 200 ms later on the UI
                        // thread.
                        disclosureView.getLocationInWindow(disclosureLocation)
                        // Scroll after a short delay
                        BaseTwsPlatform.invokeInUIThread({
                            m_scrollView?.scrollTo(disclosureLocation[0], disclosureLocation[1])
                        }, 200L)
                    }
                }
            } else {
                S.log("OrderPreviewBottomSheetDialogFragment.onOrderPreview:skipp since subscription is missing or destroyed")
            }
        }
    }

    /**
     * Adds the preview's errors to its comments and joins them with newlines; for comments ["A"]
     * and errors ["B"] the text is "A" and "B" on two lines. When the list fails S.isNotNull,
     * UNKNOWN_ERROR is shown.
     */
    private fun updateFailState() {
        val orderPreview = subscription.orderPreview
        if (orderPreview != null) {
            val comments = orderPreview.comments()
            if (S.isNotNull(orderPreview.errors())) {
                comments.addAll(orderPreview.errors())
            }
            val message = if (S.isNotNull(comments))
                comments.joinToString("\n")
            else
                L.getString(R.string.UNKNOWN_ERROR)
            m_previewErrorMessage.text = BaseUIUtil.convertToSpannedText(message)
        }
    }

    /**
     * Left, right and bottom padding stay as they are; the let skips layouts without this
     * container.
     */
    private fun updateCrossCurrencyDisclosureMarginsIfNeeded() {
        val orderPreview = subscription.orderPreview
        if (orderPreview != null) {
            val crossCurrencyPanelDisclosureVisible = OrderPreviewMessage.OrderPreviewMessageResponse.hasAlignmentData(orderPreview)
            m_content.findViewById<View>(R.id.cross_currency_disclosure_container)?.let { container ->
                // Top padding only when the preview has no alignment data
                val bottomMargin = if (crossCurrencyPanelDisclosureVisible) 0 else L.getDimensionPixels(R.dimen.component_big_gap)
                container.setPadding(container.paddingLeft, bottomMargin, container.paddingRight, container.paddingBottom)
            }
        }
    }
    
    /**
     * The text view is shown only when the preview has clarification text, which is then set as
     * styled spannable text.
     */
    private fun updateClarificationText() {
        val contractClarificationText = subscription.orderPreview?.contractClarificationText()
        BaseUIUtil.visibleOrGone(m_contractClarificationText, BaseUtils.isNotNull(contractClarificationText))
        if (BaseUtils.isNotNull(contractClarificationText)) {
            m_contractClarificationText.setText(BaseUIUtil.convertToStyledText(contractClarificationText!!), TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The tooltip listener is set only for tax-free fund swaps; otherwise the container is hidden,
     * so it cannot be tapped.
     */
    private fun updateNonTaxableContainer() {
        val isFundSwapTaxFree = subscription.orderPreview?.isFundSwapTaxFree ?: false
        if (isFundSwapTaxFree) {
            m_nonTaxableContainer.setOnClickListener { showNonTaxableTooltip() }
        }
        BaseUIUtil.visibleOrGone(m_nonTaxableContainer, isFundSwapTaxFree)
    }

    private fun showNonTaxableTooltip() {
        // The tooltip text is a formatted string that takes the subscription's symbol.
        BaseUIUtil.showTextInPopup(m_nonTaxableContainer, L.getString(R.string.NON_TAXABLE_TOOLTIP_TEXT, subscription.symbol))
    }

    /**
     * Id 13 gives the subscription's confirmation dialog and 16 its warning dialog; any other id
     * returns null.
     */
    public override fun onCreateDialog(id: Int, args: Bundle?, activity: Activity): Dialog? {
        return when (id) {
            13 -> confirmationDialog()
            16 -> warningDialog()
            else -> null
        }
    }

    fun warningDialog(): Dialog {
        return subscription.warningDialog()
    }

    fun confirmationDialog(): Dialog {
        return subscription.confirmationDialog()
    }

    /**
     * The only working show entry point; it always uses the class name as the fragment tag.
     */
    fun show(manager: FragmentManager) {
        super.show(manager, "OrderPreviewBottomSheetDialogFragment")
    }

    /**
     * Both standard show overloads throw, so every caller has to use show(manager) and its fixed
     * tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        throw UnsupportedOperationException("Call show(manager: FragmentManager) instead.")
    }

    override fun onResume() {
        super.onResume()
        m_logic.onResume()
    }

    override fun onPause() {
        super.onPause()
        m_logic.onPause()
    }

    override fun onStop() {
        super.onStop()
        m_logic.onStop()
    }

    /**
     * The base logic's onDestroy is called when the view is destroyed, not when the fragment is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        m_logic.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        m_logic.onSaveInstanceState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        m_logic.onAttach()
    }

    override fun getFragment(): Fragment? {
        return this
    }

    /**
     * m_content is lateinit, so calling this before onCreateViewGuarded throws
     * UninitializedPropertyAccessException.
     */
    override fun findViewById(id: Int): View? {
        return m_content.findViewById(id)
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?, data: Bundle?): Boolean {
        return false
    }

    override fun onResultCancel() {
    }

    /**
     * Double-checked: the quick unlocked read returns an existing subscription; the locked section
     * checks again so that two threads cannot each create one.
     */
    override fun getSubscription(): OrderPreviewSubscription {
        m_subscription?.run { return this }

        synchronized(this) {
            m_subscription?.run { return this }
            val locatedSubscription = locateSubscription()
            m_subscription = if (locatedSubscription != null) {
                locatedSubscription
            } else {
                // With no registered subscription, a new one is built from the conid's record and
                // the order side in the arguments.
                val arguments = requireArguments()
                val conidEx = arguments.getString("cylerel.activity.conidExchange")
                val side = arguments.getChar("cylerel.act.contractdetails.orderSide")
                OrderPreviewSubscription(createSubscriptionKey(), Control.instance().getRecord(conidEx), side)
            }
            return m_subscription!!
        }
    }

    /**
     * The key name joins the class name, the conid and the target conid; for conid "1@A" and
     * target "2@B" it is "OrderPreviewBottomSheetDialogFragment:1@A:2@B". With a host activity the
     * key is created together with the activity's own key, and that host must implement
     * ISharedBaseActivity or the cast throws.
     */
    fun subscriptionKey(): BaseSubscription.SubscriptionKey {
        m_cachedSubscriptionKey?.run {
            return this
        }
        val keyName = "OrderPreviewBottomSheetDialogFragment:" +
                "${requireArguments().getString("cylerel.activity.conidExchange")}:" +
                requireArguments().getString("cylerel.activity.impact.preview.target_conidex", "")
        val currentActivity = activity
        return (if (currentActivity != null)
            BaseSubscription.SubscriptionKey(keyName, (currentActivity as ISharedBaseActivity).createSubscriptionKey())
        else
            BaseSubscription.SubscriptionKey(keyName))
                .also { m_cachedSubscriptionKey = it }
    }

    override fun getActivityIfSafe(): FragmentActivity? {
        return m_logic.activityIfSafe
    }

    fun runOnUiThread(r: Runnable): Boolean {
        return m_logic.runOnUiThread(r)
    }

    companion object {
        @JvmStatic
        fun newOrderPreviewInstance(arguments: Bundle): OrderPreviewBottomSheetDialogFragment {
            return OrderPreviewBottomSheetDialogFragment().apply {
                this.arguments = arguments
            }
        }
        
        @JvmStatic
        fun newSwapOrderPreviewInstance(conidEx: String,
                                        targetConidEx: String,
                                        symbol: String,
                                        orderData: OrderDataParcelable,
                                        orderRules: OrderRulesResponse,
                                        side: Char,
                                        isMFundExchange: Boolean): OrderPreviewBottomSheetDialogFragment {
            return OrderPreviewBottomSheetDialogFragment().apply {
                arguments = Bundle().also {
                    it.putString("cylerel.activity.conidExchange", conidEx)
                    it.putString("cylerel.activity.impact.preview.target_conidex", targetConidEx)
                    it.putString("cylerel.activity.symbol", symbol)
                    it.putBoolean("cylerel.act.contractdetails.orderClose", false)
                    it.putBoolean("cylerel.activity.impact.preview.opened_from_swap_order", true)
                    it.putBoolean("cylerel.mfund.exchange.disclosure.isexchange", isMFundExchange)
                    it.putParcelable("cylerel.act.order.orderData", orderData)
                    // The rules are stored as their message and timestamp in a parcelable, and
                    // onCreate parses them back with OrderRulesResponse.parseMessage.
                    it.putParcelable("cylerel.act.order.orderRules", OrderRulesDataParcelable(orderRules.message(), orderRules.timeStamp())) // different parcelable for passing to bottomsheet
                    it.putChar("cylerel.act.contractdetails.orderSide", side)
                    it.putString("cylerel.act.contractdetails.orderOrigin", "SwapPositions")
                }
            }
        }
    }
}
