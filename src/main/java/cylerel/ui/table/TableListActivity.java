package cylerel.ui.table;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.IBaseFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * An activity showing a list fragment, made by createFragment() on first start.
 *
 * @param <T> type of the subscription
 * @param <F> type of the fragment: a Fragment or an IBaseFragment
 */
public abstract class TableListActivity<T extends BaseSubscription, F> extends BaseActivity<T> {

    /**
     * The list fragment; null for none.
     */
    public abstract F createFragment();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);

        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            final F created = createFragment();
            final Fragment fragment = created instanceof Fragment ? (Fragment) created
                    : created instanceof IBaseFragment ? ((IBaseFragment) created).getFragment() : null;
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
            }
        }
    }
}
