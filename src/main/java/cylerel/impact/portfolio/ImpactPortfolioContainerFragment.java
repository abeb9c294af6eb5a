package cylerel.impact.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cylerel.activity.base.BaseFragment;
import cylerel.activity.portfolio.PortfolioFragment;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact portfolio page (the class provider's portfolio page in Impact builds): the holdings
 * list's title over the positions (PortfolioFragment, with the Impact columns in Impact builds).
 */
public class ImpactPortfolioContainerFragment extends BaseFragment<BaseSubscription> {

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.impact_portfolio_container, container, false);
        new ImpactPortfolioListTitle(view.findViewById(R.id.list_title_stub));
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        if (getChildFragmentManager().findFragmentById(R.id.impact_positions_holder) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.impact_positions_holder, new PortfolioFragment()).commit();
        }
    }
}
