package cylerel.activity.quotes;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.main.RootContainerActivity;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;

/**
 * The watchlists root page (standard build). Its content comes with the watchlist work; for now
 * it shows nothing but keeps the quotes subscription.
 */
public class QuotesFragment extends BaseFragment<QuotesSubscription> implements RootContainerActivity.IRootContainerFragment {

    @Override
    public QuotesSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new QuotesSubscription(key);
    }

    @Override
    public String getTitle() {
        return L.getString(R.string.WATCHLISTS);
    }
}
