package cylerel.shared.ui.table;

import android.app.Activity;

import cylerel.activity.base.IBaseFragment;

/**
 * What a table adapter needs of the screen that shows it.
 */
public interface IBaseTableAdapterContext {

    Activity activity();

    /**
     * The context of a table shown by a fragment.
     */
    class FragmentBaseTableAdapterContext implements IBaseTableAdapterContext {
        private final IBaseFragment m_fragment;

        public FragmentBaseTableAdapterContext(IBaseFragment fragment) {
            m_fragment = fragment;
        }

        @Override
        public Activity activity() {
            return m_fragment.getActivity();
        }
    }
}
