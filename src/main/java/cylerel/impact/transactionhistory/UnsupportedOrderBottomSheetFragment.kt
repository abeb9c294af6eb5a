/*
 * Shows a bottom sheet for a single order, built from an UnsupportedOrderData parcel that
 * newInstance puts in the fragment arguments. onViewCreated passes that parcel to a lazily created
 * UnsupportedOrderSubscription, fills in the title, time and message, and picks which buttons to
 * show from whether the order status allows cancellation. Pressing cancel goes through
 * RoRwSwitchLogic and then CancelOrderLogic, which calls back into this fragment as its
 * ICancelOrderDataProvider for the order id, the account and a result processor. Order fields are
 * read from the subscription when one exists and from the arguments otherwise. Lifecycle events
 * are forwarded to BaseFragmentLogic.
 */
package cylerel.impact.transactionhistory

import account.AllocationDataHolder

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.connection.util.BaseUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import contract.ConidEx
import contract.ContractInfo

import cylerel.activity.base.BaseActivity
import cylerel.activity.base.BaseFragmentLogic
import cylerel.activity.base.IBaseFragment
import cylerel.activity.base.ISharedBaseActivity
import cylerel.app.R
import cylerel.impact.app.unsupported.ImpactBaseUnsupportedBottomSheetDialog
import cylerel.impact.contractdetails3.components.ImpactContractOrderViewHolder
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.activity.orders.CancelOrderLogic
import cylerel.shared.i18n.L
import cylerel.shared.orders.OrderStatus
import cylerel.shared.ui.AlertDialogFragment
import cylerel.shared.ui.TwsBottomSheetDialogFragment
import cylerel.shared.util.BaseUIUtil

import orders.CancelOrderMessage
import orders.ICancelOrderProcessor
import orders.OrderDataRecord

/**
 * Acts as the sheet's view host, as the owner of its subscription, and as the data provider for
 * CancelOrderLogic.
 */
class UnsupportedOrderBottomSheetFragment : TwsBottomSheetDialogFragment(), IBaseFragment, CancelOrderLogic.ICancelOrderDataProvider {
    /**
     * Receives this fragment's attach, resume, pause, stop, save and view-destroy events.
     */
    private val m_logic = BaseFragmentLogic(this)

    /**
     * Set in onCreateViewGuarded; findViewById and onViewCreated read it, so using them before the
     * view exists throws on the uninitialized lateinit.
     */
    private lateinit var m_content: View
    private lateinit var m_title: TextView
    private lateinit var m_subtitle: TextView
    private lateinit var m_message: TextView
    private lateinit var m_openIBKRMobilePrimary: Button
    private lateinit var m_openIBKRMobileSecondary: Button
    private lateinit var m_cancelOrder: Button

    /**
     * Tag under which the cancel result alert is shown in the activity's fragment manager.
     */
    private val ALERT_TAG: String = "ALERT"

    override fun getActivityIfSafe(): FragmentActivity? = m_logic.getActivityIfSafe()

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Creates the subscription and its key before the view exists, while the activity can
        // still supply part of the key.
        getSubscription()
        val view = inflater.inflate(R.layout.impact_unsupported_order_bottom_sheet, container, false)
        m_content = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always stores this parcel, so the `!!` fails only for an instance created
        // some other way.
        val data = requireArguments().getParcelable<UnsupportedOrderData>(ARGUMENT_DATA)!!
        // Must run before allocationId, orderId or cancelIsAllowed read the subscription, because
        // they dereference orderData with `!!`.
        getSubscription().setOrderData(data)
        m_title = m_content.findViewById(R.id.uo_title)
        m_subtitle = m_content.findViewById(R.id.uo_subtitle)
        m_message = m_content.findViewById(R.id.uo_message)
        m_openIBKRMobilePrimary = m_content.findViewById(R.id.uo_open_ibkr_primary)
        m_openIBKRMobileSecondary= m_content.findViewById(R.id.uo_open_ibkr_secondary)
        m_cancelOrder = m_content.findViewById(R.id.uo_cancel_order)

        m_title.text = data.impactPrimaryDescription
        m_subtitle.text = data.formattedTime()
        // Picks one of three messages: a cancellable status gives the order message, status equal
        // to FILLED's id gives the trade message, and any other status gives the finished-order
        // message.
        val cancellationAllowed= OrderStatus.cancellationAllowed(data.status)
        val messageId =
            if(cancellationAllowed) R.string.IMPACT_UNSUPPORTED_ORDER_MESSAGE
            else if(data.status==OrderStatus.FILLED.id) R.string.IMPACT_UNSUPPORTED_TRADE_MESSAGE
            else R.string.IMPACT_UNSUPPORTED_FINISHED_ORDER_MESSAGE
        m_message.text = L.getString(messageId,
                ContractInfo.getDescription(ConidEx(data.conidEx),data.secType, data.symbol, data.description1, data.description2, data.description4, data.isEventTrader))
        m_openIBKRMobilePrimary.text = ImpactBaseUnsupportedBottomSheetDialog.openATWSText()
        // The primary and secondary buttons do the same thing; the visibility rules below decide
        // which one the user sees.
        m_openIBKRMobilePrimary.setOnClickListener {
            ImpactBaseUnsupportedBottomSheetDialog.openATWSorGooglePlay(activity)
            dismissAllowingStateLoss()
        }
        m_openIBKRMobileSecondary.text = ImpactBaseUnsupportedBottomSheetDialog.openATWSText()
        m_openIBKRMobileSecondary.setOnClickListener {
            ImpactBaseUnsupportedBottomSheetDialog.openATWSorGooglePlay(activity)
            dismissAllowingStateLoss()
        }
        m_cancelOrder.setOnClickListener {
            val act = activity
            if (act != null) {
                // The block runs after any required authentication. It starts the cancel for the
                // account that matches the order's allocation id, then closes the sheet.
                RoRwSwitchLogic.startFullAuthIfNeeded(act) { context ->
                    CancelOrderLogic(this).startToCancel(AllocationDataHolder.findAccountByAllocId(allocationId()))
                    if (isAdded()) {
                        dismissAllowingStateLoss()
                    } else {
                        // No longer attached: look the sheet up through the activity's first fragment
                        if (context is FragmentActivity && context.supportFragmentManager.fragments.size > 0) {
                            // The sheet is found this way only if it was shown under TAG in the
                            // child fragment manager of the activity's first fragment.
                            var swapFragment = context.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag(TAG)
                            if (swapFragment != null) {
                                (swapFragment as BottomSheetDialogFragment).dismissAllowingStateLoss()
                            }
                        }
                    }
                }
            } else {
                this.logger().err(" m_cancelOrder.clickListener can't cancel order. Activity is null")
            }
        }
        // Cancellable order: the secondary open button and cancel are shown. Otherwise only the
        // primary open button is shown. Both open buttons also need hasParentATWSPackage() to be
        // true.
        BaseUIUtil.visibleOrGone(m_openIBKRMobilePrimary, !cancellationAllowed && ImpactBaseUnsupportedBottomSheetDialog.hasParentATWSPackage())
        BaseUIUtil.visibleOrGone(m_openIBKRMobileSecondary, cancellationAllowed && ImpactBaseUnsupportedBottomSheetDialog.hasParentATWSPackage())
        BaseUIUtil.visibleOrGone(m_cancelOrder, cancellationAllowed)
    }

    /**
     * Shows the sheet under TAG, the same tag the fallback dismissal in the cancel callback
     * searches for.
     */
    fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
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
     * Clears the subscription and key here, not in onDestroyView, so they survive a view rebuild
     * and are only recreated for a new instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        m_subscriptionKey = null
        m_subscription = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        m_logic.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        m_logic.onSaveInstanceState()
    }

    /**
     * Looks only inside this sheet's own inflated layout.
     */
    override fun findViewById(id: Int): View {
        return m_content.findViewById(id)
    }

    override fun cancelStarted() {
    }

    override fun dialogDismissListener(): DialogInterface.OnDismissListener? {
        return null
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Creates the subscription on first use with subscriptionKey(), then returns the same instance
     * until onDestroy clears it or attachAsDelegateToParent replaces it.
     */
    override fun getSubscription(): UnsupportedOrderSubscription {
        if (m_subscription == null) {
            m_subscription = UnsupportedOrderSubscription(subscriptionKey())
        }
        return m_subscription!!
    }

    private var m_subscription: UnsupportedOrderSubscription? = null

    /**
     * Unlike getSubscription, this never creates one; it returns null before the first creation.
     */
    override fun locateSubscription(): BaseSubscription? {
        return m_subscription
    }

    private var m_subscriptionKey: BaseSubscription.SubscriptionKey? = null
    /**
     * Cached after the first call. With an ISharedBaseActivity attached, the key combines TAG with
     * the activity's key; with no activity it is built from TAG alone. A key made without an
     * activity stays cached even after the fragment attaches.
     */
    fun subscriptionKey(): BaseSubscription.SubscriptionKey {
        if (m_subscriptionKey == null) {

            val act = activity
            if (act != null) {
                val key = (act as ISharedBaseActivity).createSubscriptionKey()
                m_subscriptionKey = BaseSubscription.SubscriptionKey(TAG, key)
            } else {
                m_subscriptionKey = BaseSubscription.SubscriptionKey(TAG)
            }
        }
        return m_subscriptionKey!!
    }

    override fun negativeCalBack(): Runnable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        m_logic.onAttach()
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?): Boolean = false

    override fun onResultCancel() {
    }

    /**
     * Reuses a parent delegate whose key equals this fragment's key, so a recreated sheet picks up
     * the existing subscription instead of adding a second one. If several delegates match, the
     * last one wins. With no match, this fragment's own subscription is added to the parent.
     */
    override fun attachAsDelegateToParent(parentSubscription: BaseSubscription) {
        val key = subscriptionKey()
        var subscription: UnsupportedOrderSubscription? = null
        for(possibleDelegate in parentSubscription.delegateSubscriptions() as List<BaseSubscription>){
            if(possibleDelegate.subscriptionKey()==key){
                subscription = possibleDelegate as UnsupportedOrderSubscription
            }
        }
        if(subscription==null) {
            parentSubscription.addDelegate(getSubscription())
        } else {
            m_subscription = subscription
        }
    }

    /**
     * Returns the order's account used for the allocation lookup, taken from the subscription
     * first, then from the arguments, and null when neither is available.
     */
    private fun allocationId(): String? {
        val subscription = m_subscription
        if (subscription != null) {
            return subscription.orderData!!.orderAccount
        }
        val data: UnsupportedOrderData? = arguments?.getParcelable(ARGUMENT_DATA)
        if (data != null) {
            return data.orderAccount
        }
        return null
    }

    /**
     * Uses the same source order as allocationId: the subscription, then the arguments, then null.
     */
    override fun orderId(): Long? {
        val subscription = m_subscription
        if (subscription != null) {
            return subscription.orderData!!.orderId
        }
        val data: UnsupportedOrderData? = arguments?.getParcelable(ARGUMENT_DATA)
        if (data != null) {
            return data.orderId
        }
        return null
    }

    /**
     * With no subscription and no arguments the answer is false, so cancellation is refused.
     */
    override fun cancelIsAllowed(): Boolean {
        val subscription = m_subscription
        if (subscription != null) {
            return OrderStatus.cancellationAllowed(subscription.orderData!!.status)
        }
        val data: UnsupportedOrderData? = arguments?.getParcelable(ARGUMENT_DATA)
        if (data != null) {
            return OrderStatus.cancellationAllowed(data.status)
        }
        return false
    }

    /**
     * Returns null when the activity is absent or is not a BaseActivity.
     */
    override fun activity(): BaseActivity<out BaseSubscription>? {
        return activity as? BaseActivity<BaseSubscription>
    }

    /**
     * Each call returns a new processor. Both of its callbacks show any message as an alert in the
     * activity's manager and then dismiss the sheet.
     */
    override fun cancelOrderProcessor(): ICancelOrderProcessor {
        return object : ICancelOrderProcessor {
            /**
             * The alert is shown only when the fragment is attached and a message exists. The
             * sheet is dismissed whenever it is still added.
             */
            override fun fail(message: String?) {
                // A null message or a detached fragment skips the alert; the cast assumes the
                // activity is an AppCompatActivity.
                if (this@UnsupportedOrderBottomSheetFragment.activity != null) {
                    if (BaseUtils.isNotNull(message)) {
                        val alertDlg = AlertDialogFragment()
                        alertDlg.arguments = AlertDialogFragment.createFragmentBundle(
                                0, null, message, L.getString(R.string.OK), null
                        )
                        alertDlg.show((this@UnsupportedOrderBottomSheetFragment.activity as AppCompatActivity).supportFragmentManager, ALERT_TAG)
                    }
                }
                if (isAdded) {
                    dismiss()
                }
            }

            /**
             * A missing message or empty text skips the alert, but the sheet is still dismissed if added.
             */
            override fun onOrderCancelled(message: CancelOrderMessage?) {
                if (this@UnsupportedOrderBottomSheetFragment.activity != null && BaseUtils.isNotNull(message?.text())) {
                    val alertDlg = AlertDialogFragment()
                    alertDlg.arguments = AlertDialogFragment.createFragmentBundle(
                            0, null, message!!.text(), L.getString(R.string.OK), null
                    )
                    alertDlg.show((this@UnsupportedOrderBottomSheetFragment.activity as AppCompatActivity).supportFragmentManager, ALERT_TAG)
                }
                if (isAdded) {
                    dismiss()
                }
            }

        }
    }
    /**
     * TAG serves three purposes: the show tag, the tag for the fallback lookup, and the base of
     * the subscription key.
     */
    companion object {
        private const val TAG = "ImpactSwapBottomSheetDialogFragment"
        private const val ARGUMENT_DATA = "impact.unsupported.order.data"
        @JvmStatic
        fun newInstance(orderData: OrderDataRecord): UnsupportedOrderBottomSheetFragment {
            val fragment = UnsupportedOrderBottomSheetFragment()
            val args = Bundle()
            args.putParcelable(ARGUMENT_DATA,
                    UnsupportedOrderData.createOrderData((orderData.key() as Number).toLong(),
                            orderData.conidExch(),
                            orderData.secType(),
                            orderData.symbol(),
                            orderData.contractDescription1(),
                            orderData.contractDescription2(),
                            orderData.contractDescription4(),
                            orderData.account(),
                            orderData.impactPrimaryDescription(),
                            ImpactContractOrderViewHolder.ORDER_TIME_FORMATTER.parse(orderData.orderTime()).time,
                            orderData.orderStatus(),
                            orderData.isEventTrading()))
            fragment.arguments = args
            return fragment
        }
    }

}
