package cylerel.shared.orders;

/**
 * The statuses of an order, by the ORDER_STATUS id the server sends.
 */
public enum OrderStatus {
    UNKNOWN("Unknown"),
    INACTIVE("Inactive"),
    PENDING_SUBMIT("PendingSubmit"),
    PRE_SUBMITTED("PreSubmitted"),
    SUBMITTED("Submitted"),
    FILLED("Filled"),
    PENDING_CANCEL("PendingCancel"),
    CANCELLED("Cancelled");

    private final String m_id;

    OrderStatus(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }

    /**
     * The status with this id, or null for null or an unknown id.
     */
    public static OrderStatus getById(String id) {
        for (OrderStatus status : values()) {
            if (status.m_id.equals(id)) {
                return status;
            }
        }
        return null;
    }

    /**
     * Whether an order in this status can still be cancelled: it was sent and still works.
     */
    public static boolean cancellationAllowed(String status) {
        OrderStatus orderStatus = getById(status);
        return orderStatus == PENDING_SUBMIT || orderStatus == PRE_SUBMITTED || orderStatus == SUBMITTED;
    }

    /**
     * Whether the order is over: filled or cancelled.
     */
    public static boolean doneOrCancelled(String status) {
        OrderStatus orderStatus = getById(status);
        return orderStatus == FILLED || orderStatus == CANCELLED;
    }

    public static boolean orderFilled(String status) {
        return getById(status) == FILLED;
    }

    public static boolean isInactive(String status) {
        return getById(status) == INACTIVE;
    }

    public static boolean isPreSubmitted(String status) {
        return getById(status) == PRE_SUBMITTED;
    }

    /**
     * Whether the order failed: the server took it as inactive, so it never works.
     */
    public static boolean isFailed(String status) {
        return isInactive(status);
    }

    /**
     * Whether the order no longer works: filled, cancelled or inactive.
     */
    public static boolean orderDone(String status) {
        return doneOrCancelled(status) || isInactive(status);
    }

    /** As orderDone, for a status kept as an object (its text). */
    public static boolean orderDone(Object status) {
        return orderDone(status == null ? null : status.toString());
    }

    /** The status in words: its id with spaces ("Pre Submitted"). */
    public String getDisplayName() {
        return m_id.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
    }

    /** The status icon of the HSBC look: the bubble of its colour. */
    public int getHsbcIconResId() {
        return this == FILLED ? cylerel.app.R.drawable.impact_bubble_positive
                : this == CANCELLED ? cylerel.app.R.drawable.impact_bubble_negative : cylerel.app.R.drawable.impact_bubble_neutral;
    }
}
