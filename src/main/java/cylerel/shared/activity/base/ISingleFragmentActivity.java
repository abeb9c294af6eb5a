package cylerel.shared.activity.base;

import androidx.fragment.app.Fragment;

/**
 * An activity that shows one main fragment at a time.
 */
public interface ISingleFragmentActivity {

    /**
     * The fragment shown now, or null before it is created.
     */
    Fragment getFragment();
}
