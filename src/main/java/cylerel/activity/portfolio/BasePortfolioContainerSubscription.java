package cylerel.activity.portfolio;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Subscription of a portfolio container screen. The container itself requests no data; its pages
 * have their own subscriptions.
 */
public class BasePortfolioContainerSubscription extends BaseSubscription {

    public BasePortfolioContainerSubscription(SubscriptionKey key) {
        super(key);
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    protected void onUnsubscribe() {
    }

    /**
     * The tab position of the page with the symbol in the bound container; -1 when the page is
     * not shown or no container is bound.
     */
    public int pageIndex(String symbol) {
        final IBaseFragment fragment = fragment();
        if (fragment instanceof BasePortfolioContainerFragment) {
            final PagerAdapter adapter = ((BasePortfolioContainerFragment<?>) fragment).pageAdapter();
            if (adapter != null) {
                return adapter.pageIndex(symbol);
            }
        }
        return -1;
    }
}
