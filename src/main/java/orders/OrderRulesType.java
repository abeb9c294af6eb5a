package orders;

/**
 * Why the order rules were asked for: the first request of the ticket, a request on resume, a
 * request after the user changed the side, or a secondary request after a change of the order
 * type or the price cap, or for an attached order.
 */
public enum OrderRulesType {
    INITIAL,
    INITIAL_LIMIT,
    ON_RESUME,
    SIDE_CHANGE,
    ORDER_TYPE_CHANGE,
    PRICE_CAP_CHANGE,
    PRICE_CAP_CHANGE_AND_SAVE,
    ATTACHED_ORDER;

    /** True for the rules asked for after a change on the ticket, which update the rules in place. */
    public static boolean secondary(OrderRulesType type) {
        return type == ORDER_TYPE_CHANGE || type == PRICE_CAP_CHANGE || type == PRICE_CAP_CHANGE_AND_SAVE || attached(type);
    }

    /** True for the rules of an attached order. */
    public static boolean attached(OrderRulesType type) {
        return type == ATTACHED_ORDER;
    }
}
