package alerts;

import account.Account;

import control.Control;

import messages.BaseMessage;
import messages.tags.FixTags;

import orders.IOrdersListener;
import orders.IOrdersProcessor;
import orders.OrderDataRecord;
import orders.OrdersCommand;
import orders.OrdersReplyMessage;

import utils.AbstractStorage;

/**
 * Keeps the alerts of one account, each an order-like record keyed by its alert id (ORDER_ID),
 * and subscribes to them at the server ("AL" with the ACCOUNT; an unsubscribe has no account).
 */
public class AlertsStorage extends AbstractStorage implements IOrdersProcessor {
    private volatile Account m_lastRequestedAccount;
    private volatile String m_requestId;

    /** The account of the current subscription, or null. */
    public Account lastRequestedAccount() {
        return m_lastRequestedAccount;
    }

    public void requestAlerts(Account account, IOrdersListener listener) {
        listener(listener);
        m_lastRequestedAccount = account;
        Control.instance().removeCommand(m_requestId);
        BaseMessage msg = new BaseMessage("AL");
        msg.add(FixTags.ACCOUNT.mkTag(account.accountOrAllocId()));
        m_requestId = Control.instance().sendMessage(msg, new OrdersCommand(this));
    }

    public void unsubscribeForAlerts() {
        if (m_requestId != null) {
            Control.instance().removeCommand(m_requestId);
            Control.instance().sendMessage(new BaseMessage("AL"));
            m_requestId = null;
        }
        m_lastRequestedAccount = null;
        listener(null);
        cleanup();
    }

    @Override
    public OrderDataRecord createDataRecord(BaseMessage msg) {
        return new OrderDataRecord(msg);
    }

    @Override
    public Long messageKey(BaseMessage msg) {
        return FixTags.ORDER_ID.get(msg);
    }

    @Override
    public void checkHaltedIfNeeded(Object key) {
    }

    @Override
    public void fail(String reason) {
        IOrdersListener listener = listener();
        if (listener != null) {
            listener.requestFailed(reason);
        }
    }

    @Override
    public void onOrders(OrdersReplyMessage orders) {
        updateOrders(orders);
    }
}
