package cylerel.shared.recurringinvestment;

import java.util.Date;

/**
 * One recurring investment plan of the user: which contract it buys, for which account, how often
 * and when next.
 */
public class RecurringInvData {

    private final Integer m_recurringInvestmentId;
    private final int m_conid;
    private final String m_custAcctNumber;
    private final boolean m_active;
    private final Date m_nextMaturityDate;
    private final String m_frequency;

    public RecurringInvData(Integer recurringInvestmentId, int conid, String custAcctNumber, boolean active,
                            Date nextMaturityDate, String frequency) {
        m_recurringInvestmentId = recurringInvestmentId;
        m_conid = conid;
        m_custAcctNumber = custAcctNumber;
        m_active = active;
        m_nextMaturityDate = nextMaturityDate;
        m_frequency = frequency;
    }

    public Integer recurringInvestmentId() {
        return m_recurringInvestmentId;
    }

    public int conid() {
        return m_conid;
    }

    /**
     * The account that pays.
     */
    public String custAcctNumber() {
        return m_custAcctNumber;
    }

    /**
     * False for a paused or ended plan.
     */
    public boolean isActive() {
        return m_active;
    }

    /**
     * When the plan buys next; null when not known.
     */
    public Date nextMaturityDate() {
        return m_nextMaturityDate;
    }

    /**
     * How often the plan buys, as the server names it (for instance "MONTHLY").
     */
    public String frequency() {
        return m_frequency;
    }
}
