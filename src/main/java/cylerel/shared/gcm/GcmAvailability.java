package cylerel.shared.gcm;

/**
 * Whether push notifications can reach this device, and why not when they can't.
 */
public class GcmAvailability {
    private final boolean m_available;
    private final String m_reason;

    public GcmAvailability(boolean available, String reason) {
        m_available = available;
        m_reason = reason;
    }

    public boolean available() {
        return m_available;
    }

    /** Why push is unavailable; null when it is available. */
    public String reason() {
        return m_reason;
    }
}
