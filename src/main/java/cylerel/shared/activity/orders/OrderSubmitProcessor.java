/*
 * Turns the server's responses to an order submission into state changes on a
 * BaseOrderSubscription. On success it finds the entry that belongs to this order and sets either
 * a warnings state or a done state. It then releases the transmit lock, saves the last used
 * allocation when the subscription asks for it, and notifies the telemetry manager. Confirmation
 * requests and both failure paths also set a state on the subscription, and both failure handlers
 * release the transmit lock.
 */
package cylerel.shared.activity.orders;

import account.Account;

import com.connection.util.BaseUtils;

import control.OrderEntryTelemetryManager;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.persistent.IUserPersistentStorage;
import cylerel.shared.persistent.UserPersistentStorage;

import java.util.Collection;
import java.util.Map;

import orders.AbstractOrderData;
import orders.ConfirmOrderRequest;
import orders.IOrderSubmitResponseProcessor;
import orders.OrderFailResponse;
import orders.OrderSubmitMessage;

import utils.IDevOverrides;
import utils.S;
import utils.StringUtils;

public class OrderSubmitProcessor implements IOrderSubmitResponseProcessor {
    public final BaseOrderSubscription m_subscription;
    public OrderSubmitProcessor(BaseOrderSubscription subscription) { m_subscription = subscription; }

    @Override public void onOrderSubmitted(OrderSubmitMessage orderSubmitMessage) {
        final Map<String, OrderSubmitMessage.OrderWarning> warnings = orderSubmitMessage.getWarnings();
        final String ocaGroupId = orderSubmitMessage.ocaGroupId();
        String orderStatus;
        final Collection<OrderSubmitMessage.OrderSubmitData> orderSubmitDataCol = orderSubmitMessage.orderSubmitData();

        final String localOrderId = m_subscription.localOrderId();
        final AbstractOrderData orderData = m_subscription.orderData();
        final Long orderId;
        final Long parentOrderId;
        // A message may describe several orders, so an entry is chosen by matching orderId against
        // the order data, or by local id when the data is not a status record.
        if (localOrderId != null && orderData != null) {
            boolean notStatusRecord = !(orderData instanceof AbstractOrderData.StatusRecordOrderData);
            final OrderSubmitMessage.OrderSubmitData orderSubmitData = orderSubmitDataCol.stream()
                    .filter(o -> (notStatusRecord && BaseUtils.equals(o.localOrderId(), localOrderId)) || BaseUtils.equals(o.orderId(), orderData.orderId()))
                    .findFirst()
                    .orElse(null);
            // No match means the message is about another order, so the method returns before any
            // state change, lock release or telemetry.
            if (orderSubmitData == null)
                return;
            orderId = orderSubmitData.orderId();
            parentOrderId = orderSubmitData.parentOrderId();
            orderStatus = orderSubmitData.orderStatus();
        } else {
            // Without a local id or order data, the ids and status come from the top level of the
            // message.
            orderId = orderSubmitMessage.orderId();
            parentOrderId = orderSubmitMessage.parentOrderId();
            orderStatus = orderSubmitMessage.orderStatus();
        }
        // Any non-null map, even an empty one, leads to the warnings state; only null gives the
        // done state, which receives no order status.
        if (warnings != null) {
            if (S.debugEnabled()) {
                S.debug(StringUtils.concatAll(" warnings: ", warnings));
            }
            m_subscription.submitWarningsState(warnings, orderId, parentOrderId, ocaGroupId, orderStatus);
        }
        else {
            m_subscription.setOrderDoneState(orderId, parentOrderId, ocaGroupId);
        }
        m_subscription.clearTransmitLock();
        setLastUsedAllocation();

        OrderEntryTelemetryManager.INSTANCE.setOcaGroupId(ocaGroupId);
        OrderEntryTelemetryManager.INSTANCE.onOrderSubmit();
    }

    @Override public void onConfirmation(ConfirmOrderRequest confirmOrderRequest) {
        m_subscription.setTransmitConfirmationState(confirmOrderRequest);
        setLastUsedAllocation();
    }

    public final void setLastUsedAllocation() {
        // The allocation id is saved only when the subscription asks for it, persistent storage
        // exists and an account is set.
        if (m_subscription.saveLastSubmittedAccount()) {
            IUserPersistentStorage persist = UserPersistentStorage.instance();
            if (persist != null) {
                final Account account = m_subscription.account();
                if (account != null)
                    persist.orderLastUsedAllocation(account.allocationId());
            }
        }
    }

    @Override public void failOnTimeout() {
        S.err("Order submit fail on timeout");

        // The order is closed unless dev overrides are enabled and closeOrderOnTimeout is false.
        // For example, with overrides disabled the result is true, so the error is shown and the
        // session logs out.
        final boolean closeOnTimeout = !(IDevOverrides.INSTANCE.overridesEnabled()
                && !IDevOverrides.INSTANCE.closeOrderOnTimeout());

        if (closeOnTimeout)
            m_subscription.setMessageStateAndLogout(L.getString(R.string.ERROR_COMMUNICATING_WITH_SERVER));
        else
            m_subscription.setMessageState(L.getString(R.string.ERROR_COMMUNICATING_WITH_SERVER));
        m_subscription.clearTransmitLock();
    }

    @Override public void fail(String cause, OrderFailResponse orderFailResponse) {
        // State sync is cleared before the failure message is set.
        m_subscription.clearStateSync(null);
        S.err("Order submit fail:" + cause);

        // When BaseUtils.isNotNull rejects the cause, a generic localized submit error is shown in
        // its place.
        if (!BaseUtils.isNotNull(cause))
            cause = L.getString(R.string.ERR_ORDER_SUBMIT);

        m_subscription.setCqeMessageState(cause, orderFailResponse);
        m_subscription.clearTransmitLock();
    }

    /**
     * Same as the two-argument fail, with no fail response.
     */
    public void fail(String cause) {
        this.fail(cause, null);
    }

    /**
     * Forwards warnings unchanged; unlike onOrderSubmitted, it neither releases the lock nor
     * records telemetry.
     */
    public void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus) {
        m_subscription.submitWarningsState(warnings, orderId, parentOrderId, ocaGroupId, orderStatus);
    }
}
