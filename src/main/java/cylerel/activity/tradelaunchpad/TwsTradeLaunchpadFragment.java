package cylerel.activity.tradelaunchpad;

import cylerel.activity.portfolio.BaseTradeLaunchpadFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;

/**
 * The trade launchpad root page (standard build). Its content comes with the trade launchpad
 * work; for now it shows nothing and requests no data.
 */
public class TwsTradeLaunchpadFragment extends BaseTradeLaunchpadFragment {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public String getTitle() {
        return L.getString(R.string.TRADE_VERB);
    }
}
