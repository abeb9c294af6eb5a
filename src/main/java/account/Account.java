package account;

/**
 * A trading account, or an allocation group, the user can trade for. The "all accounts" entry
 * stands for every account together.
 */
public class Account {
    /** The "select an account" entry of an account chooser; it stands for no account. */
    public static final Account SELECT_HINT = new Account(null, null, null, false, false, false, false, null);
    public static final Account SELECT = SELECT_HINT;

    private final String m_accountCode;
    private final String m_allocationId;
    private final String m_displayName;
    private final boolean m_all;
    private final boolean m_pending;
    private final boolean m_supportsCarbonOffsets;
    private final boolean m_supportsFractionalSize;
    private final AllocationProperties m_allocationProperties;

    /**
     * @param allocationId id of the allocation group, or null for a plain account
     * @param pending the account is still being opened
     * @param allocationProperties what the account allows, or null when the server sent none
     */
    public Account(String accountCode, String allocationId, String displayName, boolean all, boolean pending,
                   boolean supportsCarbonOffsets, boolean supportsFractionalSize,
                   AllocationProperties allocationProperties) {
        m_accountCode = accountCode;
        m_allocationId = allocationId;
        m_displayName = displayName;
        m_all = all;
        m_pending = pending;
        m_supportsCarbonOffsets = supportsCarbonOffsets;
        m_supportsFractionalSize = supportsFractionalSize;
        m_allocationProperties = allocationProperties;
    }

    public static boolean isSelectHint(Account account) {
        return account == SELECT_HINT;
    }

    /** True for no account and for the "select an account" entry. */
    public static boolean isNullOrHint(Account account) {
        return account == null || isSelectHint(account);
    }

    public String accountCode() {
        return m_accountCode;
    }

    /** The account id the account's own data (trades and the like) is asked for by. */
    public String account() {
        return m_accountCode;
    }

    /** The id orders and account data go by: the allocation group's id, or a plain account's code. */
    public String allocationId() {
        return accountOrAllocId();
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

    /** Whether orders may be sized by amount here: an amount buys parts of a share, so only where fractional sizes are. */
    public boolean supportsCashSize() {
        return m_supportsFractionalSize;
    }

    /** What the account allows, or null when the server sent none. */
    public AllocationProperties allocationProperties() {
        return m_allocationProperties;
    }

    @Override
    public String toString() {
        return "Account[" + accountOrAllocId() + "]";
    }

    /**
     * Whether orders of the account carry the time the user decided them (a rule of some
     * regulators), as the server reports it with the account list.
     */
    public boolean supportsManualOrderTime() {
        return m_allocationProperties != null && m_allocationProperties.isManualOrderTime();
    }

    /**
     * The account (code or allocation id) when its orders need a manual order time, else null.
     */
    public static Account getManualOrderCancelTimeAccount(String accountOrAllocId) {
        Account account = AllocationDataHolder.findAccountByAllocId(accountOrAllocId);
        return account != null && account.supportsManualOrderTime() ? account : null;
    }

    /**
     * Whether a cancel for the account (code or allocation id) must carry a manual cancel time.
     */
    public static boolean isManualOrderCancelTimeRequired(String accountOrAllocId) {
        return getManualOrderCancelTimeAccount(accountOrAllocId) != null;
    }

    /** Whether this is one plain account: not all accounts, not an allocation group. */
    public boolean isAccount() {
        return !m_all && m_allocationId == null;
    }

    /** The account id, or the account code when there is no id. */
    public String accountOrAccountCode() {
        return account() != null ? account() : accountCode();
    }

    /** Whether orders of this account need a manual cancel time; false for no account. */
    public static boolean isManualOrderCancelTimeRequired(Account account) {
        return account != null && isManualOrderCancelTimeRequired(account.accountOrAllocId());
    }
}
