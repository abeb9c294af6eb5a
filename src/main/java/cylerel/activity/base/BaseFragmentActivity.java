package cylerel.activity.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cylerel.shared.activity.base.BaseSubscription;

import java.util.List;

/**
 * Base of the activities whose pages are fragments.
 */
public abstract class BaseFragmentActivity extends BaseActivity<BaseSubscription> {

    /**
     * Removes every fragment the activity holds, at once.
     */
    public void removeAllFragments() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
