/*
 * Receives order preview outcomes. It gets success data, a failure with an optional parsed fail
 * response, or a separate timeout failure.
 */
package orders.preview;

import orders.OrderFailResponse;

public interface IOrderPreviewDataProcessor {
    void onOrderPreviewData(OrderPreviewMessage.OrderPreviewMessageResponse response);

    void fail(String msg, OrderFailResponse response);

    void failOnTimeout(String msg);
}
