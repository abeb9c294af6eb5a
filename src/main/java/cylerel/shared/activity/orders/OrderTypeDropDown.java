package cylerel.shared.activity.orders;

import android.view.View;

import cylerel.shared.R;

import java.util.ArrayList;

import orders.AbstractOrderData;
import orders.OrderType;
import orders.OrderTypeToken;

/**
 * The order type row: a drop-down of the OrderType values its list holds. While the ticket offers
 * an IB algo strategy in place of plain order types, the row knows it (isIbAlgoStrategy).
 */
public class OrderTypeDropDown extends OrderParamItemDropDown<OrderType> {
    private boolean m_ibAlgoStrategy;

    public OrderTypeDropDown(IActivityAndContentViewProvider provider, ArrayList list, View view, OrderChangeCallback callback) {
        super(provider, list, view, R.id.order_type_editor, R.id.order_type_label, R.id.order_type_drop_down, callback);
    }

    /** A type the list lacks: its code, allowing no cash quantity. */
    @Override
    public OrderType createInvalid(String s) {
        return new OrderType(OrderTypeToken.getByKey(s), false);
    }

    /** Takes the order type (by its code) from the order's data. */
    @Override
    public void update(Object data) {
        setValue(getObject(((AbstractOrderData) data).getOrderType()));
    }

    public boolean isIbAlgoStrategy() {
        return m_ibAlgoStrategy;
    }

    public void ibAlgoStrategy(boolean ibAlgoStrategy) {
        m_ibAlgoStrategy = ibAlgoStrategy;
    }
}
