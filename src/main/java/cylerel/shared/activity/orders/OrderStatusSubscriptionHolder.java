/*
 * Tracks the status of one order by linking a status record to a subscription and to an edit
 * provider that can be swapped out. The constructor creates the record through Control for the
 * given order id. subscribe registers the inner listener on the record only when connected and not
 * already subscribed, and unsubscribe releases it. The listener passes changes, failures and
 * warnings to the subscription, and to the provider while one is attached. store detaches the
 * provider, and restore attaches one and replays a change if the record already holds a message.
 */
package cylerel.shared.activity.orders;

import control.Control;

import cylerel.shared.R;
import cylerel.shared.i18n.L;

import java.util.Map;

import orders.AbstractOrderData;
import orders.IOrderStatusListener;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

public class OrderStatusSubscriptionHolder {
    public IOrderSubscription m_subscription;
    public final OrderStatusRecord m_statusRecord;
    public OrderStatusListener m_orderStatusListener = new OrderStatusListener();
    /**
     * Set only after the record accepts the listener and cleared only after it unsubscribes, so
     * repeated subscribe or unsubscribe calls do nothing.
     */
    public boolean m_subscribed;

    public OrderStatusSubscriptionHolder(IOrderSubscription subscription, Long orderId) {
        m_subscription = subscription;
        m_statusRecord = Control.instance().createOrderStatusRecord(orderId);
    }

    public AbstractOrderData getOrderData(OrderRulesResponse rules) {
        return new AbstractOrderData.StatusRecordOrderData(m_statusRecord, rules);
    }

    public void restore(IBaseEditProvider provider) {
        m_orderStatusListener.provider(provider);
        // A newly attached provider would otherwise wait for the next server update, so any
        // message the record already holds is pushed to it at once.
        if (m_statusRecord.messageNotNull()) {
            m_orderStatusListener.orderChanged();
        }
    }

    public void store() {
        m_orderStatusListener.provider(null);
    }

    public void subscribe(boolean silently) {
        if (m_statusRecord != null && !m_subscribed && Control.instance().isConnected()) {
            // A silent subscribe skips the hourglass; orderChanged clears it again only if it was
            // set.
            if (!silently) {
                m_subscription.setHourglassState();
            }
            m_statusRecord.subscribe(m_orderStatusListener);
            m_subscribed = true;
        }
    }

    public void unsubscribe() {
        if (m_statusRecord != null && m_subscribed) {
            m_statusRecord.unsubscribe();
            m_subscribed = false;
        }
    }

    public OrderStatusRecord statusRecord() {
        return m_statusRecord;
    }

    public class OrderStatusListener implements IOrderStatusListener {
        public IBaseEditProvider m_provider;

        @Override
        public void fail(String cause) {
            // Unlike failOnTimeout, a null subscription here also keeps the provider from hearing
            // about the failure.
            if (m_subscription != null) {
                if (m_provider != null) {
                    m_provider.orderRequestFailed(cause);
                }
                m_subscription.onOrderStatusRequestFailed(cause);
            }
        }

        @Override
        public void failOnTimeout() {
            // The same localized timeout text goes to both the subscription and the provider.
            String timeoutMsg = L.getString(R.string.TIMEOUT);
            if (m_subscription != null) {
                m_subscription.onOrderStatusRequestFailed(timeoutMsg);
            }
            if (m_provider != null) {
                m_provider.orderRequestFailed(timeoutMsg);
            }
        }

        @Override
        public void orderChanged() {
            m_subscription.clearHourglassStateIfNeeded();
            if (m_provider != null) {
                m_provider.updateMainOrderFromOrderData();
            }
        }

        public void provider(IBaseEditProvider provider) {
            m_provider = provider;
        }

        @Override
        public void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus) {
            m_subscription.submitWarningsState(warnings, orderId, parentOrderId, ocaGroupId, orderStatus);
        }
    }
}
