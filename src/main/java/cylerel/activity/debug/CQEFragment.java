package cylerel.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * Debug page for CQE, a tab of the debug screen.
 */
public class CQEFragment extends BaseFragment<BaseSubscription> {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    /**
     * The debug screen's tab title.
     */
    @Override
    public String toString() {
        return "CQE";
    }
}
