/*
 * Lets the user assemble a group of child orders tied to a parent order, shows them in a
 * RecyclerView and returns a result to the hosting activity. Screen state comes from
 * OneCancelsAnotherOrderSubscription as a flow; render passes the order list to the adapter only
 * when an update event is present, and enables Done from the modified flag. Adapter callbacks open
 * contract search, order edit or a discard confirmation. Confirmations from the back and discard
 * dialogs return through child fragment manager result listeners keyed by the two dialog tags.
 */
package cylerel.activity.orders.oca

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView

import com.connection.util.BaseUtils

import control.Control
import control.Record

import cylerel.activity.base.BaseFragment
import cylerel.activity.portfolio.BaseTradeLaunchpadFragment
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.activity.orders.OrderAccountData
import cylerel.shared.i18n.L
import cylerel.shared.interfaces.SharedFactory
import cylerel.shared.logos.CompanyLogoLoader
import cylerel.shared.md.IRecordListenable
import cylerel.shared.util.ActivityRequestCodes
import cylerel.shared.util.IBaseCallBack
import cylerel.shared.util.QueryContractStarter

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import remotefileloader.BaseRemoteFileDownloader

import utils.NumberUtils
import utils.S
import utils.dialog.TwsDialogFragment
import utils.dialog.TwsDialogFragmentParams

class OneCancelsAnotherOrderFragment : BaseFragment<OneCancelsAnotherOrderSubscription>(),
    IRecordListenable, OneCancelsAnotherOrderAdapter.IOcaChildOrderListener {
    companion object {
        const val LOGGER_NAME = "OneCancelsAnotherOrderFragment"
        const val DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG = "DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG"
        const val OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG = "OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG"
    }

    private var ocaAdapter: OneCancelsAnotherOrderAdapter? = null
    private var btnDone: View? = null
    /**
     * Keyed by conidExch and read with a default of false, so each contract triggers at most one
     * logo download per fragment instance.
     */
    private val logoRequested = HashMap<String, Boolean>()
    /**
     * Any finished logo download redraws the whole list. The callback is registered only between
     * resume and pause.
     */
    private val companyLogoCallback = BaseRemoteFileDownloader.IRemoteFileDownloadCallback { _, _ -> ocaAdapter?.notifyDataSetChanged() }

    /**
     * The result intent carries whether the subscription changed since start. If the activity is
     * gone, only an error is logged and nothing finishes.
     */
    private fun returnWithResult() {
        activity?.let { act ->
            val resultIntent = Intent().apply {
                putExtra("cylerel.act.order.orderData.oca.wasModified", getOrCreateSubscription().wasModifiedSinceStart())
            }
            act.setResult(ActivityRequestCodes.ONE_CANCELS_ANOTHER, resultIntent)
            act.finish()
        } ?: logger().err("FragmentActivity was null inside ${loggerName()}")
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // The returned subscription is discarded; the call only makes sure it exists before the
        // view starts collecting its flow.
        getOrCreateSubscription()
    }

    override fun onDestroyGuarded() {
        // Clearing the adapter turns later ocaAdapter?. calls from logo or record callbacks into
        // no-ops.
        ocaAdapter = null
        super.onDestroyGuarded()
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.oca_order_fragment, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The adapter is created even if the recycler is missing, in which case it is never
        // attached. Setting itemAnimator to null makes list updates redraw without item
        // animations.
        ocaAdapter = OneCancelsAnotherOrderAdapter(this).apply {
            view.findViewById<RecyclerView>(R.id.recycler)?.also {
                it.itemAnimator = null
                it.adapter = this
            }
        }

        btnDone = view.findViewById<View>(R.id.btnDone)?.apply {
            setOnClickListener {
                // Staging runs before returnWithResult, so the data manager already holds the
                // staged orders when the activity finishes.
                OneCancelsAnotherDataManager.instance().stageOcaOrders()
                returnWithResult()
            }
        }

        // Acts only on an OK result. The child order id arrives as the string "EXTRA" inside the
        // nested "EXTRA" bundle, matching the bundleOf passed in discardOcaChildOrder.
        childFragmentManager.setFragmentResultListener(DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG, this) { _, bundle ->
            if (bundle.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) == TwsDialogFragment.RESULT_CODE_OK) {
                bundle.getBundle("EXTRA")?.getString("EXTRA")?.let {
                    getOrCreateSubscription().discardChildOcaOrder(it)
                }
            }
        }

        childFragmentManager.setFragmentResultListener(OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG, this) { _, bundle ->
            if (bundle.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) == TwsDialogFragment.RESULT_CODE_OK) {
                // The callback must be disabled first; otherwise re-dispatching back would reach
                // this same callback and show the warning again.
                onBackPressedCallBack.isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        // Collection stops when the view drops below STARTED and restarts on return. collectLatest
        // cancels an unfinished render when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getOrCreateSubscription().flow.collectLatest(::render)
            }
        }

        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallBack)
    }

    private val onBackPressedCallBack = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Nothing to do once the fragment is detached from its context
            context ?: return
            // When the dialog is shown, nothing else happens here and the decision comes back
            // through the OCA_CHANGES_WILL_BE_LOST listener. If nothing changed or the dialog is
            // suppressed, back proceeds at once. For example, modified with the dialog suppressed
            // leaves without asking.
            if (getOrCreateSubscription().wasModifiedSinceStart() &&
                TwsDialogFragment.tryShowIfNotSuppressed(
                    childFragmentManager,
                    TwsDialogFragmentParams(
                        "215",
                        true,
                        L.getString(R.string.ARE_YOU_SURE),
                        L.getString(R.string.OCA_CHANGES_WILL_BE_LOST),
                        L.getString(R.string.GO_BACK),
                        alternativeOkColorAttr = R.attr.bg_red
                    ),
                    OCA_CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG
                )
            ) {
                // noop
            } else {
                // Prevent looping
                isEnabled = false
                // Let parent activity go back after disabling this callback
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    /**
     * Orders are pushed only when an update event is present, and the subscription is then told
     * the event was handled. The Done button follows isModified on every state.
     */
    private fun render(state: OneCancelsAnotherViewState) {
        state.ordersUpdatedEvent?.let {
            ocaAdapter?.updateOrders(state.orders)
            getOrCreateSubscription().ordersUpdatedEventReceived()
        }
        btnDone?.isEnabled = state.isModified
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): OneCancelsAnotherOrderSubscription {
        return OneCancelsAnotherOrderSubscription(key)
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        CompanyLogoLoader.instance().registerCallback(companyLogoCallback)
    }

    override fun onPauseGuarded() {
        CompanyLogoLoader.instance().unregisterCallback(companyLogoCallback)
        super.onPauseGuarded()
    }

    /**
     * The adapter update is posted to the UI thread, while the logo check runs on the calling
     * thread. A download starts only for records with a non-null underlying that have not been
     * requested before.
     */
    override fun updateFromRecord(record: Record) {
        runOnUiThread {
            ocaAdapter?.updateRecordData(record.conidExch())
        }
        // Load company logo if needed
        if (BaseUtils.isNotNull(record.underlying()) && !S.safeUnbox(logoRequested[record.conidExch()], false)) {
            CompanyLogoLoader.instance().downloadLogo(record, BaseTradeLaunchpadFragment.RECENT_COMPANY_LOGO_TYPE)
            logoRequested[record.conidExch()] = true
        }
    }

    /**
     * The launch runs only while an activity is attached. startFullAuthIfNeeded later calls the
     * callback with a Context.
     */
    override fun openOcaChildOrderScreen(sideCode: Char) {
        val callback = IBaseCallBack { any ->
            val ctx = any as Context
            ctx.startActivity(QueryContractStarter.searchIntentForOrderCreation(ctx, sideCode, null, false).apply {
                putExtra("cylerel.selectcontract.title", L.getString(R.string.SEARCH_TITLE_OCA))
                val parentOrder = OneCancelsAnotherDataManager.instance().parentOrder()
                // Use ultimate underlying conidExch if applicable
                val record = Control.instance().getRecord(parentOrder?.contractData()?.conidExch())
                putExtra(
                    "cylerel.activity.conidExchange",
                    record.ultimateUnderlyingConid() ?: record.conidExch()
                )
                putExtra(
                    "cylerel.form.selectcontract.companySearchSecTypes",
                    arguments?.getString("cylerel.form.selectcontract.companySearchSecTypes")
                )
                // The parent's local order id is passed as the group id, so the new order joins
                // this group.
                putExtra("cylerel.act.order.oca_group_id", parentOrder?.localOrderId())
                parentOrder?.orderData()?.run {
                    // Account, allocation method and parsed allocation percentage change are
                    // copied from the parent's order data when it exists.
                    putExtra("cylerel.act.order.account.data", OrderAccountData(account, allocationMethod(), NumberUtils.parseDouble(allocationPctChange())))
                }
            })
        }

        activity?.let {
            RoRwSwitchLogic.startFullAuthIfNeeded(it, callback)
        }
    }

    override fun openFyiDialog(fyiType: Int, isFyiDisclaimerEnabled: Int) {
        FyiBottomSheet.show(childFragmentManager, fyiType, isFyiDisclaimerEnabled)
    }

    /**
     * Opens the shared order edit activity in secondary edit mode. It carries the group and child
     * ids, the current and previous contract data, the side from the child's order request, and
     * the child's order data.
     */
    override fun editOcaChildOrder(childOrder: OneCancelsAnotherOrder) {
        val callback = IBaseCallBack { any ->
            val ctx = any as Context
            ctx.startActivity(Intent(ctx, SharedFactory.getClassProvider().orderEditActivity).apply {
                val parentOrder = OneCancelsAnotherDataManager.instance().parentOrder()
                putExtra("cylerel.act.order.oca_group_id", parentOrder?.localOrderId())
                putExtra("cylerel.act.order.oca_child_order_id", childOrder.localOrderId())
                putExtra("cylerel.contractdetails.data", childOrder.contractData())
                putExtra(
                    "cylerel.contractdetails.data.previous",
                    childOrder.previousContractData()
                )
                putExtra("cylerel.act.contractdetails.orderSide", childOrder.createOrderRequest()?.side())
                putExtra("cylerel.act.order.orderData", childOrder.orderData())
                putExtra("cylerel.activity.intent.is_in_oca_secondary_order_edit_mode", true)
                // Account data comes from the parent order, as in openOcaChildOrderScreen, not
                // from the child.
                parentOrder?.orderData()?.run {
                    putExtra("cylerel.act.order.account.data", OrderAccountData(account, allocationMethod(), NumberUtils.parseDouble(allocationPctChange())))
                }
            })
        }

        activity?.let {
            RoRwSwitchLogic.startFullAuthIfNeeded(it, callback)
        }
    }

    /**
     * If the confirmation is shown, the discard happens later in the DISCARD_OCA_ORDER listener
     * using the id placed in the bundle. If the dialog is suppressed, the child is discarded
     * immediately.
     */
    override fun discardOcaChildOrder(childOrder: OneCancelsAnotherOrder) {
        if (!TwsDialogFragment.tryShowIfNotSuppressed(
                childFragmentManager,
                TwsDialogFragmentParams(
                    "214",
                    true,
                    L.getString(R.string.DISCARD_OCA_ORDER),
                    L.getString(R.string.DISCARDED_ORDERS_WILL_BE_LOST),
                    L.getString(R.string.DISCARD),
                    L.getString(R.string.CANCEL),
                    R.attr.bg_red
                ),
                DISCARD_OCA_ORDER_DIALOG_FRAGMENT_TAG,
                bundleOf("EXTRA" to childOrder.localOrderId())
            )
        ) {
            getOrCreateSubscription().discardChildOcaOrder(childOrder.localOrderId())
        }
    }

    override fun onGroupTypeUpdated() {
        // Only forwards the change; the subscription decides what to update.
        getOrCreateSubscription().onGroupTypeUpdated()
    }

    override fun loggerName(): String {
        return LOGGER_NAME
    }
}
