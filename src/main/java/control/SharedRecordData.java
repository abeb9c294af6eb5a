/*
 * Holds one shared set of per-contract fields for each contract key and keeps them current from
 * incoming market data. getOrCreate looks up or adds the instance in a static map under that map's
 * lock. onMarketDataImpl runs the base class's handling first, then takes every tag present in the
 * message. For each one it records the old and new value in the change set before storing the new
 * value. Tags missing from the message leave their fields as they were. Bond and ASX data are kept
 * as parsed JSON and read back by key, and every accessor holds the instance lock.
 */
package control;

import java.util.HashMap;
import java.util.Map;

import contract.ConidEx;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.MktDataField;

import org.json.JSONException;
import org.json.JSONObject;

import utils.S;

/**
 * The per-contract data a Record delegates to: trading permissions, rendering hints, bond and ASX
 * data, Impact data and the like. One instance per contract (ConidEx), shared by its records.
 */
public class SharedRecordData extends SharedAbstractRecordData {
    /**
     * Keyed by the conIdExchange() text, not by the ConidEx object. Only getOrCreate reads or
     * writes the map, always while holding its lock. Nothing in this class removes entries.
     */
    private static final Map<String, SharedRecordData> s_instances = new HashMap<>();

    /**
     * Integer.MAX_VALUE marks that no hint has arrived yet. The first hint's change entry
     * therefore carries MAX_VALUE as its old value.
     */
    private int m_priceRenderingHint = Integer.MAX_VALUE;
    /**
     * Stays 0 until the tag first arrives. Unlike the boxed fields below, it cannot tell "not
     * sent" apart from a sent 0.
     */
    private int m_researchCapabilities;
    private String m_calendarDaysToLtd;
    private JSONObject m_bondData;
    private String[] m_tradingIneligibilityReasons;
    /**
     * This and the other boxed or reference fields stay null until their tag first arrives.
     */
    private Boolean m_canTrade;
    private String m_isin;
    private String m_impactEffect;
    private String m_impactFlag;
    private Integer m_hasTradingPermission;
    private String m_contractClarificationType;
    private String m_exchangeLocationIcon;
    private String m_exchangeLocation;
    private String m_assetClass;
    private JSONObject m_asxProductData;
    private Boolean m_exitStrategyAvailable;
    private Boolean m_supportsPhysicalDelivery;
    private Boolean m_swapAllowed;
    private Boolean m_estimatedPriceRangeAvailable;
    private String m_extPosHolder;
    private String m_directedExchange;
    private Boolean m_usOvernightTrading;
    private String m_financialLensAlignment;
    private String m_financialLensFlags;
    private String m_futuresExchanges;
    private String m_priceScale;
    private String m_minMov;
    private String m_minMov2;
    private Boolean m_restrictChart;

    public SharedRecordData(ConidEx conidEx) {
        super(conidEx);
    }

    /** The shared data of the contract, created on first use. */
    public static SharedRecordData getOrCreate(ConidEx conidEx) {
        // The lookup and the put happen under one lock, so two threads asking for the same
        // contract at once get the same instance.
        synchronized (s_instances) {
            // Two ConidEx objects whose conIdExchange() texts are equal share one instance.
            SharedRecordData data = s_instances.get(conidEx.conIdExchange());
            if (data == null) {
                data = new SharedRecordData(conidEx);
                s_instances.put(conidEx.conIdExchange(), data);
            }
            return data;
        }
    }

    @Override
    public synchronized void onMarketDataImpl(BaseMessage msg, MktDataChangesSet updates) {
        super.onMarketDataImpl(msg, updates);

        // A null result means the tag is absent from this message. In that case no change entry is
        // added and the stored hint is kept.
        Integer hint = FixTags.PRICE_RENDIRING_HINT.get(msg);
        if (hint != null) {
            // The change must be recorded before the assignment below, while the field still holds
            // the old value. Otherwise the old and new values in the entry would be the same.
            updates.add(FixTags.PRICE_RENDIRING_HINT.fixId(), MktDataField.PRICE_RENDIRING_HINT, m_priceRenderingHint, hint);
            m_priceRenderingHint = hint;
        }
        Integer research = FixTags.RESEARCH_CAPABILITIES.get(msg);
        if (research != null) {
            updates.add(FixTags.RESEARCH_CAPABILITIES.fixId(), MktDataField.RESEARCH_CAPABILITIES, m_researchCapabilities, research);
            m_researchCapabilities = research;
        }
        // Each field is reassigned from what update or updateJson returns. This keeps the field
        // and its change entry in step.
        m_calendarDaysToLtd = update(FixTags.CALENDAR_DAYS_TO_LTD, MktDataField.CALENDAR_DAYS_TO_LTD, m_calendarDaysToLtd, msg, updates);
        m_bondData = updateJson(FixTags.BOND_FIXED_DATA, MktDataField.BOND_FIXED_DATA, m_bondData, msg, updates);
        String reasons = FixTags.TRADING_INELIGIBILITY_REASONS.get(msg);
        if (reasons != null) {
            // An empty text is mapped to an empty array, because "".split(";") gives [""], one
            // empty reason. For example, "A;B" becomes ["A","B"] and "" becomes [].
            String[] split = reasons.isEmpty() ? new String[0] : reasons.split(";");
            updates.add(FixTags.TRADING_INELIGIBILITY_REASONS.fixId(), MktDataField.TRADING_INELIGIBILITY_REASONS,
                    m_tradingIneligibilityReasons, split);
            // The stored array is the same one handed to the change set.
            m_tradingIneligibilityReasons = split;
        }
        m_canTrade = update(FixTags.CAN_BE_TRADED, MktDataField.CAN_BE_TRADED, m_canTrade, msg, updates);
        m_isin = update(FixTags.ISIN, MktDataField.ISIN, m_isin, msg, updates);
        m_impactEffect = update(FixTags.IMPACT_EFFECT, MktDataField.IMPACT_EFFECT, m_impactEffect, msg, updates);
        m_impactFlag = update(FixTags.IMPACT_FLAG, MktDataField.IMPACT_FLAG, m_impactFlag, msg, updates);
        m_hasTradingPermission = update(FixTags.HAS_TRADING_PERMISSION, MktDataField.HAS_TRADING_PERMISSION,
                m_hasTradingPermission, msg, updates);
        m_contractClarificationType = update(FixTags.CONTRACT_CLARIFICATION_TYPE, MktDataField.CONTRACT_CLARIFICATION_TYPE,
                m_contractClarificationType, msg, updates);
        m_exchangeLocationIcon = update(FixTags.EXCHANGE_LOCATION_ICON, MktDataField.EXCHANGE_LOCATION_ICON,
                m_exchangeLocationIcon, msg, updates);
        m_exchangeLocation = update(FixTags.EXCHANGE_LOCATION, MktDataField.EXCHANGE_LOCATION, m_exchangeLocation, msg, updates);
        m_assetClass = update(FixTags.ASSET_CLASS, MktDataField.ASSET_CLASS, m_assetClass, msg, updates);
        m_asxProductData = updateJson(FixTags.ASX_PRODUCT_DATA, MktDataField.ASX_PRODUCT_DATA, m_asxProductData, msg, updates);
        m_exitStrategyAvailable = update(FixTags.EXIT_STRATEGY_TOOL_AVAILABILITY, MktDataField.EXIT_STRATEGY_TOOL_AVAILABILITY,
                m_exitStrategyAvailable, msg, updates);
        m_supportsPhysicalDelivery = update(FixTags.PHYSICAL_DELIVERY, MktDataField.PHYSICAL_DELIVERY,
                m_supportsPhysicalDelivery, msg, updates);
        m_swapAllowed = update(FixTags.SWAP_ALLOWED, MktDataField.SWAP_ALLOWED, m_swapAllowed, msg, updates);
        m_estimatedPriceRangeAvailable = update(FixTags.ESTIMATED_PRICE_RANGE_AVAILABILITY,
                MktDataField.ESTIMATED_PRICE_RANGE_AVAILABILITY, m_estimatedPriceRangeAvailable, msg, updates);
        m_extPosHolder = update(FixTags.EXTERNAL_POSITION_HOLDER, MktDataField.EXTERNAL_POSITION_HOLDER, m_extPosHolder, msg, updates);
        m_directedExchange = update(FixTags.DIRECTED_EXCHANGE, MktDataField.DIRECTED_EXCHANGE, m_directedExchange, msg, updates);
        m_usOvernightTrading = update(FixTags.US_OVERNIGHT_TRADING, MktDataField.US_OVERNIGHT_TRADING,
                m_usOvernightTrading, msg, updates);
        m_financialLensAlignment = update(FixTags.FIN_LENS_ALIGNMENT, MktDataField.FIN_LENS_ALIGNMENT,
                m_financialLensAlignment, msg, updates);
        m_financialLensFlags = update(FixTags.FIN_LENS_FLAGS, MktDataField.FIN_LENS_FLAGS, m_financialLensFlags, msg, updates);
        m_futuresExchanges = update(FixTags.FUTURES_EXCHANGES, MktDataField.FUTURES_EXCHANGES, m_futuresExchanges, msg, updates);
        m_priceScale = update(FixTags.PRICE_SCALE, MktDataField.PRICE_SCALE, m_priceScale, msg, updates);
        m_minMov = update(FixTags.MIN_MOV, MktDataField.MIN_MOV, m_minMov, msg, updates);
        m_minMov2 = update(FixTags.MIN_MOV2, MktDataField.MIN_MOV2, m_minMov2, msg, updates);
        m_restrictChart = update(FixTags.RESTRICT_CHART, MktDataField.RESTRICT_CHART, m_restrictChart, msg, updates);
    }

    /** Like update, for a value sent as JSON text; text that is not a JSON object is logged and skipped. */
    private static JSONObject updateJson(FixTags.StringTagDescription tag, int field, JSONObject oldValue,
                                         BaseMessage msg, MktDataChangesSet updates) {
        // A null here means the tag is absent. The old object is kept and no change is recorded.
        String text = tag.get(msg);
        if (text == null) {
            return oldValue;
        }
        JSONObject value;
        try {
            // Throws for text that is not a JSON object, such as "[1,2]" or "abc".
            value = new JSONObject(text);
        } catch (JSONException e) {
            S.err("SharedRecordData: tag " + tag.fixId() + " is not JSON: " + text);
            // Unparsable text leaves the previous object in place and records no change.
            return oldValue;
        }
        // A change is recorded for every present, parsable value, even one whose content equals
        // the old object's.
        updates.add(tag.fixId(), field, oldValue, value);
        return value;
    }

    /** The value at the path of keys in the bond data, as text; null when any step is missing. */
    public synchronized String parseBondData(String... keys) {
        // Starts from the stored bond object, which may be null. In that case the first key fails
        // the instanceof check and the result is null.
        Object node = m_bondData;
        for (String key : keys) {
            // A path that runs into a leaf value before its last key gives null. For example, with
            // {"a":5}, the path ("a","b") gives null.
            if (!(node instanceof JSONObject)) {
                return null;
            }
            // opt returns null for a missing key, and the next step or the final check then yields
            // null.
            node = ((JSONObject) node).opt(key);
        }
        // Only leaf values come back as text. JSON null and nested objects give null. With
        // {"a":{"b":5}}, ("a","b") gives "5" and ("a") gives null. With no keys at all, the whole
        // object gives null.
        return node == null || node == JSONObject.NULL || node instanceof JSONObject ? null : node.toString();
    }

    public synchronized String parseAsxProductData(String key) {
        // Null until ASX data has arrived.
        if (m_asxProductData == null) {
            return null;
        }
        Object value = m_asxProductData.opt(key);
        // Unlike parseBondData, a nested object here comes back as its JSON text rather than null.
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** Integer.MAX_VALUE until the server sends a hint. */
    public synchronized int priceRenderingHint() {
        return m_priceRenderingHint;
    }

    public synchronized int researchCapabilities() {
        return m_researchCapabilities;
    }

    public synchronized String calendarDaysToLtd() {
        return m_calendarDaysToLtd;
    }

    /**
     * Returns the stored object itself, not a copy.
     */
    public synchronized JSONObject bondData() {
        return m_bondData;
    }

    /**
     * No lock of its own is needed, since parseBondData takes the instance lock. The same holds
     * for the three methods below.
     */
    public String orgType() {
        return parseBondData("orgType");
    }

    public String debtClass() {
        return parseBondData("debtClass");
    }

    public String bondType() {
        return parseBondData("bondType");
    }

    public String stateCode() {
        return parseBondData("stateCode");
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it would show in later reads.
     */
    public synchronized String[] tradingIneligibilityReasons() {
        return m_tradingIneligibilityReasons;
    }

    public synchronized Boolean canTrade() {
        return m_canTrade;
    }

    public synchronized String isin() {
        return m_isin;
    }

    public synchronized String impactEffect() {
        return m_impactEffect;
    }

    public synchronized String impactFlag() {
        return m_impactFlag;
    }

    public synchronized Integer hasTradingPermission() {
        return m_hasTradingPermission;
    }

    public synchronized String contractClarificationType() {
        return m_contractClarificationType;
    }

    public synchronized String exchangeLocationIcon() {
        return m_exchangeLocationIcon;
    }

    public synchronized String exchangeLocation() {
        return m_exchangeLocation;
    }

    public synchronized String assetClass() {
        return m_assetClass;
    }

    public synchronized JSONObject asxProductData() {
        return m_asxProductData;
    }

    public synchronized Boolean exitStrategyAvailable() {
        return m_exitStrategyAvailable;
    }

    public synchronized Boolean supportsPhysicalDelivery() {
        return m_supportsPhysicalDelivery;
    }

    public synchronized Boolean swapAllowed() {
        return m_swapAllowed;
    }

    public synchronized Boolean estimatedPriceRangeAvailable() {
        return m_estimatedPriceRangeAvailable;
    }

    public synchronized String extPosHolder() {
        return m_extPosHolder;
    }

    public synchronized String directedExchange() {
        return m_directedExchange;
    }

    public synchronized Boolean usOvernightTrading() {
        return m_usOvernightTrading;
    }

    public synchronized String financialLensAlignment() {
        return m_financialLensAlignment;
    }

    public synchronized String financialLensFlags() {
        return m_financialLensFlags;
    }

    public synchronized String futuresExchanges() {
        return m_futuresExchanges;
    }

    public synchronized String priceScale() {
        return m_priceScale;
    }

    public synchronized String minMov() {
        return m_minMov;
    }

    public synchronized String minMov2() {
        return m_minMov2;
    }

    public synchronized Boolean restrictChart() {
        return m_restrictChart;
    }
}
