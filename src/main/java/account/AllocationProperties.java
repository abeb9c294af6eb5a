package account;

/** What an account or allocation group allows, as the server reports it with the account list. */
public class AllocationProperties {
    private final boolean m_closeAllEnabled;
    private final boolean m_manualOrderTime;

    public AllocationProperties(boolean closeAllEnabled) {
        this(closeAllEnabled, false);
    }

    /** @param manualOrderTime orders and cancels of the account carry the time the user decided them */
    public AllocationProperties(boolean closeAllEnabled, boolean manualOrderTime) {
        m_closeAllEnabled = closeAllEnabled;
        m_manualOrderTime = manualOrderTime;
    }

    /** Whether orders and cancels of the account carry the time the user decided them. */
    public boolean isManualOrderTime() {
        return m_manualOrderTime;
    }

    /** Whether all positions of the account may be closed at once. */
    public boolean isCloseAllEnabled() {
        return m_closeAllEnabled;
    }

    @Override
    public String toString() {
        return "AllocationProperties[closeAll=" + m_closeAllEnabled + "]";
    }
}
