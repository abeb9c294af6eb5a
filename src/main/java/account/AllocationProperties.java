package account;

/** What an account or allocation group allows, as the server reports it with the account list. */
public class AllocationProperties {
    private final boolean m_closeAllEnabled;

    public AllocationProperties(boolean closeAllEnabled) {
        m_closeAllEnabled = closeAllEnabled;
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
