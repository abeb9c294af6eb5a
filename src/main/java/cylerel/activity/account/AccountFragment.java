package cylerel.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The page of the account screen (AccountActivity), named when the drawer navigates to it; its
 * content is not in this program yet.
 */
public class AccountFragment extends BaseFragment<BaseSubscription> {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
