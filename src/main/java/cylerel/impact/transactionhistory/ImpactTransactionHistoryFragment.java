package cylerel.impact.transactionhistory;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact transaction history page (orders and trades in Impact builds). Its content is not
 * part of this slice; it shows nothing.
 */
public class ImpactTransactionHistoryFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
