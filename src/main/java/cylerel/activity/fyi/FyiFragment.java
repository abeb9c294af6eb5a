/*
 * Shows the FYI list inside the notification screen. It gives the base FYI fragment its
 * subscription and list logic, registers with a notification-fragment parent once its view exists,
 * and releases the list adapter when destroyed.
 */
package cylerel.activity.fyi;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.fyi.BaseFyiListLogic;

/**
 * The FYI list tab of the notification screen. It makes itself known to the hosting
 * notification fragment once its view exists.
 */
public class FyiFragment extends BaseFyiFragment<FyiSubscription> {
    private BaseFyiListLogic m_listLogic;

    @Override
    public FyiSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new FyiSubscription(key);
    }

    @Override
    public BaseFyiListLogic createListLogic() {
        // The logic is kept so onDestroyGuarded can destroy its adapter; the field stays null if
        // the base never asked for list logic.
        m_listLogic = new BaseFyiListLogic(this);
        return m_listLogic;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        final Fragment parent = getParentFragment();
        // Without a notification-fragment parent, nothing is registered.
        if (parent instanceof BaseNotificationFragment) {
            ((BaseNotificationFragment) parent).initFragments(this);
        }
    }

    @Override
    public void onDestroyGuarded() {
        // Null when createListLogic never ran, so the adapter is destroyed only if one was made,
        // and before super tears down the rest.
        if (m_listLogic != null) {
            m_listLogic.adapter().destroy();
        }
        super.onDestroyGuarded();
    }

    @Override
    public String loggerName() {
        return "FyiFragment";
    }
}
