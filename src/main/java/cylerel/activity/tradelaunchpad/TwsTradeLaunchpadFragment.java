package cylerel.activity.tradelaunchpad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cylerel.activity.portfolio.BaseTradeLaunchpadFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.i18n.L;

/**
 * The trade launchpad root page (standard build): the trade page counters
 * (TradePageCounterColumnAdapter), counted while the page is shown; a tapped counter opens its
 * Orders &amp; Trades page.
 */
public class TwsTradeLaunchpadFragment extends BaseTradeLaunchpadFragment implements TradePageCounterColumnAdapterListener {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TradePageCounterColumnAdapter(this).createList(inflater.getContext());
    }

    @Override
    public void onTradePageCounterClicked(TradePageCounterType type) {
        TradePageCounterColumnAdapter.openOrdersTrades(requireActivity(), type);
    }

    @Override
    public String getTitle() {
        return L.getString(R.string.TRADE_VERB);
    }
}
