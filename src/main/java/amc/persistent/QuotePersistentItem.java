package amc.persistent;

import contract.ConidEx;

/**
 * A contract as a watchlist keeps it: its conid and exchange, and its security type when known.
 */
public class QuotePersistentItem {
    private final ConidEx m_conidEx;
    private String m_secType;
    private String m_symbol;
    private String m_description1;
    private String m_description2;
    private String m_description4;
    private boolean m_eventTrading;
    private String m_underlying;

    public QuotePersistentItem(ConidEx conidEx) {
        m_conidEx = conidEx;
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public ConidEx conidExchObj() {
        return m_conidEx;
    }

    public String secType() {
        return m_secType;
    }

    public void secType(String secType) {
        m_secType = secType;
    }

    /**
     * The symbol as the watchlist shows it; with the exchange appended when asked.
     */
    public String getSymbolString(boolean withExchange) {
        return withExchange && m_symbol != null ? m_symbol + "@" + getExchangeOrListingExchange() : m_symbol;
    }

    public void symbol(String symbol) {
        m_symbol = symbol;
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

    public void descriptions(String description1, String description2, String description4) {
        m_description1 = description1;
        m_description2 = description2;
        m_description4 = description4;
    }

    /** The underlying symbol of a derivative. */
    public String underlying() {
        return m_underlying;
    }

    public void underlying(String underlying) {
        m_underlying = underlying;
    }

    public String getExchangeOrListingExchange() {
        return m_conidEx.exchange();
    }

    public boolean isEventTrading() {
        return m_eventTrading;
    }

    public void eventTrading(boolean eventTrading) {
        m_eventTrading = eventTrading;
    }

    @Override
    public String toString() {
        return "QuotePersistentItem[" + m_conidEx + ", secType=" + m_secType + "]";
    }
}
