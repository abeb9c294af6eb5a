package orders;

import java.util.Map;

public interface IOrderStatusListener {
  void orderChanged();

  void fail(String orderMessage);

  void failOnTimeout();

  /**
   * Takes taskId before orderId, the reverse of IOrderStatusProcessor.submitWarnings.
   */
  void submitWarnings(Map warnings, Long taskId, Long orderId, String text, String key);

}
