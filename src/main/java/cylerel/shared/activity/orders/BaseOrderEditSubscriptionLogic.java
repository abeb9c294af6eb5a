/*
 * Keeps the order data, predefined size and order-rules flag for an order-edit subscription, which
 * it takes from the holder at construction. Order-rules and IB algo callbacks are routed to
 * baseProvider only while the subscription has an activity for rules, or a fragment for algo data.
 */
package cylerel.shared.activity.orders;

import orders.AbstractOrderData;
import orders.OrderRulesResponse;

/**
 * Base logic when Order Edit Subscription exists
 */
public abstract class BaseOrderEditSubscriptionLogic extends BaseOrderSubscriptionLogic {

    public final BaseOrderSubscription m_baseOrderSubscription;
    public AbstractOrderData m_orderData;
    public Double m_predefinedSize;
    public boolean m_updatedFromOrderRules;

    public BaseOrderEditSubscriptionLogic(OrderSubscribeHolder holder) {
        super(holder);
        m_baseOrderSubscription = holder.orderEditSubscription();
    }

    /**
     * Gated on the activity, not the fragment. The flag is set only after the provider has
     * processed the rules, so it stays false while no activity exists.
     */
    @Override
    public void onProcessOrderRules(OrderRulesResponse response, char orderType) {
        if (m_baseOrderSubscription.activity() != null) {
            IBaseOrderEditProvider p = baseProvider();
            p.processOrderRules(response, orderType);
            m_updatedFromOrderRules = true;
        }
    }

    @Override
    public void onProcessIbalgoConfig() {
        // Skipped when no fragment exists, so a config update arriving then is not reprocessed
        // later from here.
        if (m_baseOrderSubscription.fragment() != null) {
            IBaseOrderEditProvider p = baseProvider();
            p.processIbalgoConfig();
        }
    }

    @Override
    public void onProcessIbalgoParameters() {
        if (m_baseOrderSubscription.fragment() != null) {
            IBaseOrderEditProvider p = baseProvider();
            p.processIbalgoParameters();
        }
    }

    public AbstractOrderData orderData() {
        return m_orderData;
    }

    public void orderData(AbstractOrderData orderData) {
        m_orderData = orderData;
    }

    public void predefinedSize(Double d) {
        m_predefinedSize = d;
    }

    public boolean updatedFromOrderRules() {
        return m_updatedFromOrderRules;
    }
}
