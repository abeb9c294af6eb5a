package amc.table;

import contract.SecType;

/**
 * Rows of quote tables.
 */
public abstract class BaseQuotesTableRow extends BaseTableRow {

    /**
     * Whether a contract of the type is described by its company (stocks and funds), so that its
     * description needs no exchange to tell it apart.
     */
    public static boolean requiredCompany(String secTypeKey) {
        final SecType secType = SecType.get(secTypeKey);
        return secType == SecType.STK || secType == SecType.FUND;
    }
}
