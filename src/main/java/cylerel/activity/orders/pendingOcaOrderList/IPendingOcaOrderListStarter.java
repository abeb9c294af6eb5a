package cylerel.activity.orders.pendingOcaOrderList;

import androidx.fragment.app.FragmentManager;

/**
 * Shows or hides the list of pending OCA orders as a fragment found by its tag.
 */
public interface IPendingOcaOrderListStarter {

    /**
     * Adds the list fragment to containerViewId unless a fragment with this tag is already there.
     */
    void showIfNeeded(FragmentManager fm, PendingOcaOrderListFragmentParams params, String tag, int containerViewId);

    /**
     * Removes the fragment with this tag, if any.
     */
    void hideIfNeeded(FragmentManager fm, String tag);
}
