package orders;

/**
 * Whether an attached order (profit taker or stop loss) of the ticket is shown with the order,
 * kept by its status name in the saved order data.
 */
public class AttachOrderDisplayStatus {
    /** The attached order is shown and sent with the order, or not. */
    public enum Status { SHOWN, HIDDEN }

    private final Status m_status;

    public AttachOrderDisplayStatus(Status status) {
        m_status = status;
    }

    /** The status saved under its name; null when nothing was saved. */
    public static AttachOrderDisplayStatus restoreStatus(String savedStatus) {
        if (savedStatus == null) {
            return null;
        }
        for (Status status : Status.values()) {
            if (status.name().equals(savedStatus)) {
                return new AttachOrderDisplayStatus(status);
            }
        }
        return new AttachOrderDisplayStatus(null);
    }

    public Status status() {
        return m_status;
    }
}
