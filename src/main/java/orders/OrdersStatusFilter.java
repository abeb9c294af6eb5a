package orders;

/**
 * Which orders a live-orders request asks for: NONE leaves it to the server (working orders),
 * ALL asks for the orders of every status, done ones too.
 */
public enum OrdersStatusFilter {
    NONE(null),
    ALL("all");

    private final String m_value;

    OrdersStatusFilter(String value) {
        m_value = value;
    }

    /**
     * Whether the request carries the filter at all.
     */
    public boolean shouldSend() {
        return m_value != null;
    }

    /**
     * The ORDER_STATUS value of the request.
     */
    public String value() {
        return m_value;
    }

    /** Whether the filter asks for the orders of every status. */
    public static boolean showAll(OrdersStatusFilter filter) {
        return filter == ALL;
    }
}
