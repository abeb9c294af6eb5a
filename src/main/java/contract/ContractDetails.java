/*
 * Holds the server's details of one contract as read-only values. They are built either directly
 * or by fromMessage, which reads each value from its tag in a contract-details reply and then sets
 * the zero-commission flag, the one field that is not final.
 */
package contract;

import messages.BaseMessage;
import messages.tags.FixTags;

/** The details the server gives for one contract: symbol, description, company and listing. */
public class ContractDetails {
    private final String m_underlying;
    private final String m_description;
    private final String m_companyName;
    private final String m_listingExchange;
    /**
     * Can be null: AbstractRecord.getOrCreateContractDetails builds details from the record's own
     * values and passes null here.
     */
    private final String m_availableChartPeriods;

    public ContractDetails(String underlying, String description, String companyName, String listingExchange,
                           String availableChartPeriods) {
        m_underlying = underlying;
        m_description = description;
        m_companyName = companyName;
        m_listingExchange = listingExchange;
        m_availableChartPeriods = availableChartPeriods;
    }

    /** Reads the details from a contract-details reply. */
    public static ContractDetails fromMessage(BaseMessage msg) {
        final ContractDetails details = new ContractDetails(FixTags.SYMBOL.get(msg),
                FixTags.CONTRACT_DESCRIPTION_1.get(msg),
                FixTags.COMPANY_NAME.get(msg),
                FixTags.LISTING_EXCHANGE.get(msg),
                FixTags.AVAILABLE_CHART_PERIODS.get(msg));
        // Set after construction because the constructor takes no such argument; details built any
        // other way keep the default false.
        details.m_zeroCommission = FixTags.ZERO_COMMISSION.isTrue(msg);
        return details;
    }

    /** Symbol of the contract, or of its underlying for derivatives. */
    public String underlying() {
        return m_underlying;
    }

    public String description() {
        return m_description;
    }

    public String companyName() {
        return m_companyName;
    }

    public String listingExchange() {
        return m_listingExchange;
    }

    public String availableChartPeriods() {
        return m_availableChartPeriods;
    }

    @Override
    public String toString() {
        // Leaves out the chart periods and the zero-commission flag.
        return "ContractDetails[underlying=" + m_underlying + ", description=" + m_description
                + ", companyName=" + m_companyName + ", listingExchange=" + m_listingExchange + "]";
    }

    /**
     * Not final, so that fromMessage can set it once the object exists.
     */
    private boolean m_zeroCommission;

    /** Whether the user trades the contract without commission. */
    public boolean zeroCommission() {
        return m_zeroCommission;
    }
}
