package cylerel.activity.orders.orderconditions;

/**
 * How a price condition is triggered. The server sends the ids a contract supports
 * (AVAILABLE_PRICE_TRIGGER_METHOD_IDS, ';'-separated); DEFAULT leaves the choice to the server.
 */
public enum PriceTriggerMethod {
    DEFAULT("0", "Default"),
    DOUBLE_BID_ASK("1", "Double Bid/Ask"),
    LAST("2", "Last"),
    DOUBLE_LAST("3", "Double Last"),
    BID_ASK("4", "Bid/Ask"),
    LAST_OR_BID_ASK("7", "Last or Bid/Ask"),
    MID_POINT("8", "Mid-point");

    private final String m_id;
    private final String m_displayName;

    PriceTriggerMethod(String id, String displayName) {
        m_id = id;
        m_displayName = displayName;
    }

    public String getId() {
        return m_id;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * Unknown and null ids give DEFAULT.
     */
    public static PriceTriggerMethod getById(String id) {
        for (PriceTriggerMethod method : values()) {
            if (method.m_id.equals(id)) {
                return method;
            }
        }
        return DEFAULT;
    }
}
