package cylerel.impact.quotes;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact watchlist page (the class provider's quotes page in Impact builds). Its content is
 * not part of this slice; it shows nothing.
 */
public class ImpactQuotesFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
