package cylerel.impact.welcome;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Host fragment of ImpactWelcomeActivity. The welcome flow it hosts (ImpactWelcomeController
 * with ImpactWelcomeFragment) runs on IbKeyHostFragment, which is not in the build yet, so for
 * now the host holds no page of its own.
 */
public class ImpactWelcomeHostFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
