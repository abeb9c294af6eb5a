package orders;

public interface IOrderSubmitResponseProcessor {

  /**
   * Unlike the status interfaces, failure here also carries a structured OrderFailResponse.
   */
  void fail(String orderMessage, OrderFailResponse orderFailResponse);
  /**
   * invoked when no order status response is received in time
   */
  void failOnTimeout();

  void onConfirmation(ConfirmOrderRequest confirmationRequest);

  void onOrderSubmitted(OrderSubmitMessage orderSubmitMessage);
}
