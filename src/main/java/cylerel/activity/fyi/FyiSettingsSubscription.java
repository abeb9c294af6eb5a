/*
 * Subscription behind the FYI settings screen, ready to subscribe only for paid users. It passes
 * subscribe, unsubscribe, data access and saving to a FyiSettingsSubscriptionLogic created in the
 * constructor.
 */
package cylerel.activity.fyi;

import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;
import cylerel.shared.app.BaseClient;
import cylerel.shared.fyi.FyiSettingsSubscriptionLogic;
import cylerel.shared.fyi.IFyiSettingsSubscription;

/**
 * Information about:
 * - fyi settings
 */
public class FyiSettingsSubscription extends StatefullSubscription implements IFyiSettingsSubscription {

    public final FyiSettingsSubscriptionLogic m_fyiLogic;

    public FyiSettingsSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
        SubscriptionMgr.setSubscription(this);

        // The logic is created after registration with SubscriptionMgr and gets this object as its
        // stateful subscription.
        m_fyiLogic = createLogic(this);
    }

    public static FyiSettingsSubscriptionLogic createLogic(StatefullSubscription statefullSubscription) {
        return new FyiSettingsSubscriptionLogic(statefullSubscription);
    }

    @Override
    public boolean isReadyToSubscribe() {
        return super.isReadyToSubscribe()
                && BaseClient.instance().isPaidUser();
    }

    @Override
    public void onSubscribe() {
        m_fyiLogic.subscribe();
    }

    @Override
    public void onUnsubscribe() {
        m_fyiLogic.unsubscribe();
    }

    @Override
    public boolean subscribeWhenNotLoggedin() {
        return false;
    }

    @Override
    public FyiSettingsSubscriptionLogic.FYIConfigurationData getData() {
        return m_fyiLogic.getData();
    }

    @Override
    public void saveFyiConfigIfChanged() {
        m_fyiLogic.saveFyiConfig();
    }
}
