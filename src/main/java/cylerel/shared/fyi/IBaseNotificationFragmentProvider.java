package cylerel.shared.fyi;

import cylerel.activity.base.IBaseFragment;

/**
 * The fragment hosting the notification tabs.
 */
public interface IBaseNotificationFragmentProvider {

    /**
     * The tab fragment with the FYI list, or null while it is not created.
     */
    IBaseFragment fyiFragment();
}
