package cylerel.activity.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cylerel.app.R;

/**
 * An activity showing one fragment, made by createFragment() on first start and restored by the
 * fragment manager after recreation.
 *
 * @param <F> type of the fragment: a Fragment or an IBaseFragment
 */
public abstract class BaseSingleFragmentActivity<F> extends BaseFragmentActivity {

    private F m_fragment;

    public abstract F createFragment();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = asFragment(createFragment());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
            }
        }
        if (fragment != null) {
            registerFragment(fragment);
        }
    }

    private static Fragment asFragment(Object fragment) {
        if (fragment instanceof Fragment) {
            return (Fragment) fragment;
        }
        return fragment instanceof IBaseFragment ? ((IBaseFragment) fragment).getFragment() : null;
    }

    /**
     * Makes the fragment the one fragment() returns.
     */
    @SuppressWarnings("unchecked")
    public void registerFragment(Fragment fragment) {
        m_fragment = (F) fragment;
    }

    public F fragment() {
        return m_fragment;
    }
}
