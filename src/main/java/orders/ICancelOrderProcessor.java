package orders;

/**
 * Takes the reply to an order cancel request.
 */
public interface ICancelOrderProcessor {

    /**
     * The server took the request; the message's text, when there is one, is for the user.
     */
    void onOrderCancelled(CancelOrderMessage message);

    void fail(String reason);
}
