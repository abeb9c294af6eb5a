package cylerel.impact.portfolio;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact portfolio page (the class provider's portfolio page in Impact builds). Its content
 * is not part of this slice; it shows nothing.
 */
public class ImpactPortfolioContainerFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
