package cylerel.shared.activity.orders;

import orders.OrderRulesResponse;

/**
 * IOrderRulesRequestState of a request that got its rules; it keeps them.
 */
public final class OrderRulesFinishedRequest implements IOrderRulesRequestState {
    private final OrderRulesResponse m_orderRulesResponse;

    public OrderRulesFinishedRequest(OrderRulesResponse orderRulesResponse) {
        m_orderRulesResponse = orderRulesResponse;
    }

    public OrderRulesResponse getOrderRulesResponse() {
        return m_orderRulesResponse;
    }
}
