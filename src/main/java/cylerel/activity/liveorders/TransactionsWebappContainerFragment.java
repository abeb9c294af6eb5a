package cylerel.activity.liveorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragment;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer;
import cylerel.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainerSubscription;
import cylerel.app.R;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.orderstrades.OrdersTradesUtils;

import ssoserver.SsoAction;

/**
 * An Orders & Trades page of the account management web app (Transfers, Recurring, Direct debits,
 * Check history): the sign-on of the page named by the "cylerel.activity.orderstrades.destination.tab"
 * argument (the SSO action of its code name), then its web page in TransactionsWebappFragment.
 */
public class TransactionsWebappContainerFragment extends Gen2WebViewFragmentContainer<Gen2WebViewFragmentContainerSubscription> {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout page = new FrameLayout(inflater.getContext());
        page.setId(R.id.transactions_webapp_page);
        return page;
    }

    @Override
    public Gen2WebViewFragmentContainerSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        final SsoAction action = new SsoAction(OrdersTradesUtils.pageToSwitch(getArguments()).codeName(), "AM.LOGIN", true, null);
        return new Gen2WebViewFragmentContainerSubscription(action, key) { };
    }

    @Override
    public Gen2WebViewFragment createFragment(Bundle args) {
        final TransactionsWebappFragment fragment = new TransactionsWebappFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return "TransactionsWebappFragment";
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.transactions_webapp_page;
    }
}
