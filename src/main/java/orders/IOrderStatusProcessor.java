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

  void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus);
}
