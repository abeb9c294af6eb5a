package cylerel.shared.recurringinvestment;

import account.Account;

import control.Control;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Knows which of the user's accounts may run recurring investments. Until the recurring
 * investment data has arrived no account is eligible.
 */
public class RecurringInvestmentManager {

    private static final RecurringInvestmentManager s_instance = new RecurringInvestmentManager();

    /**
     * Account or allocation ids of the eligible accounts; replaced as a whole when data arrives.
     */
    private volatile Set<String> m_eligibleAccountIds = Collections.emptySet();

    public static RecurringInvestmentManager instance() {
        return s_instance;
    }

    /**
     * True when at least one of the user's accounts is eligible (what the "all accounts" view
     * shows).
     */
    public boolean isEligibleForRecurringInvestments() {
        return !m_eligibleAccountIds.isEmpty();
    }

    public boolean isCurrentAccountEligibleForRecurringInvestments() {
        return isAccountEligibleForRecurringInvestments(Control.instance().account());
    }

    public boolean isAccountEligibleForRecurringInvestments(Account account) {
        return account != null && m_eligibleAccountIds.contains(account.accountOrAllocId());
    }

    /**
     * Takes the eligible accounts from newly arrived recurring investment data.
     */
    public void eligibleAccountIds(Set<String> accountIds) {
        m_eligibleAccountIds = Collections.unmodifiableSet(new HashSet<>(accountIds));
    }
}
