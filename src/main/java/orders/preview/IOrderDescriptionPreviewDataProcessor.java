/*
 * Receives order-description preview results: either the parsed response or a failure message.
 */
package orders.preview;

public interface IOrderDescriptionPreviewDataProcessor {
    void onOrderPreviewData(OrderDescriptionPreviewMessage.OrderDescriptionPreviewResponse response);

    void fail(String msg);
}
