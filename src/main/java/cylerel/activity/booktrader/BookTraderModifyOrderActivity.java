package cylerel.activity.booktrader;

import android.os.Bundle;

import control.Control;

import cylerel.shared.activity.orders.OrderDataParcelable;

import java.util.Map;

import orders.AbstractOrderData;
import orders.IOrderStatusListener;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;

import utils.S;

/**
 * The BookTrader screen for modifying an order, named by the class provider: the working order
 * "cylerel.act.order.orderId", as the server's status gives it, moved to the tapped row's price
 * "cylerel.activity.booktrader.newPrice" (the stop price of a stop order, else the limit price)
 * in the order preview sheet, whose Submit sends the modification. The screen goes with its sheet.
 */
public class BookTraderModifyOrderActivity extends BookTraderOrderEntryActivity {
    private OrderStatusRecord m_statusRecord;

    @Override
    protected void showOrder(Bundle args) {
        m_statusRecord = Control.instance().createOrderStatusRecord(args.getLong("cylerel.act.order.orderId"));
        m_statusRecord.subscribe(new IOrderStatusListener() {
            @Override
            public void orderChanged() {
                runOnUiThread(() -> showModifiedOrder(args));
            }

            @Override
            public void fail(String orderMessage) {
                S.err("BookTraderModifyOrderActivity: no status of the order: " + orderMessage);
                runOnUiThread(() -> finish());
            }

            @Override
            public void failOnTimeout() {
                fail("timeout");
            }

            @Override
            public void submitWarnings(Map warnings, Long taskId, Long orderId, String text, String key) {
            }
        });
    }

    /** The order at the new price, once; later statuses of the order change nothing here. */
    private void showModifiedOrder(Bundle args) {
        if (m_statusRecord == null || isFinishing()) {
            return;
        }
        final OrderStatusRecord record = m_statusRecord;
        m_statusRecord = null;
        record.unsubscribe();
        final Double newPrice = Double.valueOf(args.getString("cylerel.activity.booktrader.newPrice"));
        final boolean stop = OrderTypeToken.getByKey(record.orderType()) == OrderTypeToken.STOP;
        final char side = record.side() != null ? record.side() : args.getChar("cylerel.act.contractdetails.orderSide");
        args.putChar("cylerel.act.contractdetails.orderSide", side);
        showPreview(args, OrderDataParcelable.create(new AbstractOrderData.StatusRecordOrderData(record, null), side,
                record.size() != null ? record.size().doubleValue() : null, record.orderType(), stop ? null : newPrice,
                stop ? newPrice : null, record.tif(), record.isOutsideRth()));
    }

    @Override
    public void onDestroyGuarded() {
        if (m_statusRecord != null) {
            m_statusRecord.unsubscribe();
        }
        super.onDestroyGuarded();
    }
}
