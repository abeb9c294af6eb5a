package account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import control.Control;

import messages.MessageProxy;
import messages.tags.FixTags;

/** The accounts and allocation groups of the logged-in user, as the login reply gives them. */
public class AllocationDataHolder {
    private final List<Account> m_accounts;
    private final AllocationDataRequestManager m_allocDataReqManager = new AllocationDataRequestManager();

    public AllocationDataHolder(List<Account> accounts) {
        m_accounts = Collections.unmodifiableList(new ArrayList<>(accounts));
    }

    /**
     * The accounts a login reply lists: one ACCOUNT tag per account, the account code being its
     * value and its display name; a CAN_CLOSE_POSITION tag per account, in the same order, says
     * whether all its positions may be closed at once; a FRACTIONAL_ACCOUNT tag per account whether
     * it may trade parts of a share.
     */
    public AllocationDataHolder(MessageProxy loginReply) {
        this(accountsOf(loginReply));
    }

    private static List<Account> accountsOf(MessageProxy loginReply) {
        List<Account> accounts = new ArrayList<>();
        List<String> codes = loginReply.idMap().getArr(FixTags.ACCOUNT.fixId());
        List<String> closeAll = loginReply.idMap().getArr(FixTags.CAN_CLOSE_POSITION.fixId());
        List<String> manualTime = loginReply.idMap().getArr(FixTags.MANUAL_ORDER_TIME_ACCOUNT.fixId());
        List<String> fractional = loginReply.idMap().getArr(FixTags.FRACTIONAL_ACCOUNT.fixId());
        if (codes != null) {
            for (int i = 0; i < codes.size(); i++) {
                AllocationProperties properties = closeAll == null || i >= closeAll.size() ? null
                        : new AllocationProperties(Boolean.TRUE.equals(FixTags.CAN_CLOSE_POSITION.parse(closeAll.get(i))),
                                manualTime != null && i < manualTime.size() && Boolean.TRUE.equals(FixTags.MANUAL_ORDER_TIME_ACCOUNT.parse(manualTime.get(i))));
                boolean fractions = fractional != null && i < fractional.size() && Boolean.TRUE.equals(FixTags.FRACTIONAL_ACCOUNT.parse(fractional.get(i)));
                accounts.add(new Account(codes.get(i), null, codes.get(i), false, false, false, fractions, properties));
            }
        }
        return accounts;
    }

    public List<Account> accounts() {
        return m_accounts;
    }

    /** True when the user has a single account and no allocation groups. */
    public boolean singleAccountSetup() {
        return m_accounts.size() == 1;
    }

    /** The session's account whose account-or-allocation id is the given one, or null. */
    public static Account findAccountByAllocId(String accountOrAllocId) {
        if (accountOrAllocId == null) {
            return null;
        }
        for (Account account : Control.instance().allocatDataHolder().accounts()) {
            if (accountOrAllocId.equals(account.accountOrAllocId())) {
                return account;
            }
        }
        return null;
    }

    /** Hands the allocation data to the listeners that ask for it. */
    public AllocationDataRequestManager allocDataReqManager() {
        return m_allocDataReqManager;
    }

    /**
     * The session's accounts an order may go to, those of allowedIds when given. The flags name
     * the kinds of entries asked for (accounts, allocation groups...); the session's entries are
     * all accounts, which each kind includes.
     */
    public static List<Account> generateAccountList(long flags, List<String> allowedIds) {
        final List<Account> list = new ArrayList<>();
        for (Account account : Control.instance().allocatDataHolder().accounts()) {
            if (allowedIds == null || allowedIds.contains(account.accountOrAllocId())) {
                list.add(account);
            }
        }
        return list;
    }
}
