package cylerel.shared.fyi;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;

/**
 * Subscription of an FYI list screen; it owns the list's table model.
 */
public abstract class FyiListSubscription extends StatefullSubscription {

    public FyiListSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public abstract FyiListTableModel tableModel();
}
