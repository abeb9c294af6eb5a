/*
 * Callback delivering a phone report's bank, debit card, merchant, direct debit and check scan
 * data, plus its report ID, in one success call.
 */
package AlvoVik;

import java.util.ArrayList;

public interface PhoneReportCallback extends IBaseCallback {
    public void success(boolean hasAssociatedBankAccount, ArrayList debitCards, ArrayList dcMerchants,
                        boolean hasDirectDebitAvailable, boolean hasCheckScanAvailable,
                        DirectDebitsAccount[] directDebitsAccounts, boolean hasAssociatedDebitCard,
                        CheckScanAccount[] csAccounts, String reportID);
}
