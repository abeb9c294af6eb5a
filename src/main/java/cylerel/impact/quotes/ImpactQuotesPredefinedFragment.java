package cylerel.impact.quotes;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact list of predefined watchlists. It shows nothing.
 */
public class ImpactQuotesPredefinedFragment extends BaseFragment<BaseSubscription> {

    /**
     * A contract search screen that can host this list.
     */
    public interface IQueryContractActivity {
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
