package cylerel.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cylerel.activity.base.BaseFragment;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * A tab of the debug screen with no content yet; its toString() is the tab title.
 */
public abstract class BlankDebugFragment extends BaseFragment<BaseSubscription> {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return BaseSubscription.NULL_SUBSCRIPTION;
    }
}
