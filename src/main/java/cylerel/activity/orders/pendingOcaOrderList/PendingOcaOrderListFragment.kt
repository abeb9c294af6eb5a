/*
 * Shows the pending OCA order items tied to one set of parameters, driven by a subscription's
 * state flow. newInstance stores the Parcelable params in the fragment arguments, and
 * createSubscription reads them back to build the subscription. Once the view exists,
 * onViewCreatedGuarded wires the RecyclerView and progress bar. It then collects the subscription
 * flow while the view is at least STARTED, passing each state to render, which updates the list
 * and the view visibilities.
 */
package cylerel.activity.orders.pendingOcaOrderList

import amc.table.ListState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import cylerel.activity.base.BaseFragment
import cylerel.app.R
import cylerel.shared.activity.base.BaseSubscription
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PendingOcaOrderListFragment : BaseFragment<PendingOcaOrderListSubscription>() {

    private lateinit var rvList: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: PendingOcaOrderListAdapter

    override fun onCreateGuarded(savedInstanceState: Bundle?) = Unit

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pending_oca_order_list, container, false)
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): PendingOcaOrderListSubscription {
        // The params come only from the arguments that newInstance sets, so a fragment created
        // without them fails here instead of building a subscription with no ids.
        val params = arguments?.getParcelable<PendingOcaOrderListFragmentParams>(
            PENDING_OCA_ORDER_LIST_FRAGMENT_PARAMS
        ) ?: throw RuntimeException(
            "PendingOcaOrderListFragmentParams must be provided"
        )
        return PendingOcaOrderListSubscription(key, params)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        rvList = view.findViewById(R.id.rvList)
        progressBar = view.findViewById(R.id.progressBar)

        adapter = PendingOcaOrderListAdapter()
        rvList.adapter = adapter
        // With no item animator, resubmitted lists replace rows without change animations.
        rvList.itemAnimator = null

        // Collection is scoped to the view lifecycle: repeatOnLifecycle cancels it when the view
        // drops below STARTED and restarts it on return. A restart resumes collecting the
        // subscription's flow.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                orCreateSubscription.flow.collectLatest {
                    render(it)
                }
            }
        }
    }

    /**
     *  This function updates the UI based on the list state.
     *
     *  If the list is
     *  - loading, we show a progress bar
     *  - empty, we hide the whole fragment view
     */
    fun render(state: PendingOcaOrderListViewState) {
        // Any list element that is not an IPendingOcaOrderItem is dropped before reaching the
        // adapter, and an empty list clears the rows.
        adapter.submitList(state.itemList.filterIsInstance<IPendingOcaOrderItem>())
        val listState = state.listState
        // Only LOADING shows the progress bar and only EMPTY hides the root view. Every other list
        // state leaves the root visible with the bar hidden.
        progressBar.visibility = if (listState == ListState.LOADING) View.VISIBLE else View.GONE
        // The view is null before creation and after destruction, so the visibility change is
        // skipped then.
        view?.apply {
            visibility = if (listState == ListState.EMPTY) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /**
         * The same key is used by newInstance to write the params and by createSubscription to
         * read them.
         */
        private const val PENDING_OCA_ORDER_LIST_FRAGMENT_PARAMS =
            "PENDING_OCA_ORDER_LIST_FRAGMENT_PARAMS"

        /**
         * Creates a new instance of the fragment with the given parameters.
         * @param params the parameters for the fragment
         * @return the new instance of the fragment
         */
        @JvmStatic
        fun newInstance(params: PendingOcaOrderListFragmentParams): PendingOcaOrderListFragment {
            val fragment = PendingOcaOrderListFragment()
            val bundle = Bundle()
            bundle.putParcelable(PENDING_OCA_ORDER_LIST_FRAGMENT_PARAMS, params)
            fragment.arguments = bundle
            return fragment
        }
    }
}
