/*
 * Subscription that feeds the FYI list table model and is ready to subscribe only for paid users.
 * On subscribe it registers itself, puts the model in the LOADING state and asks the FYI manager
 * for the active configurations. When they arrive, the model subscribes to data only if this
 * subscription is still subscribed and no auto logout is under way. Binding a table fragment binds
 * its table and sets the empty status to NO_NOTIFICATIONS, and unbinding unbinds the table.
 */
package cylerel.activity.fyi;

import feature.fyi.lib.configuration.IFYIActiveConfigurationResponse;

import fyi.FYIManager;

import cylerel.activity.base.IBaseFragment;
import cylerel.app.SubscriptionMgr;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.app.AutoLogoutMgr;
import cylerel.shared.app.BaseClient;
import cylerel.shared.fyi.FyiListSubscription;
import cylerel.shared.fyi.FyiListTableModel;
import cylerel.ui.table.TableListFragment;

import java.util.List;

public abstract class BaseFyiSubscription extends FyiListSubscription {

    /**
     * Single table model that this subscription fills and returns from tableModel.
     */
    public final FyiListTableModel m_model = new FyiListTableModel();

    public BaseFyiSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
        // It registers with SubscriptionMgr here at construction and again on every subscribe.
        SubscriptionMgr.setSubscription(this);
    }

    @Override
    public boolean isReadyToSubscribe() {
        return super.isReadyToSubscribe() && BaseClient.instance().isPaidUser();
    }

    @Override
    public void onSubscribe() {
        SubscriptionMgr.setSubscription(this);
        m_model.setEmptyStatus(FyiListTableModel.EmptyStatus.LOADING);
        m_model.fireTableChanged();
        FYIManager fyiMgr = BaseClient.instance().fyiManager();
        // With no FYI manager, no request is made and the model stays in LOADING.
        if (fyiMgr != null) {
            fyiMgr.getOrRequestActiveFYIConfigurations(new IFYIActiveConfigurationResponse() {
                @Override
                public void error(String s) {
                    logger().err(s);
                }

                @Override
                public void onOK(int version) {
                    // do nothing
                }

                @Override
                public void process(int version, List configs) {
                    // The response can come after an unsubscribe or during auto logout, and then
                    // data is not subscribed.
                    if (subscribed() && !AutoLogoutMgr.loggingOut()) {
                        m_model.subscribeData();
                        logger().log("FyiSubscription subscribed", true);
                    } else {
                        logger().log("FyiSubscription subscribe cancelled", true);
                    }
                }
            });
        }
    }

    @Override
    public void onUnsubscribe() {
        m_model.unsubscribeData();
        logger().log("FyiSubscription unsubscribed", true);
    }

    @Override
    public void preBind(IBaseFragment fragment) {
        if (fragment instanceof TableListFragment tableFragment) {
            tableFragment.bindTable();
        }
        // Set on every bind, after the table is bound, whatever the fragment type.
        m_model.setEmptyStatus(FyiListTableModel.EmptyStatus.NO_NOTIFICATIONS);
    }

    @Override
    public void postUnbind(IBaseFragment fragment) {
        if (fragment instanceof TableListFragment tableFragment) {
            tableFragment.unbindTable();
        }
    }

    @Override
    public FyiListTableModel tableModel() {
        return m_model;
    }
}
