package cylerel.activity.portfolio;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Base of the trade launchpad root page, from which the user starts trading: recent contracts,
 * orders and trades.
 */
public abstract class BaseTradeLaunchpadFragment extends BaseFragment<BaseSubscription>
        implements RootContainerActivity.IRootContainerFragment {

    /** The logo type the launchpad's recent contracts load their company logos with. */
    public static final String RECENT_COMPANY_LOGO_TYPE = "RECENT";
}
