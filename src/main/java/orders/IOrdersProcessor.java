package orders;

/**
 * Takes the replies to a live-orders request.
 */
public interface IOrdersProcessor {

    void fail(String reason);

    void onOrders(OrdersReplyMessage orders);
}
