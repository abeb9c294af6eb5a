package alerts;

/**
 * How a price alert's condition is triggered, by the key the server uses; DEFAULT leaves the
 * choice to the server (the contract's usual method).
 */
public enum AlertTriggerMethod {
    DEFAULT("0");

    private final String m_key;

    AlertTriggerMethod(String key) {
        m_key = key;
    }

    public String key() {
        return m_key;
    }
}
