package account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import control.Control;

/** The accounts and allocation groups of the logged-in user, as the login reply gives them. */
public class AllocationDataHolder {
    private final List<Account> m_accounts;

    public AllocationDataHolder(List<Account> accounts) {
        m_accounts = Collections.unmodifiableList(new ArrayList<>(accounts));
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
}
