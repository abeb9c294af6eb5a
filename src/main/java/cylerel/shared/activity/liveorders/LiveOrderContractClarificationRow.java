package cylerel.shared.activity.liveorders;

/**
 * The row under the live orders that offers the clarification of a contract type; the callback
 * hears whether the row is to be removed (true) or redrawn (false).
 */
public class LiveOrderContractClarificationRow extends LiveOrderRow {
    private final String m_clarificationType;
    private final IClarificationCallback m_callback;

    /** Hears the row's clarification being closed (remove) or changed. */
    public interface IClarificationCallback {
        void onChange(boolean remove);
    }

    public LiveOrderContractClarificationRow(String clarificationType, IClarificationCallback callback) {
        super(null, null);
        m_clarificationType = clarificationType;
        m_callback = callback;
        auxiliary(true);
    }

    public String clarificationType() {
        return m_clarificationType;
    }

    public IClarificationCallback callback() {
        return m_callback;
    }
}
