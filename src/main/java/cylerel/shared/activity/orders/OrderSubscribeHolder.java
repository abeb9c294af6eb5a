/*
 * Holds the inputs an order ticket's logic starts from: three references fixed by the constructor,
 * and optional settings applied afterwards through setters that return the holder, so the calls
 * can be chained. A setting never set keeps its Java default: null for objects, false for the
 * booleans and the zero char for side. No setter checks its argument, and a later call replaces an
 * earlier one.
 */
package cylerel.shared.activity.orders;

import control.Record;

import orders.OrderTypeToken;

/**
 * What an order ticket's logic starts with: its subscription, the provider of the screen, the
 * contract and side, and how the ticket was opened (closing a position, from a combo, at a price,
 * from where, as an OCA group's secondary order with the group's account).
 */
public class OrderSubscribeHolder {
    private final BaseOrderSubscription m_orderEditSubscription;
    private final IOrderSubscription m_orderSubscription;
    private final IBaseOrderEditProvider m_provider;
    private Record m_record;
    /**
     * Stays the zero char until side(char) is called; any char is accepted as given.
     */
    private char m_side;
    private boolean m_closePosition;
    private boolean m_closeSide;
    private String m_comboConidEx;
    /**
     * Boxed, so an unset price (null) stays distinct from a price of zero.
     */
    private Double m_initialDominantPrice;
    private OrderTypeToken m_initialOrderType;
    private String m_orderOrigin;
    /**
     * Boxed, so "never set" (null) stays distinct from an explicit false.
     */
    private Boolean m_isOCASecondaryOrder;
    private OrderAccountData m_predefinedAccountData;

    /**
     * None of the three references is checked for null, and unlike the settings below they cannot
     * change for the holder's lifetime.
     */
    public OrderSubscribeHolder(BaseOrderSubscription orderEditSubscription, IOrderSubscription orderSubscription,
                                IBaseOrderEditProvider provider) {
        m_orderEditSubscription = orderEditSubscription;
        m_orderSubscription = orderSubscription;
        m_provider = provider;
    }

    public BaseOrderSubscription orderEditSubscription() {
        return m_orderEditSubscription;
    }

    public IOrderSubscription orderSubscription() {
        return m_orderSubscription;
    }

    public IBaseOrderEditProvider provider() {
        return m_provider;
    }

    public Record record() {
        return m_record;
    }

    /**
     * Returns this so settings chain, e.g. new OrderSubscribeHolder(edit, sub,
     * provider).record(r).side(s).closePosition(true) yields the same holder with three settings
     * applied.
     */
    public OrderSubscribeHolder record(Record record) {
        m_record = record;
        return this;
    }

    public char side() {
        return m_side;
    }

    public OrderSubscribeHolder side(char side) {
        m_side = side;
        return this;
    }

    public boolean closePosition() {
        return m_closePosition;
    }

    public OrderSubscribeHolder closePosition(boolean closePosition) {
        m_closePosition = closePosition;
        return this;
    }

    public boolean closeSide() {
        return m_closeSide;
    }

    public OrderSubscribeHolder closeSide(boolean closeSide) {
        m_closeSide = closeSide;
        return this;
    }

    public String comboConidEx() {
        return m_comboConidEx;
    }

    public OrderSubscribeHolder comboConidEx(String comboConidEx) {
        m_comboConidEx = comboConidEx;
        return this;
    }

    public Double initialDominantPrice() {
        return m_initialDominantPrice;
    }

    public OrderSubscribeHolder initialDominantPrice(Double price) {
        m_initialDominantPrice = price;
        return this;
    }

    public OrderTypeToken initialOrderType() {
        return m_initialOrderType;
    }

    public OrderSubscribeHolder initialOrderType(OrderTypeToken orderType) {
        m_initialOrderType = orderType;
        return this;
    }

    public String orderOrigin() {
        return m_orderOrigin;
    }

    public OrderSubscribeHolder orderOrigin(String orderOrigin) {
        m_orderOrigin = orderOrigin;
        return this;
    }

    /**
     * May return null; a caller that tests it directly in an if unboxes it and throws
     * NullPointerException when nothing was set.
     */
    public Boolean isOCASecondaryOrder() {
        return m_isOCASecondaryOrder;
    }

    public OrderSubscribeHolder isOCASecondaryOrder(Boolean secondary) {
        m_isOCASecondaryOrder = secondary;
        return this;
    }

    public OrderAccountData predefinedAccountData() {
        return m_predefinedAccountData;
    }

    public OrderSubscribeHolder predefinedAccountData(OrderAccountData data) {
        m_predefinedAccountData = data;
        return this;
    }
}
