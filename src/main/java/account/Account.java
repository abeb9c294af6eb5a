package account;

/**
 * A trading account, or an allocation group, the user can trade for. The "all accounts" entry
 * stands for every account together.
 */
public class Account {
    private final String m_accountCode;
    private final String m_allocationId;
    private final String m_displayName;
    private final boolean m_all;
    private final boolean m_pending;
    private final boolean m_supportsCarbonOffsets;
    private final boolean m_supportsFractionalSize;

    /**
     * @param allocationId id of the allocation group, or null for a plain account
     * @param pending the account is still being opened
     */
    public Account(String accountCode, String allocationId, String displayName, boolean all, boolean pending,
                   boolean supportsCarbonOffsets, boolean supportsFractionalSize) {
        m_accountCode = accountCode;
        m_allocationId = allocationId;
        m_displayName = displayName;
        m_all = all;
        m_pending = pending;
        m_supportsCarbonOffsets = supportsCarbonOffsets;
        m_supportsFractionalSize = supportsFractionalSize;
    }

    public String accountCode() {
        return m_accountCode;
    }

    public String allocationId() {
        return m_allocationId;
    }

    /** The allocation id when there is one, else the account code. */
    public String accountOrAllocId() {
        return m_allocationId != null ? m_allocationId : m_accountCode;
    }

    public String displayName() {
        return m_displayName != null ? m_displayName : accountOrAllocId();
    }

    public boolean isAll() {
        return m_all;
    }

    public boolean isPending() {
        return m_pending;
    }

    public boolean supportsCarbonOffsets() {
        return m_supportsCarbonOffsets;
    }

    public boolean supportsFractionalSize() {
        return m_supportsFractionalSize;
    }

    @Override
    public String toString() {
        return "Account[" + accountOrAllocId() + "]";
    }
}
