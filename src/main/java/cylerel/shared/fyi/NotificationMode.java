package cylerel.shared.fyi;

/**
 * The tabs of the notification screen. The code name travels in the
 * "cylerel.fyi.notification_mode" extra.
 */
public enum NotificationMode {
    FYI("fyi"),
    BULLETIN("bulletin"),
    TWS_PUSH("tws_push");

    private final String m_codeName;

    NotificationMode(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /**
     * The mode with this code name, or null.
     */
    public static NotificationMode getByCodeName(String codeName) {
        for (NotificationMode mode : values()) {
            if (mode.m_codeName.equals(codeName)) {
                return mode;
            }
        }
        return null;
    }
}
