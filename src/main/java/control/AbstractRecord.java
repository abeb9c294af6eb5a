package control;

import chart.CapabilityRecords;

import contract.ConidEx;
import contract.ContractDetails;
import contract.SecType;

import java.util.HashMap;
import java.util.Map;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.tags.FixTags;

import mktdata.MktDataField;

import utils.NamedLogger;

/**
 * Market data of one contract as one viewer sees it, keyed on the wire by its server id. The
 * contract-wide data lives in the shared data the subclass hands out in getSharedData; this class
 * keeps what belongs to the record itself: last price, ticker, price attributes, combo types,
 * market-data availability, the contract details, and every raw value by tag.
 */
public abstract class AbstractRecord {
    protected final NamedLogger m_logger;

    private final ConidEx m_conidEx;
    private final String m_serverId;
    private final SharedAbstractRecordData m_sharedData;
    private final Map<Integer, String> m_valuesByFixTag = new HashMap<>();
    private volatile String m_lastPrice;
    private volatile int m_tickerDirection;
    private volatile Long m_priceAttributes;
    private volatile String m_availComboTypes;
    private volatile String m_mktDataAvailability;
    private volatile ContractDetails m_contractDetails;

    /** getSharedData and loggerPrefix are called from here, with the conidEx and server id set. */
    protected AbstractRecord(ConidEx conidEx, String serverId) {
        m_conidEx = conidEx;
        m_serverId = serverId;
        m_sharedData = getSharedData(conidEx);
        m_logger = new NamedLogger(loggerPrefix());
    }

    /** The data shared by all records of the contract. */
    public abstract SharedAbstractRecordData getSharedData(ConidEx conidEx);

    /** Whether charts are restricted for the contract; null while unknown. */
    public abstract Boolean restrictChart();

    public String loggerPrefix() {
        return getClass().getSimpleName() + " " + m_serverId;
    }

    /**
     * Takes this record's own values from the message, adding each change to updates. The shared
     * data and the listeners are left to the subclass.
     */
    public void onMarketData(BaseMessage msg, MktDataChangesSet updates) {
        synchronized (m_valuesByFixTag) {
            for (FixTag tag : msg.tags()) {
                m_valuesByFixTag.put(tag.fixId(), tag.stringValue());
            }
        }
        String availability = FixTags.MARKET_DATA_AVAILABILITY.get(msg);
        if (availability != null) {
            updates.add(FixTags.MARKET_DATA_AVAILABILITY.fixId(), MktDataField.MARKET_DATA_AVAILABILITY,
                    m_mktDataAvailability, availability);
            m_mktDataAvailability = availability;
        }
        String yield = FixTags.YIELD_BID.get(msg);
        if (yield != null) {
            updates.add(FixTags.YIELD_BID.fixId(), MktDataField.YIELD_BID, null, yield);
        }
        yield = FixTags.YIELD_ASK.get(msg);
        if (yield != null) {
            updates.add(FixTags.YIELD_ASK.fixId(), MktDataField.YIELD_ASK, null, yield);
        }
    }

    /**
     * Drops the live values. A full clear also drops the combo types and the contract details.
     * The shared contract data stays.
     */
    public synchronized void clear(boolean fullClear) {
        synchronized (m_valuesByFixTag) {
            m_valuesByFixTag.clear();
        }
        m_lastPrice = null;
        m_tickerDirection = 0;
        m_priceAttributes = null;
        m_mktDataAvailability = null;
        if (fullClear) {
            m_availComboTypes = null;
            m_contractDetails = null;
        }
    }

    /** Clears the values that depend on the selected account; this class keeps none. */
    public MktDataChangesSet clearOnAccountChangeImp() {
        return new MktDataChangesSet();
    }

    /** The last raw value received in the tag, or null. */
    public String getValueByFixTag(int fixId) {
        synchronized (m_valuesByFixTag) {
            return m_valuesByFixTag.get(fixId);
        }
    }

    public ConidEx conidExchObj() {
        return m_conidEx;
    }

    public String conidExch() {
        return m_conidEx.conIdExchange();
    }

    /** Id the server keys this record's market data by. */
    public String serverId() {
        return m_serverId;
    }

    public String secType() {
        return m_sharedData.secType();
    }

    public SecType secTypeObj() {
        return SecType.get(secType());
    }

    /** Symbol of the contract, or of its underlying for derivatives. */
    public String underlying() {
        return m_sharedData.symbol();
    }

    public String companyName() {
        return m_sharedData.companyName();
    }

    public String listingExchange() {
        return m_sharedData.listingExchange();
    }

    public String getExchangeOrListingExchange() {
        return SharedAbstractRecordData.getExchangeOrListingExchange(m_conidEx.exchange(), listingExchange());
    }

    public String contractDescription1() {
        return m_sharedData.contractDescription1();
    }

    public String contractDescription2() {
        return m_sharedData.contractDescription2();
    }

    public String contractDescription3() {
        return m_sharedData.contractDescription3();
    }

    public String contractDescription4() {
        return m_sharedData.contractDescription4();
    }

    /** An unknown value counts as false. */
    public boolean isEventTrading() {
        return Boolean.TRUE.equals(m_sharedData.isEventTrading());
    }

    /** An unknown value counts as false. */
    public boolean allowRecurringInvestments() {
        return Boolean.TRUE.equals(m_sharedData.allowRecurringInvestments());
    }

    public String lastPrice() {
        return m_lastPrice;
    }

    public void lastPrice(String lastPrice) {
        m_lastPrice = lastPrice;
    }

    /** Direction of the last price move: above 0 up, below 0 down, 0 unknown. */
    public int tickerDirection() {
        return m_tickerDirection;
    }

    public void tickerDirection(int tickerDirection) {
        m_tickerDirection = tickerDirection;
    }

    /** Keeps the price attribute bits of the last message that carried them. */
    public void processWhitePriceAttribs(Long attributes) {
        m_priceAttributes = attributes;
    }

    public String availComboTypes() {
        return m_availComboTypes;
    }

    public void availComboTypes(String availComboTypes) {
        m_availComboTypes = availComboTypes;
    }

    public String mktDataAvailability() {
        return m_mktDataAvailability;
    }

    /** Sets how the contract's market data is had, as a screen learned it (a start extra). */
    public void mktDataAvailability(String mktDataAvailability) {
        m_mktDataAvailability = mktDataAvailability;
    }

    public ContractDetails contractDetails() {
        return m_contractDetails;
    }

    public void contractDetails(ContractDetails contractDetails) {
        m_contractDetails = contractDetails;
    }

    /** The contract details, or details made from the record's own values when none arrived. */
    public ContractDetails getOrCreateContractDetails() {
        ContractDetails details = m_contractDetails;
        return details != null ? details
                : new ContractDetails(underlying(), contractDescription1(), companyName(), listingExchange(), null);
    }

    /** The chart capabilities of the session, or null before the server sent them. */
    public CapabilityRecords getChartCapabilities() {
        return Control.instance().chartCapabilities();
    }

    /** The kind of clarification the contract needs before it is traded, or null for none. */
    public String contractClarificationType() {
        return null;
    }
}
