package cylerel.impact.melneno.restapiwebapp.news2;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact news page (the class provider's news page in Impact builds). Its content is not
 * part of this slice; it shows nothing.
 */
public class ImpactNewsFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
