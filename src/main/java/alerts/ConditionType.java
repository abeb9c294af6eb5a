package alerts;

/**
 * The kinds of alert condition, by the key the server uses.
 */
public enum ConditionType {
    /**
     * The contract's price crosses a value.
     */
    CONDITION_PRICE("price"),
    /**
     * A trade happens in the account (an order fills) for the contract.
     */
    CONDITION_TRADE("trade"),
    /**
     * The time passes a value (yyyyMMdd-HH:mm:ss, GMT).
     */
    CONDITION_TIME("time"),
    /**
     * The account's margin cushion (in %) crosses a value.
     */
    CONDITION_MARGIN("margin"),
    /**
     * The contract's volume crosses a value.
     */
    CONDITION_VOLUME("volume");

    private final String m_key;

    ConditionType(String key) {
        m_key = key;
    }

    public String key() {
        return m_key;
    }
}
