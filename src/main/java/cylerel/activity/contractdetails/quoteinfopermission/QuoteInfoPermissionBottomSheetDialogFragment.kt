/*
 * Shows a contract's quote info permissions as a list in a bottom sheet. When the view is created,
 * the fragment gets a subscription and binds it to a RecyclerView adapter. It then collects the
 * subscription's flow while the view is at least STARTED and passes each state's list to the
 * adapter. The subscription is reused from SubscriptionMgr by a key tied to the host activity, or
 * else built from the arguments set in newInstance. Lifecycle callbacks are forwarded to
 * BaseFragmentLogic, which onCreate creates, so those callbacks must not run before onCreate.
 */
package cylerel.activity.contractdetails.quoteinfopermission

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView

import control.Record

import cylerel.activity.base.BaseFragmentLogic
import cylerel.activity.base.IBaseFragment
import cylerel.activity.base.ISharedBaseActivity
import cylerel.app.R
import cylerel.app.SubscriptionMgr
import cylerel.shared.activity.base.BaseSubscription
import cylerel.shared.ui.TwsBottomSheetDialogFragment

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class QuoteInfoPermissionBottomSheetDialogFragment : TwsBottomSheetDialogFragment(),
    IBaseFragment {

    companion object {
        const val TAG = "QuoteInfoPermissionBottomSheetDialogFragment"

        @JvmStatic
        fun newInstance(record: Record): QuoteInfoPermissionBottomSheetDialogFragment {
            val fragment = QuoteInfoPermissionBottomSheetDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("cylerel.activity.conidExchange", record.conidExch())
                putString("cylerel.activity.legs.position", record.positionContextRequest() ?: "")
            }
            return fragment
        }
    }

    /**
     * Assigned only in onCreate, so getActivityIfSafe and the lifecycle forwards throw if they are
     * reached first.
     */
    private lateinit var logic: BaseFragmentLogic

    override fun locateSubscription(): QuoteInfoPermissionBottomSheetDialogFragmentSubscription? {
        return subscription
    }

    private lateinit var rvList: RecyclerView
    private lateinit var quoteInfoPermissionAdapter: QuoteInfoPermissionAdapter
    /**
     * Cache filled by getSubscription and returned by locateSubscription; null until the first
     * lookup.
     */
    private var subscription: QuoteInfoPermissionBottomSheetDialogFragmentSubscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logic = BaseFragmentLogic(this)
    }

    /**
     * Always reports that no dialog was prepared.
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog?, info: Bundle?): Boolean = false

    /**
     * Looks only inside the fragment's own view, so it returns null before the view is created or
     * after it is destroyed.
     */
    override fun findViewById(id: Int): View? = view?.findViewById(id)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getSubscription either returns a subscription or throws for a missing argument, so the
        // assertion is not what fails.
        val subscription = getSubscription()!!
        rvList = view.findViewById(R.id.rvList)
        quoteInfoPermissionAdapter = QuoteInfoPermissionAdapter(subscription)
        // With no item animator, changes made by submitList show without change animations.
        rvList.itemAnimator = null
        rvList.adapter = quoteInfoPermissionAdapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts when it
            // returns. collectLatest drops an unfinished render when a newer state arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscription.flow.collectLatest { render(it) }
            }
        }
    }

    private fun render(viewState: QuoteInfoPermissionBottomSheetViewState) {
        quoteInfoPermissionAdapter.submitList(viewState.list)
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view: View = inflater.inflate(
            R.layout.quote_info_permission_bottom_sheet_dialog_fragment,
            container,
            false
        )
        return view
    }

    override fun getActivityIfSafe(): FragmentActivity? {
        return logic.activityIfSafe
    }

    override fun onResume() {
        super.onResume()
        logic.onResume()
    }

    override fun onPause() {
        super.onPause()
        logic.onPause()
    }

    override fun onStop() {
        super.onStop()
        logic.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        logic.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        logic.onSaveInstanceState()
    }

    override fun getFragment(): QuoteInfoPermissionBottomSheetDialogFragment {
        return this
    }

    override fun getSubscription(): QuoteInfoPermissionBottomSheetDialogFragmentSubscription? {
        // Lookup order: the cached field, then SubscriptionMgr by key, then a new subscription
        // built from the arguments. Each step caches its result.
        var sub = subscription
        if (sub == null) {
            sub = SubscriptionMgr.getSubscriptionByKey(createSubscriptionKey())
                    as QuoteInfoPermissionBottomSheetDialogFragmentSubscription?
            subscription = sub
        }
        if (sub == null) {
            // Throws if the fragment was not built through newInstance.
            val conidEx = requireArguments().getString("cylerel.activity.conidExchange") ?: throw IllegalArgumentException("Conid is missed")
            val posContext = requireArguments().getString("cylerel.activity.legs.position") ?: throw IllegalArgumentException("Position context is missed")
            sub = QuoteInfoPermissionBottomSheetDialogFragmentSubscription(createSubscriptionKey(), conidEx, posContext)
            subscription = sub
        }
        return sub
    }

    override fun createSubscriptionKey(): BaseSubscription.SubscriptionKey {
        val activity = activity
        return if (activity == null) {
            BaseSubscription.SubscriptionKey(QuoteInfoPermissionBottomSheetDialogFragment::class.java.name)
        } else {
            // The cast throws if the host activity does not implement ISharedBaseActivity. With an
            // activity the key is the class name plus the activity's key, and without one it is
            // the class name alone.
            val activityKey = (activity as ISharedBaseActivity).createSubscriptionKey()
            BaseSubscription.SubscriptionKey(QuoteInfoPermissionBottomSheetDialogFragment::class.java.name, activityKey)
        }
    }

}
