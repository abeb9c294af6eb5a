package cylerel.ibkey.model.directdebit;

import AlvoVik.DirectDebitsAccount;

/**
 * An account of the direct debit screen: the IB Key module's direct-debits account, read by the
 * screen as its title and its enrolment.
 */
public class IbKeyDdAccount extends DirectDebitsAccount {

    public IbKeyDdAccount(String accountId, boolean enrolled) {
        super(accountId, enrolled);
    }

    public String getIdText() {
        return accountId();
    }

    public boolean isDirectDebitsEnrolled() {
        return enrolled();
    }
}
