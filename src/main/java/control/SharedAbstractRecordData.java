package control;

import contract.ConidEx;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.MktDataField;

/**
 * Data of a contract that does not depend on who looks at it (symbol, security type,
 * descriptions, listing), kept once per contract and shared by all its records.
 */
public class SharedAbstractRecordData {
    private final ConidEx m_conidEx;
    private String m_symbol;
    private String m_secType;
    private String m_companyName;
    private String m_listingExchange;
    private String m_contractDescription1;
    private String m_contractDescription2;
    private String m_contractDescription3;
    private String m_contractDescription4;
    private Boolean m_isEventTrading;
    private Boolean m_allowRecurringInvestments;

    public SharedAbstractRecordData(ConidEx conidEx) {
        m_conidEx = conidEx;
    }

    /**
     * The exchange to show: the record's own exchange, or the listing exchange when it has none.
     */
    public static String getExchangeOrListingExchange(String exchange, String listingExchange) {
        return exchange != null && !exchange.isEmpty() ? exchange : listingExchange;
    }

    /** Takes the contract fields the message carries, adding each to updates with its old value. */
    public synchronized void onMarketDataImpl(BaseMessage msg, MktDataChangesSet updates) {
        m_symbol = update(FixTags.SYMBOL, MktDataField.SYMBOL, m_symbol, msg, updates);
        m_secType = update(FixTags.SEC_TYPE, MktDataField.SEC_TYPE, m_secType, msg, updates);
        m_companyName = update(FixTags.COMPANY_NAME, MktDataField.COMPANY_NAME, m_companyName, msg, updates);
        m_listingExchange = update(FixTags.LISTING_EXCHANGE, MktDataField.LISTING_EXCHANGE, m_listingExchange, msg, updates);
        m_contractDescription1 = update(FixTags.CONTRACT_DESCRIPTION_1, MktDataField.CONTRACT_DESCRIPTION_1,
                m_contractDescription1, msg, updates);
        m_contractDescription2 = update(FixTags.CONTRACT_DESCRIPTION_2, MktDataField.CONTRACT_DESCRIPTION_2,
                m_contractDescription2, msg, updates);
        m_contractDescription3 = update(FixTags.CONTRACT_DESCRIPTION_3, MktDataField.CONTRACT_DESCRIPTION_3,
                m_contractDescription3, msg, updates);
        m_contractDescription4 = update(FixTags.CONTRACT_DESCRIPTION_4, MktDataField.CONTRACT_DESCRIPTION_4,
                m_contractDescription4, msg, updates);
        m_isEventTrading = update(FixTags.IS_EVENT_TRADING, MktDataField.IS_EVENT_TRADING, m_isEventTrading, msg, updates);
        m_allowRecurringInvestments = update(FixTags.ALLOW_RECURRING_INV, MktDataField.ALLOW_RECURRING_INV,
                m_allowRecurringInvestments, msg, updates);
    }

    /**
     * The value of the tag when the message carries it (recorded in updates against the old one),
     * else the old value.
     */
    protected static <T> T update(FixTags.FixTagDescription<T> tag, int field, T oldValue, BaseMessage msg,
                                  MktDataChangesSet updates) {
        T value = tag.get(msg);
        if (value == null) {
            return oldValue;
        }
        updates.add(tag.fixId(), field, oldValue, value);
        return value;
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public synchronized String symbol() {
        return m_symbol;
    }

    public synchronized String secType() {
        return m_secType;
    }

    public synchronized String companyName() {
        return m_companyName;
    }

    public synchronized String listingExchange() {
        return m_listingExchange;
    }

    public synchronized String contractDescription1() {
        return m_contractDescription1;
    }

    public synchronized String contractDescription2() {
        return m_contractDescription2;
    }

    public synchronized String contractDescription3() {
        return m_contractDescription3;
    }

    public synchronized String contractDescription4() {
        return m_contractDescription4;
    }

    public synchronized Boolean isEventTrading() {
        return m_isEventTrading;
    }

    public synchronized Boolean allowRecurringInvestments() {
        return m_allowRecurringInvestments;
    }
}
