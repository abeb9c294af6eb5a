package cylerel.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import contract.ConidEx;

import control.Control;
import control.IRecordListener;
import control.MktDataChangesSet;
import control.Record;

import cylerel.activity.base.IBaseFragment;
import cylerel.shared.R;
import cylerel.shared.activity.base.ParentSubscription;
import cylerel.shared.md.IRecordListenable;
import cylerel.shared.orders.OrderStatus;
import cylerel.shared.util.BaseUIUtil;

import java.util.Map;

import mktdata.FlagsHolder;

import orders.AbstractOrderData;
import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;
import orders.IOrderRulesProcessor;
import orders.OrderRulesCommand;
import orders.OrderRulesMessage;
import orders.OrderRulesResponse;
import orders.OrderSubmitMessage;

/**
 * The data of the post-trade screen of one order: the order's live status, the order rules of its
 * contract and side, and the contract's market data, which goes to the screen. The order and
 * contract come from the screen's extras: "cylerel.act.order.orderId",
 * "cylerel.activity.conidExchange" and "cylerel.act.contractdetails.orderSide".
 */
public abstract class BasePostTradeExperienceSubscription extends ParentSubscription
        implements IOrderSubscription, ICancelOrderProcessor {

    public final Long m_orderId;
    private final char m_side;
    private final ConidEx m_conidEx;
    private final Record m_record;
    private final OrderStatusSubscriptionHolder m_orderStatusHolder;
    private final HourglassState m_hourglassState = new HourglassState(true);
    private volatile OrderRulesResponse m_orderRules;
    private String m_rulesRequestId;

    private final IRecordListener m_recordListener = new IRecordListener() {
        @Override
        public FlagsHolder flags() {
            return BasePostTradeExperienceSubscription.this.flags();
        }

        @Override
        public void onRecordChanged(final Record record, MktDataChangesSet updates) {
            runOnUIThread(() -> {
                IBaseFragment fragment = fragment();
                if (fragment instanceof IRecordListenable && fragment.getActivityIfSafe() != null) {
                    ((IRecordListenable) fragment).updateFromRecord(record);
                }
            });
        }
    };

    private final IOrderRulesProcessor m_rulesProcessor = new IOrderRulesProcessor() {
        @Override
        public void onOrderRules(OrderRulesResponse response) {
            m_orderRules = response;
            updateOrdersOnResponse(response);
        }

        @Override
        public void fail(String error) {
            logger().err(".requestOrderRules failed: " + error);
        }
    };

    public BasePostTradeExperienceSubscription(SubscriptionKey key, Bundle extras) {
        super(key);
        m_orderId = extras.getLong("cylerel.act.order.orderId");
        m_side = extras.getChar("cylerel.act.contractdetails.orderSide");
        m_conidEx = new ConidEx(extras.getString("cylerel.activity.conidExchange"));
        m_record = Control.instance().getRecord(m_conidEx.conIdExchange());
        m_orderStatusHolder = new OrderStatusSubscriptionHolder(this, m_orderId);
    }

    /**
     * The market data fields of the contract the screen shows.
     */
    public abstract FlagsHolder flags();

    /**
     * The order as the status and the rules give it so far.
     */
    public abstract AbstractOrderData getOrderData();

    /**
     * The order rules arrived; the screen shows the order with them.
     */
    public abstract void updateOrdersOnResponse(OrderRulesResponse response);

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public Record record() {
        return m_record;
    }

    /**
     * The rules of the contract and side, or null until they arrive.
     */
    public OrderRulesResponse orderRules() {
        return m_orderRules;
    }

    public OrderStatusSubscriptionHolder orderStatusHolder() {
        return m_orderStatusHolder;
    }

    @Override
    public void onSubscribe() {
        m_record.subscribe(m_recordListener);
        m_orderStatusHolder.subscribe(false);
        if (m_orderRules == null) {
            requestOrderRules();
        }
    }

    @Override
    public void onUnsubscribe() {
        m_record.unsubscribe(m_recordListener);
        m_orderStatusHolder.unsubscribe();
        if (m_rulesRequestId != null) {
            Control.instance().removeCommand(m_rulesRequestId);
            m_rulesRequestId = null;
        }
    }

    /**
     * The side the order was placed with; buy when the extras do not say.
     */
    private void requestOrderRules() {
        char side = m_side != 0 ? m_side : 'B';
        m_rulesRequestId = Control.instance().sendMessage(OrderRulesMessage.createRequest(m_conidEx.conIdExchange(), side),
                new OrderRulesCommand(m_rulesProcessor));
    }

    /**
     * The screen no longer takes the order's status changes until it is bound again.
     */
    @Override
    public void postUnbind(IBaseFragment fragment) {
        m_orderStatusHolder.store();
        super.postUnbind(fragment);
    }

    /**
     * Whether the order can be cancelled now: logged in, its status known and still working.
     */
    public boolean cancelIsAllowed() {
        AbstractOrderData orderData = getOrderData();
        return Control.instance().isLoggedIn()
                && orderData != null && orderData.dataAvailable()
                && OrderStatus.cancellationAllowed((String) orderData.getOrderStatus());
    }

    @Override
    public void setHourglassState() {
        m_hourglassState.startAction();
    }

    @Override
    public void clearHourglassStateIfNeeded() {
        m_hourglassState.clearCurrentState();
    }

    @Override
    public void setMessageState(String msg) {
        new MessageState(msg).startAction();
    }

    /**
     * Shows the warnings the server sent with the order's status.
     */
    @Override
    public void submitWarningsState(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus) {
        StringBuilder sb = new StringBuilder();
        for (Object warning : warnings.values()) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(((OrderSubmitMessage.OrderWarning) warning).warningText());
        }
        setMessageState(sb.toString());
    }

    @Override
    public void onOrderCancelled(CancelOrderMessage message) {
        clearHourglassStateIfNeeded();
        String text = message.text();
        if (text != null && !text.isEmpty()) {
            setMessageState(text);
        }
    }

    @Override
    public void fail(String reason) {
        clearHourglassStateIfNeeded();
        logger().err(".cancel order failed: " + reason);
        setMessageState(reason);
    }

    /**
     * A message for the user, shown until dismissed, again after the screen comes back.
     */
    public class MessageState extends AbstractState {
        private final String m_message;
        private Dialog m_dialog;

        public MessageState(String message) {
            m_message = message;
        }

        @Override
        public void doAction() {
        }

        @Override
        public void show() {
            final Activity activity = activity();
            if (m_dialog != null || activity == null || activity.isFinishing()) {
                return;
            }
            final Dialog dialog = BaseUIUtil.createDialogBuilder(activity)
                    .setMessage(m_message)
                    .setPositiveButton(R.string.OK, (d, which) -> clearCurrentState())
                    .setOnCancelListener(d -> clearCurrentState())
                    .create();
            m_dialog = dialog;
            dialog.show();
        }

        @Override
        public void hide() {
            final Dialog dialog = m_dialog;
            m_dialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
