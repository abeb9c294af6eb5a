/*
 * Runs the currency conversion screen as a single-fragment activity, with one workflow step shown
 * at a time: choosing the target currency, choosing the source currency, entering the conversion,
 * then the post-trade result. The currency named in the launch intent is preselected when the
 * subscription delivers its currency lists, through one of two listeners; which listener acts
 * depends on the from/to flag in the intent. Each time the subscription state changes,
 * loadWorkflowElementFragment picks the step to show. Lifecycle callbacks are forwarded to a
 * shared logic helper, and order preview results are sent to the preview bottom sheet hosted by
 * the current fragment.
 */
package cylerel.impact.converter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.connection.util.ILog
import control.Control
import fxconversion.CurrencyBalance
import cylerel.activity.base.BaseActivity
import cylerel.activity.base.BaseFragmentActivity
import cylerel.activity.base.BaseSingleFragmentActivity
import cylerel.activity.converter.BaseConverterSubscription
import cylerel.app.R
import cylerel.shared.activity.base.RoRwSwitchLogic
import cylerel.shared.util.BaseUIUtil
import orders.preview.OrderPreviewMessage
import utils.TwsPrivacyModeSnackbar

open class ImpactCurrencyConverterActivity : BaseSingleFragmentActivity<ImpactConverterBaseFragment>(),
    ImpactCurrencyActBaseLogic.IActivity {
    /**
     * Lifecycle helper that gets this activity as its IActivity; onCreate, onResume, onPause and
     * onDestroy are all passed on to it.
     */
    private val logic = ImpactCurrencyActBaseLogic(this)

    /**
     * Handles the currency lists arriving from the subscription, and preselects the currency named
     * in the intent extra when canRun allows it. Subclasses supply the lookup list, the setter and
     * the fragment to refresh.
     */
    abstract class BaseCurrencyPairListenerImpl(val m_activity: Activity) :
        BaseConverterSubscription.CurrencyPairListener {
        abstract fun balance(name: String?): CurrencyBalance?
        abstract fun frag(): ImpactConverterBaseFragment?
        abstract fun intent(): Intent
        abstract fun setBalance(balance: CurrencyBalance)
        abstract fun canRun(): Boolean
        override fun receivedCurrencies() {
            // Moved to the UI thread because setting a currency and refreshing the fragment touch
            // the views.
            m_activity.runOnUiThread {
                if (canRun()) {
                    val extras = intent().extras
                    val name = extras?.getString("cylerel.converter.fx_currency")
                    val balance = balance(name)
                    // If a name is given but no balance matches it, nothing is set and the
                    // fragment is not refreshed; if no name is given, the fragment is still
                    // refreshed.
                    if (name != null) {
                        if (balance != null) {
                            setBalance(balance)
                            frag()?.refreshData()
                        }
                    } else {
                        frag()?.refreshData()
                    }
                } else {
                    frag()?.refreshData()
                }
            }
        }
    }

    /**
     * Acts only when the fx_from extra is explicitly false; an absent extra falls back to true and
     * negates to false. In that case the named currency becomes the subscription's target
     * currency.
     */
    private val m_currencyPairListenerForTo = object : BaseCurrencyPairListenerImpl(this) {
        override fun canRun(): Boolean =
            !intent.getBooleanExtra("cylerel.converter.fx_from", true)

        override fun balance(name: String?) =
            CurrencyBalance.getByName(name, subscription.toCurrenciesSupported())

        override fun intent(): Intent = intent

        override fun frag(): ImpactConverterBaseFragment? = fragment()

        override fun setBalance(balance: CurrencyBalance) {
            subscription.toCurrency(balance)
        }
    }

    /**
     * Acts only when the fx_from extra is explicitly true, since the default here is false. The
     * named currency is then looked up among the supported source currencies and set as the
     * source.
     */
    private val m_currencyPairListenerForFrom = object : BaseCurrencyPairListenerImpl(this) {
        override fun canRun(): Boolean =
            intent.getBooleanExtra("cylerel.converter.fx_from", false)

        override fun balance(name: String?) =
            CurrencyBalance.getByName(name, subscription.fromCurrenciesSupported())

        override fun intent(): Intent = intent

        override fun frag(): ImpactConverterBaseFragment? = fragment()

        override fun setBalance(balance: CurrencyBalance) {
            subscription.fromCurrency(balance)
        }
    }

    /** access to balances list for currency */
    fun currencyPairListenerForTo(): BaseCurrencyPairListenerImpl {
        return m_currencyPairListenerForTo
    }

    /** access to balances list for currency */
    fun currencyPairListenerForFrom(): BaseCurrencyPairListenerImpl {
        return m_currencyPairListenerForFrom
    }

    /** when Api returns balances */
    private val m_currencyPairDataListener =
        BaseConverterSubscription.CurrencyPairDataListener {
            val frag = fragment()
            frag?.refreshData()

        }

    fun currencyPairDataListener(): BaseConverterSubscription.CurrencyPairDataListener {
        return m_currencyPairDataListener
    }

    /**
     * Cached by getSubscription; stays null until that getter has run, so the safe calls below do
     * nothing before then.
     */
    private var m_subscription: ImpactConverterSubscription? = null

    override fun closePositionMode(): Boolean {
        return false
    }

    override fun allowShowNavMenu(): Boolean {
        return false
    }

    override fun customTitleLayoutId(): Int {
        return if (Control.instance().allocatDataHolder().singleAccountSetup()) {
            R.layout.window_title_impact_simple_collapsible_noprivacy
        } else {
            R.layout.impact_window_title_account_chooser_no_privacy
        }
    }

    override fun onNavMenuClick(view: View?) {
        onBackPressed()
    }

    override fun activity(): ImpactCurrencyConverterActivity {
        return this
    }

    override fun logger(): ILog {
        return super.logger()
    }

    /**
     * Lazily reuses a subscription found by locateSubscription, otherwise creates one under a new
     * key, and caches it. A located subscription of a different type fails the cast.
     */
    override fun getSubscription(): ImpactConverterSubscription {
        if (m_subscription == null) {
            val subscription = locateSubscription()
            if (subscription != null) {
                m_subscription = subscription as ImpactConverterSubscription
            }
        }

        if (m_subscription == null) {
            m_subscription = ImpactConverterSubscription(createSubscriptionKey())
        }

        return m_subscription!!
    }

    /**
     * When fx_from is false this returns the From fragment; in every other case, including a
     * missing extra, it returns the To fragment.
     */
    public override fun createFragment(): ImpactConverterBaseFragment {
        return if (!intent.getBooleanExtra("cylerel.converter.fx_from", true)) {
            ImpactConverterFromFragment()
        } else {
            ImpactConverterToFragment()
        }

    }


    override fun enableImpactTradeLaunchpad(): Boolean {
        return false
    }

    /**
     * Dialog ids 13 and 16 come from the subscription; both return null if no subscription has
     * been cached yet.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        return when (id) {
            13 -> m_subscription?.confirmationDialog()
            16 -> m_subscription?.warningDialog()
            else -> super.onCreateDialog(id)
        }
    }

    /**
     * Runs on the UI thread, as it could change the UI
     */
    fun loadWorkflowElementFragment() {
        // The checks run in priority order: a submitted order always leads to the post-trade step,
        // and only then are missing currencies asked for. For example, with no target and no
        // source currency the To step is shown first.
        runOnUiThread {
            if (subscription.m_orderSubmitted) {
                loadPostTradeFragment()
            } else if (subscription.toCurrency() == null) {
                loadToFragment()
            } else if (subscription.fromCurrency() == null) {
                loadFromFragment()
            } else {
                loadConverterFragment()
            }
        }
    }

    /**
     * With a single-account setup the toolbar behaviour and expanded state come from the fragment;
     * otherwise the toolbar is fixed to NONE with no expanded state.
     */
    override fun setupHeader() {
        val fragment = fragment()
        if (fragment != null) {
            setTitle(fragment.title())
            if (Control.instance().allocatDataHolder().singleAccountSetup()) {
                this.setBehaviors(
                    fragment.toolbarBehavior(),
                    true,
                    fragment.toolbarExpanded()
                )
            } else {
                this.setBehaviors(
                    BaseFragmentActivity.ToolbarBehavior.NONE,
                    true,
                    null
                )
            }

        }

    }

    override fun onCreateGuarded(bundle: Bundle?) {
        // Set before super.onCreateGuarded so the base setup sees the IMPACT container type.
        setRootContainerType(BaseActivity.ContainerType.IMPACT)
        super.onCreateGuarded(bundle)
        // Runs after the base creation so the watermark view can be looked up.
        BaseUIUtil.setWatermark(findViewById<TextView>(R.id.watermark_text))
        logic.onCreate(bundle)
    }

    private fun loadToFragment() {
        val fragment = fragment()
        // Each load step returns early when the current fragment is already of the wanted type, so
        // repeated calls from loadWorkflowElementFragment do not stack duplicates.
        if (fragment != null && fragment.type() == ImpactConverterBaseFragment.Type.TO) {
            return
        }
        changeFragment(ImpactConverterToFragment::class.java, null, true)
    }

    private fun loadFromFragment() {
        val fragment = fragment()
        if (fragment != null && fragment.type() == ImpactConverterBaseFragment.Type.FROM) {
            return
        }
        changeFragment(ImpactConverterFromFragment::class.java, null, true)
    }

    private fun loadConverterFragment() {
        val fragment = fragment()
        if (fragment != null && fragment.type() == ImpactConverterBaseFragment.Type.CONVERT) {
            return
        }
        // Amounts are reset only when switching into the converter step, so values from an earlier
        // conversion do not carry over.
        m_subscription?.resetFromToAmount()
        changeFragment(ImpactConverterFragment::class.java, null, true)
    }

    private fun loadPostTradeFragment() {
        val fragment = fragment()
        if (fragment != null && fragment.type() == ImpactConverterBaseFragment.Type.POST) {
            return
        }
        // Unlike the other steps, this one clears the back stack and passes false as the last
        // changeFragment argument.
        clearFragmentBackStack()
        changeFragment(ImpactConverterPostTradeFragment::class.java, null, false)
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        logic.onResume()
        val dialog =
            supportFragmentManager.findFragmentByTag("AccountBottomSheetDialogFragment")
        val twsSnackBar =
            TwsPrivacyModeSnackbar()
        // The elvis operator covers the whole let, so the snackbar falls back to the activity's
        // coordinator when the account sheet is absent, has no view, or lacks the container.
        val coordinatorLayout = dialog?.let {
            it.view?.findViewById<View>(R.id.impact_acc_dialog_container)
        } ?: run {
            contentView().findViewById<View>(R.id.coordinator)
        }
        twsSnackBar.showIfNeeded(this, coordinatorLayout)

    }

    override fun onDestroyGuarded() {
        logic.onDestroy()
        super.onDestroyGuarded()
    }

    override fun onPause() {
        super.onPause()
        logic.onPause()
    }

    /**
     * Left empty and without a super call, so the base class clearing of toolbar tool views does
     * nothing here.
     */
    override fun clearToolbarToolViews() {
    }

    fun hideAccountSelector() {
        logic.hideAccountSelector()
    }

    fun accountChanged() {
        clearFragmentBackStack()
    }

    fun showPreviewBottomSheetError(msg: String?) {
        val fragment = fragment()
        if (fragment != null) {
            // Uses the same tag that ImpactCurrencyConverterAlertBottomSheetDialog uses when it
            // shows the preview. If that sheet is not attached to the current fragment, the error
            // is dropped.
            val previewBottomSheet =
                fragment.childFragmentManager.findFragmentByTag(
                    "cylerel.impact.converter.ImpactConverterPreviewBottomSheetDialog"
                ) as ImpactConverterPreviewBottomSheetDialog?
            previewBottomSheet?.previewFailed(msg)
        }
    }

    fun showPreviewBottomSheet(response: OrderPreviewMessage.OrderPreviewMessageResponse?) {
        val fragment = fragment()
        if (fragment != null) {
            val previewBottomSheet =
                fragment.childFragmentManager.findFragmentByTag(
                    "cylerel.impact.converter.ImpactConverterPreviewBottomSheetDialog"
                ) as ImpactConverterPreviewBottomSheetDialog?
            previewBottomSheet?.updatePreview(response)
        }
    }

    override fun supportsTheming(): Boolean {
        return true
    }

    companion object {

        @JvmStatic
        fun startActivity(fragmentActivity: FragmentActivity, currency: String? = null, isFrom: Boolean = false) {
            // Starts the activity only when the auth callback gives a non-null value, and uses
            // that value as the intent's context.
            RoRwSwitchLogic.startFullAuthIfNeeded(fragmentActivity) {
                if (it != null) {
                    fragmentActivity.startActivity( getStartIntent(it, currency, isFrom))
                }
            }
        }

        @JvmStatic
        fun getStartIntent(context: Context, currency: String?, isFrom: Boolean): Intent {
            val intent = Intent(context, ImpactCurrencyConverterActivity::class.java)
            // Both extras are written only with a currency, so isFrom is ignored without one and
            // neither currency listener acts. For example, a call with currency "EUR" and isFrom
            // true sets both extras to those values.
            if (currency != null) {
                intent.putExtra("cylerel.converter.fx_currency", currency)
                intent.putExtra("cylerel.converter.fx_from", isFrom)
            }
            return intent
        }
    }
}
