package cylerel.activity.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cylerel.shared.activity.base.BaseSubscription;

/**
 * The lifecycle a fragment that is no BaseFragment shares with one: its subscription is bound
 * while the fragment is resumed, and cleaned up when the fragment goes for good.
 */
public class BaseFragmentLogic {
    private final IBaseFragment m_fragment;

    public BaseFragmentLogic(IBaseFragment fragment) {
        m_fragment = fragment;
    }

    /** The fragment's activity while it is attached and not finishing, else null. */
    public FragmentActivity getActivityIfSafe() {
        FragmentActivity activity = m_fragment.getFragment().getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    public void onResume() {
        BaseSubscription subscription = m_fragment.getSubscription();
        if (subscription != null) {
            subscription.bind(m_fragment);
        }
    }

    public void onPause() {
        BaseSubscription subscription = m_fragment.getSubscription();
        if (subscription != null) {
            subscription.unbind(m_fragment);
        }
    }

    public void onStop() {
    }

    public void onSaveInstanceState() {
        if (allowUnBindAtOnSaveInstanceState()) {
            onPause();
        }
    }

    /** The subscription ends with the fragment, unless the fragment is only being recreated. */
    public void onDestroy() {
        Fragment fragment = m_fragment.getFragment();
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            BaseSubscription subscription = m_fragment.getSubscription();
            if (subscription != null) {
                subscription.cleanup(m_fragment);
            }
        }
    }

    /** Whether fragments may be added now: the manager is there and its state is not saved yet. */
    public static boolean isSafeToOpen(androidx.fragment.app.FragmentManager fm) {
        return fm != null && !fm.isStateSaved() && !fm.isDestroyed();
    }

    public void onAttach() {
    }

    /** Whether the subscription lets go of the fragment when its state is saved, not only on pause. */
    public boolean allowUnBindAtOnSaveInstanceState() {
        return false;
    }

    /** Runs the task on the UI thread of the fragment's activity; false when it has none. */
    public boolean runOnUiThread(Runnable task) {
        final FragmentActivity activity = getActivityIfSafe();
        if (activity == null) {
            return false;
        }
        activity.runOnUiThread(task);
        return true;
    }
}
