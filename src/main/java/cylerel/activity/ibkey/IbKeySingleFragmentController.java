package cylerel.activity.ibkey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cylerel.app.R;

/**
 * A controller whose flow has one page, made by createFragment() and set up by initFragment().
 */
public abstract class IbKeySingleFragmentController extends IbKeyFragmentController {
    private Fragment m_fragment;

    public IbKeySingleFragmentController(Bundle savedInstanceState, IbKeyHostFragment<?, ?> hostFragment, int requestCode) {
        super(savedInstanceState, hostFragment, requestCode);
    }

    public abstract Fragment createFragment();

    /** Sets up the page, new or restored. */
    public void initFragment(Fragment fragment, Bundle savedInstanceState) {
    }

    /** The page, once started. */
    public Fragment fragment() {
        return m_fragment;
    }

    @Override
    public void start(FragmentManager fragmentManager, Bundle savedInstanceState) {
        m_fragment = fragmentManager.findFragmentById(R.id.ibkey_host_container);
        if (m_fragment == null) {
            m_fragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.ibkey_host_container, m_fragment).commitNow();
        }
        initFragment(m_fragment, savedInstanceState);
    }
}
