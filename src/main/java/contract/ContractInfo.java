package contract;

import control.Record;

import cylerel.shared.util.BaseUIUtil;

/**
 * What identifies a contract to the user: its id and exchange, symbol, security type, the
 * server's descriptions of it and the company name. The description built from these is the long
 * symbol, such as "AAPL JAN 19 '24 180 Call".
 */
public class ContractInfo {
    private final ConidEx m_conidEx;
    private final String m_symbol;
    private final String m_secType;
    private final String m_description1;
    private final String m_description2;
    private final String m_description4;
    private final String m_companyName;
    private final boolean m_eventTrading;

    public ContractInfo(ConidEx conidEx, String symbol, String secType, String description1, String description2,
                        String description4, String companyName, boolean eventTrading) {
        m_conidEx = conidEx;
        m_symbol = symbol;
        m_secType = secType;
        m_description1 = description1;
        m_description2 = description2;
        m_description4 = description4;
        m_companyName = companyName;
        m_eventTrading = eventTrading;
    }

    /**
     * The long symbol: the symbol (the description for currencies and combos) with the
     * contract's details for derivatives and event contracts. The company name stands in for a
     * missing symbol.
     */
    public static String getDescription(ConidEx conidEx, String secType, String symbol, String description1,
                                        String description2, String description4, String companyName,
                                        boolean eventTrading) {
        return BaseUIUtil.buildSymbol(conidEx == null ? null : conidEx.conIdExchange(), SecType.get(secType),
                symbol != null ? symbol : companyName, description1, description2, description4, eventTrading);
    }

    public static String getDescription(ConidEx conidEx, String secType, String symbol, String description1,
                                        String description2, String description4, boolean eventTrading) {
        return getDescription(conidEx, secType, symbol, description1, description2, description4, null, eventTrading);
    }

    /** The long symbol of the record's contract. */
    public static String getDescription(Record record) {
        return getDescription(record.conidExchObj(), record.secType(), record.underlying(),
                record.contractDescription1(), record.contractDescription2(), record.contractDescription4(),
                record.companyName(), record.isEventTrading());
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public String symbol() {
        return m_symbol;
    }

    public String secType() {
        return m_secType;
    }

    public String description1() {
        return m_description1;
    }

    public String description2() {
        return m_description2;
    }

    public String description4() {
        return m_description4;
    }

    public String companyName() {
        return m_companyName;
    }

    public boolean isEventTrading() {
        return m_eventTrading;
    }

    public boolean isCombo() {
        return m_conidEx != null && m_conidEx.isCombo();
    }

    /** The long symbol. */
    public String description() {
        return getDescription(m_conidEx, m_secType, m_symbol, m_description1, m_description2, m_description4,
                m_companyName, m_eventTrading);
    }

    @Override
    public String toString() {
        return "ContractInfo[" + (m_conidEx == null ? null : m_conidEx.conIdExchange()) + ", " + description() + "]";
    }
}
