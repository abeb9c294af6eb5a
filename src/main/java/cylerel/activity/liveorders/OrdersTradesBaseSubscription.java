/*
 * Base subscription for the orders and trades pages that holds the current symbol filter. While
 * subscribed, it resubscribes on any account change through an account listener that is added on
 * subscribe and removed on unsubscribe.
 */
package cylerel.activity.liveorders;

import account.IAccountListener;

import amc.datamodel.orders.SymbolFilter;

import control.Control;

import cylerel.activity.trades.IFilterable;
import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.base.StatefullSubscription;

/**
 * Orders&Trades Page base subscription
 */
public abstract class OrdersTradesBaseSubscription extends StatefullSubscription implements IFilterable {
    /**
     * One listener instance is kept, so removeAccountListener can remove the same object that was
     * added.
     */
    public final IAccountListener m_accountChangeListener = account -> resubscribe();

    /**
     * Symbol filter to filter results according to given ConidEx.
     */
    public SymbolFilter m_filter;

    public OrdersTradesBaseSubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
    }

    @Override
    public void onSubscribe() {
        // Subclasses call this through super.onSubscribe so the listener is active while data is
        // subscribed.
        Control.instance().addAccountListener(m_accountChangeListener);
    }

    @Override
    public void onUnsubscribe() {
        Control.instance().removeAccountListener(m_accountChangeListener);
    }

    public SymbolFilter filter() {
        return m_filter;
    }

    public void filter(SymbolFilter filter) {
        // Only stores the filter. Callers such as setFilter decide whether a change needs further
        // work.
        this.m_filter = filter;
    }
}
