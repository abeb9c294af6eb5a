package cylerel.activity.contractdetails;

import contract.ContractDetails;
import contract.SecType;

import control.Record;

import cylerel.shared.activity.selectcontract.ContractSelectedParcelable;

/**
 * The contract a contract details screen shows: the selected contract as it was handed to the
 * screen, and its market data record.
 */
public class ContractDetailsData {

    private final ContractSelectedParcelable m_data;
    private final Record m_record;

    public ContractDetailsData(ContractSelectedParcelable data, Record record) {
        m_data = data;
        m_record = record;
    }

    public ContractSelectedParcelable data() {
        return m_data;
    }

    public Record record() {
        return m_record;
    }

    /** The record's sec type, else the one the contract was picked with (until the record has it). */
    public SecType secType() {
        String secType = m_record.secType();
        return SecType.get(secType == null && m_data != null ? m_data.getSecType() : secType);
    }

    /**
     * The symbol of the contract: the underlying symbol from its contract details, null while they
     * are not known.
     */
    public String getSymbol() {
        final ContractDetails details = m_record.contractDetails();
        return details != null ? details.underlying() : null;
    }

    public boolean isEventTrading() {
        return m_record.isEventTrading();
    }

    /** Whether contracts of the sec type (key) have bond data to show. */
    public static boolean isBondDataAllowed(String secType) {
        return SecType.get(secType) == SecType.BOND;
    }

    /** The market data a screen of one contract shows: its description, prices and flags. */
    public static final mktdata.FlagsHolder BASE_MARKET_DATA_FLAGS = new mktdata.FlagsHolder(
            mktdata.MktDataField.SYMBOL, mktdata.MktDataField.SEC_TYPE, mktdata.MktDataField.COMPANY_NAME,
            mktdata.MktDataField.CONTRACT_DESCRIPTION_1, mktdata.MktDataField.LISTING_EXCHANGE,
            mktdata.MktDataField.LAST_PRICE, mktdata.MktDataField.CHANGE_PRICE, mktdata.MktDataField.CHANGE_PERCENT,
            mktdata.MktDataField.BID_PRICE, mktdata.MktDataField.ASK_PRICE,
            mktdata.MktDataField.ALLOW_IN_CONDITIONAL_ORDERS, mktdata.MktDataField.BOND_REPORT);

    /** The contract as it was picked: its conidEx, symbol and description lines. */
    public contract.ContractInfo contractInfo() {
        return m_data.contractInfo();
    }
}
