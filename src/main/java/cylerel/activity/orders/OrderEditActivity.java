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

    /**
     * The trading settings changed a preset (RESULT_OK): by the request code the ticket opened them
     * with, it restarts, or asks first whether to apply the presets (139).
     */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResultGuarded(requestCode, resultCode, data);
        final OrderEditFragment fragment = fragment();
        if (fragment != null && resultCode == RESULT_OK) {
            if (requestCode == cylerel.shared.util.ActivityRequestCodes.START_PRESET_EDITOR_RESTART) {
                fragment.restartActivityWithRestartIntent();
            } else if (requestCode == cylerel.shared.util.ActivityRequestCodes.START_PRESET_EDITOR_ASK) {
                fragment.showDialog(139);
            }
        }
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
