package cylerel.activity.orders;

import cylerel.app.R;

/**
 * The order entry screen: a new order, or an existing one to modify (a non-zero
 * "cylerel.act.order.orderId"), for the contract under "cylerel.contractdetails.data". The ticket
 * (OrderEditFragment) takes the intent's extras as its arguments; the chart pane slides over it.
 */
public class OrderEditActivity extends BaseOrderEditActivity<OrderSubscription, OrderEditFragment>
        implements cylerel.shared.activity.configmenu.IPageConfigurable, cylerel.shared.activity.orders.IOrderSizeAcceptor {

    @Override
    public OrderEditFragment createFragment() {
        final OrderEditFragment fragment = new OrderEditFragment();
        fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new android.os.Bundle());
        return fragment;
    }

    @Override
    public int contentLayoutId() {
        return R.layout.order_edit_activity;
    }

    @Override
    public void invokeFullSearch(String signedRequestStr) {
        final OrderEditFragment fragment = fragment();
        if (fragment != null) {
            fragment.invokeFullSearch(signedRequestStr);
        }
    }

    /** The ticket's settings menu (the title bar's three dots). */
    @Override
    public java.util.List<?> configItemsList() {
        final OrderEditFragment fragment = fragment();
        return fragment != null ? fragment.configItemsList() : new java.util.ArrayList<>();
    }

    /** tws://setqty: the link's size goes to the ticket. */
    @Override
    public void setOrderSize(double orderSize) {
        final OrderEditFragment fragment = fragment();
        if (fragment != null) {
            fragment.setOrderSize(orderSize);
        }
    }
}
