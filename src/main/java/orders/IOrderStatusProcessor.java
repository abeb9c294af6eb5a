package orders;

import java.util.Map;

public interface IOrderStatusProcessor {

  void fail(String orderMessage);

  /**
   * invoked when no order status response is received in time
   */
  void failOnTimeout();

  /**
   * Handles an incoming order status update
   */
  void onOrderStatus(OrderStatusMessage orderStatusMessage);

  Long orderId();

  /**
   * Takes orderId before taskId, the reverse of IOrderStatusListener.submitWarnings, so forwarding
   * calls must swap them.
   */
  void submitWarnings(Map warnings, Long orderId, Long taskId, String text, String key);
}
