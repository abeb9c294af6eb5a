package orders;

/**
 * Takes the reply to an order rules request.
 */
public interface IOrderRulesProcessor {

    void onOrderRules(OrderRulesResponse response);

    void fail(String error);
}
