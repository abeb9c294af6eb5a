/*
 * Callbacks for order outcomes: changes, failures, timeouts and submit warnings.
 */
package orders;

import java.util.Map;

public interface IOrderStatusListener {
  void orderChanged();

  void fail(String orderMessage);

  void failOnTimeout();

  void submitWarnings(Map warnings, Long orderId, Long parentOrderId, String ocaGroupId, String orderStatus);

}
