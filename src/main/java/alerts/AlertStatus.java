package alerts;

/**
 * The states of an alert as the server names them.
 */
public final class AlertStatus {
    public static final String ACTIVE = "Active";
    public static final String INACTIVE = "Inactive";
    public static final String TRIGGERED = "Triggered";
    public static final String CANCELED = "Canceled";

    private AlertStatus() {
    }

    /** Whether the status is the canceled one (either spelling). */
    public static boolean isCanceled(String status) {
        return CANCELED.equalsIgnoreCase(status) || "Cancelled".equalsIgnoreCase(status);
    }
}
