/*
 * Holds a watchlist contract: a fixed conid and exchange plus mutable display data such as symbol,
 * descriptions, security type, company name, listing and directed exchanges, underlying and an
 * event-trading flag. The nested Builder makes a new item, taking each field from its own value
 * when set and otherwise from an optional source item given to copyFrom, so the source is never
 * changed. Exchange lookups prefer the conidEx's own exchange over the listing exchange. The
 * symbol display and the overnight check read these exchanges.
 */
package amc.persistent;

import contract.ConidEx;

/**
 * A contract as a watchlist keeps it: its conid and exchange, and its security type when known.
 */
public class QuotePersistentItem {
    /**
     * Set only by the constructor; its exchange comes first in getExchangeOrListingExchange and is
     * one of the two fields usOvernightTrading checks.
     */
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

    /**
     * Returns the same object as conidEx(); both accessors read this one field.
     */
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
        // Example: symbol IBM, withExchange true, a conidEx without exchange and listing exchange
        // NYSE gives IBM@NYSE; a null symbol returns null whatever the flag.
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

    /**
     * Replaces all three at once, so a null argument clears that description.
     */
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
        final String exchange = m_conidEx.exchange();
        // Falls back to the listing exchange only when the conidEx carries no exchange of its own.
        return exchange != null ? exchange : m_listingExchange;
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

    private String m_companyName;
    private String m_listingExchange;
    private String m_directedExchange;

    public String companyName() {
        return m_companyName;
    }

    public String listingExchange() {
        return m_listingExchange;
    }

    public String directedExchange() {
        return m_directedExchange;
    }

    /** Builds an item field by field; fields not set stay null. */
    public static class Builder {
        private ConidEx m_conidEx;
        private QuotePersistentItem m_from;
        private String m_underlying;
        private String m_companyName;
        private String m_secType;
        private String m_symbol;
        /**
         * Stays null until description() is called; build then uses it instead of the source
         * item's descriptions.
         */
        private String[] m_descriptions;
        private String m_listingExch;
        private String m_directedExchange;

        public Builder(ConidEx conidEx) {
            m_conidEx = conidEx;
        }

        /** Starts from another item's fields; fields set on the builder win. */
        public Builder copyFrom(QuotePersistentItem item) {
            // Keeps only the reference; build reads the source's fields when it runs, so changes
            // made to the source before build show up in the result.
            m_from = item;
            return this;
        }

        public Builder conidEx(ConidEx conidEx) {
            m_conidEx = conidEx;
            return this;
        }

        public Builder underlying(String underlying) {
            m_underlying = underlying;
            return this;
        }

        public Builder companyName(String companyName) {
            m_companyName = companyName;
            return this;
        }

        public Builder secType(String secType) {
            m_secType = secType;
            return this;
        }

        public Builder symbol(String symbol) {
            m_symbol = symbol;
            return this;
        }

        /** The contract's descriptions; the item keeps the first, second and fourth. */
        public Builder description(String description1, String description2, String description3, String description4) {
            m_descriptions = new String[]{description1, description2, description3, description4};
            return this;
        }

        public Builder listingExch(String listingExch) {
            m_listingExch = listingExch;
            return this;
        }

        public Builder directedExchange(String directedExchange) {
            m_directedExchange = directedExchange;
            return this;
        }

        public QuotePersistentItem build() {
            final QuotePersistentItem from = m_from;
            final QuotePersistentItem item = new QuotePersistentItem(m_conidEx);
            // Each field takes the builder's value when non-null, otherwise the source item's,
            // otherwise null; setting null on the builder cannot clear a value inherited from
            // copyFrom.
            item.m_underlying = m_underlying != null ? m_underlying : from != null ? from.m_underlying : null;
            item.m_companyName = m_companyName != null ? m_companyName : from != null ? from.m_companyName : null;
            item.m_secType = m_secType != null ? m_secType : from != null ? from.m_secType : null;
            item.m_symbol = m_symbol != null ? m_symbol : from != null ? from.m_symbol : null;
            // Descriptions go as a group: once description() was called, even its null entries
            // replace the source's, and index 2 is never stored.
            if (m_descriptions != null) {
                item.m_description1 = m_descriptions[0];
                item.m_description2 = m_descriptions[1];
                item.m_description4 = m_descriptions[3];
            } else if (from != null) {
                item.m_description1 = from.m_description1;
                item.m_description2 = from.m_description2;
                item.m_description4 = from.m_description4;
            }
            item.m_listingExchange = m_listingExch != null ? m_listingExch : from != null ? from.m_listingExchange : null;
            item.m_directedExchange = m_directedExchange != null ? m_directedExchange : from != null ? from.m_directedExchange : null;
            // The builder has no setter for this flag, so it comes from the source item alone and
            // is false without one.
            item.m_eventTrading = from != null && from.m_eventTrading;
            return item;
        }
    }

    /** Whether the contract is the US overnight trading variant of a stock. */
    public boolean usOvernightTrading() {
        // True when either the directed exchange or the conidEx's exchange is OVERNIGHT; the
        // listing exchange is not checked.
        return "OVERNIGHT".equals(m_directedExchange) || "OVERNIGHT".equals(m_conidEx.exchange());
    }

    public void companyName(String companyName) {
        m_companyName = companyName;
    }
}
