package cylerel.activity.melneno.restapiwebapp.posttrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import contract.ConidEx;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.web.RestWebAppDataHolder;

/**
 * Part of the post-trade screen showing the post-trade web app for the traded contract. Only shown
 * by other screens here; it shows nothing of its own.
 */
public class PostTradeWebAppFragment extends BaseFragment<BaseSubscription> {

    /**
     * Arguments naming the contract, as the init data of the web app.
     */
    public static Bundle createBundle(ConidEx conidEx) {
        Bundle args = new Bundle();
        args.putParcelable("cylerel.activity.webapp.url.data", new RestWebAppDataHolder().conidExStr(conidEx.toString()));
        return args;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
