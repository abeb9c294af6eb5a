/*
 * Asks the server for one what-if preview of the sheet's order, using values that the setters must
 * supply before the first onSubscribe. The request is built by createOrderRequest. A server
 * answer, a failure, a timeout or invalid local data all end in onPreview, which stores a response
 * and tells the sheet when the fragment is the preview sheet. Sending is guarded by the transmit
 * lock: setInTransmitState sets it, and clearTransmitLock or setOrderDoneState clears it.
 * setOrderDoneState then moves the sheet on to the order's status on the UI thread.
 */
package cylerel.shared.orders.preview;

import java.util.concurrent.atomic.AtomicBoolean;

import control.Control;
import control.Record;

import cylerel.shared.activity.base.BaseSubscription;
import cylerel.shared.activity.orders.BaseOrderSubscription;
import cylerel.shared.activity.orders.OrderDataParcelable;

import messages.InvalidDataException;

import orders.AbstractOrderData;
import orders.CreateOrderRequest;
import orders.OrderFailResponse;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.preview.IOrderPreviewDataProcessor;
import orders.preview.OrderPreviewCommand;
import orders.preview.OrderPreviewMessage;

import utils.S;

/**
 * The preview sheet's subscription: asks the server for the what-if of the sheet's order once,
 * keeps the answer for the sheet, and submits the order through the base's submit processing.
 */
public class OrderPreviewSubscription extends BaseOrderSubscription {
    private final Record m_record;
    /**
     * Callers can check this flag before sending, so that a second tap does not transmit the order
     * again.
     */
    private final AtomicBoolean m_transmitLock = new AtomicBoolean();
    private char m_side;
    private String m_conidEx;
    private String m_symbol;
    private String m_targetConidEx;
    private String m_orderOrigin;
    /**
     * Null for a new order; setOrderId maps 0 or a negative id to null.
     */
    private Long m_orderId;
    private boolean m_closePosition;
    private OrderDataParcelable m_orderData;
    private OrderRulesResponse m_orderRules;
    private OrderPreviewHeaderParams m_orderPreviewHeaderParams;
    /**
     * Volatile because onPreview writes it from whatever thread the command's callback runs on,
     * while the sheet reads it through getOrderPreview.
     */
    private volatile OrderPreviewMessage.OrderPreviewMessageResponse m_orderPreview;
    /**
     * Never reset, so a resubscribe sends no second request: each subscription object previews at
     * most once.
     */
    private boolean m_previewRequested;

    public OrderPreviewSubscription(BaseSubscription.SubscriptionKey key, Record record, char side) {
        super(key);
        m_record = record;
        m_side = side;
    }

    public void setConidEx(String conidEx) { m_conidEx = conidEx; }

    public void setSymbol(String symbol) { m_symbol = symbol; }

    public void setSide(char side) { m_side = side; }

    public void setTargetConidEx(String targetConidEx) { m_targetConidEx = targetConidEx; }

    public void setClosePosition(boolean closePosition) { m_closePosition = closePosition; }

    public void setOrderData(OrderDataParcelable orderData) { m_orderData = orderData; }

    public void setOrderRules(OrderRulesResponse orderRules) { m_orderRules = orderRules; }

    public void setOrderPreviewHeaderParams(OrderPreviewHeaderParams params) { m_orderPreviewHeaderParams = params; }

    public void setOrderOrigin(String orderOrigin) { m_orderOrigin = orderOrigin; }

    /** The working order that the sheet modifies; 0 for a new order. */
    public void setOrderId(long orderId) { m_orderId = orderId > 0 ? orderId : null; }

    public String getSymbol() { return m_symbol; }

    /** The server's preview of the order; null until it arrives. */
    public OrderPreviewMessage.OrderPreviewMessageResponse getOrderPreview() { return m_orderPreview; }

    public OrderPreviewHeaderParams getOrderPreviewHeaderParams() { return m_orderPreviewHeaderParams; }

    /** Held while the order is being sent, so that it is sent once. */
    public AtomicBoolean getTransmitLock() { return m_transmitLock; }

    @Override
    public AbstractOrderData orderData() { return m_orderData; }

    @Override
    public Record record() { return m_record; }

    @Override
    protected void onSubscribe() {
        if (!m_previewRequested) {
            m_previewRequested = true;
            requestPreview();
        }
    }

    private void requestPreview() {
        final OrderPreviewMessage message = new OrderPreviewMessage();
        try {
            // toMessage fills the message from the request. If createOrderRequest finds the data
            // invalid, the server is never asked.
            createOrderRequest().toMessage(message);
        } catch (InvalidDataException e) {
            S.err("OrderPreviewSubscription: no preview, " + e.getMessage());
            // An empty response rather than null, so getOrderPreview becomes non-null and the
            // sheet is told, just as after a server failure.
            onPreview(new OrderPreviewMessage.OrderPreviewMessageResponse());
            return;
        }
        Control.instance().sendMessage(message, new OrderPreviewCommand(new IOrderPreviewDataProcessor() {
            @Override public void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse response) {
                onPreview(response);
            }

            @Override public void fail(String msg, OrderFailResponse response) {
                onPreview(new OrderPreviewMessage.OrderPreviewMessageResponse());
            }

            @Override public void failOnTimeout(String msg) {
                onPreview(new OrderPreviewMessage.OrderPreviewMessageResponse());
            }
        }));
    }

    private void onPreview(OrderPreviewMessage.OrderPreviewMessageResponse response) {
        m_orderPreview = response;
        // When the fragment is not the preview sheet, the response is only kept, and the sheet can
        // pick it up later through getOrderPreview.
        final OrderPreviewBottomSheetDialogFragment sheet = sheet();
        if (sheet != null) {
            sheet.onOrderPreview();
        }
    }

    private OrderPreviewBottomSheetDialogFragment sheet() {
        return fragment() instanceof OrderPreviewBottomSheetDialogFragment ? (OrderPreviewBottomSheetDialogFragment) fragment() : null;
    }

    /** The order of the sheet, as the server takes it for a preview or a submit. */
    public CreateOrderRequest createOrderRequest() throws InvalidDataException {
        // setOrderData and setConidEx must both have run before this point; without them the
        // preview fails with InvalidDataException.
        if (m_orderData == null || m_conidEx == null) {
            throw new InvalidDataException("No order to preview");
        }
        final Number quantity = m_orderData.getQuantity();
        final OrderTypeToken orderType = OrderTypeToken.getByKey(m_orderData.getOrderType());
        // An order type whose key maps to OrderTypeToken.NULL counts as missing, just like a null
        // quantity.
        if (quantity == null || orderType == OrderTypeToken.NULL) {
            throw new InvalidDataException("Order quantity or type is missing");
        }
        // Limit and stop prices pass through price(), and the remaining optional fields are left
        // null or false.
        final CreateOrderRequest request = CreateOrderRequest.createBasicOrderRequest(m_orderData.getAccount(), m_conidEx,
                quantity.doubleValue(), null, null, null, orderType, m_side, price(m_orderData.getLimitPrice()),
                price(m_orderData.getStopPrice()), null, null, m_orderData.getTif(), m_closePosition,
                m_orderData.getOutsideRTH(), null, null, false);
        request.targetConidEx(m_targetConidEx);
        request.orderOrigin(m_orderOrigin);
        // Null for a new order, or the working order's id when the sheet modifies that order.
        request.m_orderID = m_orderId;
        return request;
    }

    private static double price(String price) throws InvalidDataException {
        try {
            // A null or empty price becomes Double.MAX_VALUE. For example, "12.5" gives 12.5, ""
            // gives Double.MAX_VALUE, and "abc" throws InvalidDataException.
            return price == null || price.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(price);
        } catch (NumberFormatException e) {
            throw new InvalidDataException("Bad price " + price);
        }
    }

    @Override
    public void setInTransmitState() {
        // The lock is set before the base's transmit state is entered.
        m_transmitLock.set(true);
        super.setInTransmitState();
    }

    @Override
    public void clearTransmitLock() {
        m_transmitLock.set(false);
    }

    @Override
    public void clearFailedOrderState() {
        // A failed order goes back to the non-transmitting state through the base's
        // clearTransmitState.
        clearTransmitState();
    }

    /**
     * Left empty: no submit status subscription is opened here, and the sheet learns the result
     * through setOrderDoneState.
     */
    @Override
    public void initSubmitStatusSubscription(Long localOrderId, Long parentLocalOrderId, boolean setOrderWasTransmit) {
    }

    /** The order was placed: the sheet goes on to the order's status. */
    @Override
    public void setOrderDoneState(Long localOrderId, Long parentLocalOrderId, String ocaGroup) {
        clearTransmitState();
        // Clearing both the base state and the lock lets the subscription send again.
        m_transmitLock.set(false);
        final OrderPreviewBottomSheetDialogFragment sheet = sheet();
        // Without a local order id there is no order to follow, so the sheet is not moved on.
        if (sheet != null && localOrderId != null) {
            // The sheet's views change in onOrderDone, so the call is posted to the UI thread.
            runOnUIThread(() -> sheet.onOrderDone(m_conidEx, localOrderId, m_side));
        }
    }
}
