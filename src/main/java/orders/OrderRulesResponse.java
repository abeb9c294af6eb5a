package orders;

import messages.MessageProxy;
import messages.tags.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.S;

/**
 * The order rules of a contract and side as the server sent them. The rules themselves (order
 * types, conditions, limits) are JSON, in the JSON payload.
 */
public class OrderRulesResponse {
    private final String m_conidEx;
    private final Character m_side;
    private final String m_jsonPayload;

    public OrderRulesResponse(MessageProxy message) {
        m_conidEx = FixTags.CONIDEX.fromStream(message.idMap());
        m_side = FixTags.SIDE.fromStream(message.idMap());
        m_jsonPayload = FixTags.JSON_PAYLOAD.fromStream(message.idMap());
        m_message = message.message();
    }

    public String conidEx() {
        return m_conidEx;
    }

    public Character side() {
        return m_side;
    }

    public String jsonPayload() {
        return m_jsonPayload;
    }

    @Override
    public String toString() {
        return "OrderRulesResponse[" + m_conidEx + ", side=" + m_side + ", " + m_jsonPayload + "]";
    }

    /** The rules' JSON, read once; empty when there is none or it is not JSON. */
    private JSONObject json() {
        if (m_json == null) {
            try {
                m_json = m_jsonPayload != null ? new JSONObject(m_jsonPayload) : new JSONObject();
            } catch (JSONException e) {
                S.err("OrderRulesResponse: the rules are not JSON: " + m_jsonPayload);
                m_json = new JSONObject();
            }
        }
        return m_json;
    }

    private JSONObject m_json;

    /** The currency the contract trades in, or null. */
    public String tradingCurrency() {
        return json().optString("tradingCurrency", null);
    }

    /**
     * How many times the contract's prices are the trading currency's (100 when a stock is quoted
     * in pence and traded in pounds), or null.
     */
    public Integer priceMagnifier() {
        int magnifier = json().optInt("priceMagnifier", 0);
        return magnifier > 0 ? magnifier : null;
    }

    public boolean hasPriceMagnifier() {
        return S.safeUnbox(priceMagnifier(), 1) > 1;
    }

    /** The decimals a fractional quantity may have, or null when the contract takes none. */
    public Integer quantityFractionalSize() {
        return json().has("quantityFractionalSize") ? json().optInt("quantityFractionalSize") : null;
    }

    /**
     * The price in the trading currency: divided by the rules' price magnifier, if they have one.
     * A missing price stays as it is.
     */
    public static Double applyPriceMagnifierIfNeeded(Double price, OrderRulesResponse rules) {
        if (S.isNull(price) || rules == null || !rules.hasPriceMagnifier()) {
            return price;
        }
        return price / rules.priceMagnifier();
    }

    /**
     * The order types the rules offer: those of the order itself (mainOrder), else those its
     * attached orders may take ("attachedOrderTypes", by default the same). Each type tells whether
     * it takes a cash quantity ("cashQtyOrderTypes") and a fractional size ("fractionalOrderTypes").
     */
    public OrderTypes getOrderTypes(boolean mainOrder) {
        JSONArray keys = mainOrder ? null : json().optJSONArray("attachedOrderTypes");
        if (keys == null) {
            keys = json().optJSONArray("orderTypes");
        }
        OrderTypes types = new OrderTypes();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            types.add(new OrderType(OrderTypeToken.getByKey(key), listed("cashQtyOrderTypes", key), listed("fractionalOrderTypes", key))
                    .conditions(listed("conditionsSubmitOrderTypes", key), listed("conditionsCancelOrderTypes", key)));
        }
        return types;
    }

    private boolean listed(String list, String key) {
        JSONArray keys = json().optJSONArray(list);
        for (int i = 0; keys != null && i < keys.length(); i++) {
            if (key.equals(keys.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The order types of the rules, in their order. */
    public static class OrderTypes extends java.util.ArrayList<OrderType> {
        /** The type of this token, or null when the rules don't offer it. */
        public OrderType gett(OrderTypeToken token) {
            for (OrderType type : this) {
                if (type.token() == token) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The user's trading presets the rules carry ("orderPresets"), or null. */
    public OrderPresets orderPresets() {
        JSONObject presets = json().optJSONObject("orderPresets");
        return presets != null ? new OrderPresets(presets) : null;
    }

    /** The times in force the rules offer ("tifs"), in their order. */
    public java.util.List<TimeInForce> tifs() {
        java.util.List<TimeInForce> tifs = new java.util.ArrayList<>();
        JSONArray keys = json().optJSONArray("tifs");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            tifs.add(new TimeInForce(keys.optString(i), i));
        }
        return tifs;
    }

    private String m_message;
    private long m_timeStamp = System.currentTimeMillis();

    /** The rules message as the server sent it. */
    public String message() {
        return m_message;
    }

    /** When the rules came, in milliseconds. */
    public long timeStamp() {
        return m_timeStamp;
    }

    /** The rules another screen handed on, with the time they first came. */
    public static OrderRulesResponse parseMessage(OrderRulesDataParcelable data) {
        OrderRulesResponse rules = new OrderRulesResponse(new MessageProxy(data.message()));
        rules.m_timeStamp = data.timeStamp();
        return rules;
    }

    /** The compliance a muni bond order must confirm ("muniCompliance"), or null. */
    public MuniCompliance muniCompliance() {
        JSONObject compliance = json().optJSONObject("muniCompliance");
        return compliance != null ? new MuniCompliance(compliance) : null;
    }

    /** Whether the contract can trade overnight ("overnightEligible"). */
    public boolean overnightEligible() {
        return json().optBoolean("overnightEligible", false);
    }

    /** The account (or allocation group) id the server takes an order to by default, or null. */
    public String defaultAccount() {
        return json().optString("defaultAccount", null);
    }

    private OrderRulesType m_type;

    /** What the rules were asked for (the initial rules, a changed order type...), or null. */
    public OrderRulesType type() {
        return m_type;
    }

    public void type(OrderRulesType type) {
        m_type = type;
    }

    /** The contract's price rule: prices in steps of the rules' "priceIncrement" (0.01 when absent). */
    public control.PriceRule getPriceRule() {
        return new control.PriceRule(new double[]{0}, new double[]{json().optDouble("priceIncrement", 0.01)}, false);
    }

    /** Whether the order may be worked by an IB algo instead ("algoEligible"). */
    public boolean algoEligible() {
        return json().optBoolean("algoEligible", false);
    }

    /** The order type a new order starts with ("defaultOrderType"), or null. */
    public String defaultOrderType() {
        return json().optString("defaultOrderType", null);
    }

    /** The price a new order starts with ("defaultPrice"), or null. */
    public String defaultPrice() {
        return json().has("defaultPrice") ? json().optString("defaultPrice") : null;
    }

    /** The quantity a new order starts with ("defaultSize"), or null. */
    public Double defaultSize() {
        return json().has("defaultSize") ? json().optDouble("defaultSize") : null;
    }

    /** The time in force a new order starts with ("defaultTif"), or null. */
    public String defaultTif() {
        return json().optString("defaultTif", null);
    }

    /** The accounts and allocation groups an order on the contract may go to ("allowedAccounts"), or null for all. */
    public java.util.List<String> allowedAllocationIds() {
        final JSONArray ids = json().optJSONArray("allowedAccounts");
        if (ids == null) {
            return null;
        }
        final java.util.List<String> list = new java.util.ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(ids.optString(i));
        }
        return list;
    }

    /** Whether new rules may be asked for as the order changes ("secondaryRequests", by default yes). */
    public boolean supportsSecondaryRequests() {
        return json().optBoolean("secondaryRequests", true);
    }

    /** Whether the order must be previewed before it is sent ("forcePreview"). */
    public static boolean isForcePreview(OrderRulesResponse rules) {
        return rules != null && rules.json().optBoolean("forcePreview", false);
    }

    /** The multiple a size must be of (a lot), or null for none. */
    public Integer requiredMultiple() {
        return json().has("requiredMultiple") ? json().optInt("requiredMultiple") : null;
    }

    /** The step of a size in shares, or null when the rules give none. */
    public Integer sizeIncrement() {
        return json().has("sizeIncrement") ? json().optInt("sizeIncrement") : null;
    }

    /** The step of a size in cash, or null when the contract can't be ordered by amount. */
    public Integer cashQuantityIncrement() {
        return json().has("cashQtyIncrement") ? json().optInt("cashQtyIncrement") : null;
    }

    /** What the size is called on this contract ("Units", say), or null for the usual name. */
    public String sizeDisplayName() {
        return json().optString("sizeDisplayName", null);
    }

    /** How a size shows ("%s units", a String.format pattern from "sizeFormat"), or null for the plain way. */
    public String sizeDisplayFormatter() {
        return json().optString("sizeFormat", null);
    }

    /** The format of a fund's sell side sizes, with the rules' fractional digits; null for none. */
    public java.text.DecimalFormat fundSellSideFormatter() {
        final Integer digits = quantityFractionalSize();
        if (digits == null) {
            return null;
        }
        final java.text.DecimalFormat format = new java.text.DecimalFormat("0");
        format.setMaximumFractionDigits(digits);
        return format;
    }

    /** True when the size has more fractional digits than the rules allow. */
    public boolean verifyFractionPrecision(double size) {
        final int digits = S.safeUnbox(quantityFractionalSize(), 0);
        return java.math.BigDecimal.valueOf(size).stripTrailingZeros().scale() > digits;
    }

    /** True when a fractional size is given to an order type that the rules keep to whole sizes. */
    public boolean verifyFractionPrecision(OrderType orderType, Double size) {
        return isFractional(size) && orderType != null && json().has("fractionalOrderTypes") && !listed("fractionalOrderTypes", orderType.token().key());
    }

    /** True when a fractional size is given in an account that can't hold parts of a share. */
    public boolean verifyFractionPrecision(account.Account account, Double size, contract.SecType secType) {
        return isFractional(size) && account != null && !account.supportsFractionalSize();
    }

    /** True when a fractional size is given to an algo strategy that the rules keep to whole sizes. */
    public boolean verifyFractionPrecision(String algoStrategy, Double size) {
        return isFractional(size) && algoStrategy != null && !listed("fractionalAlgos", algoStrategy);
    }

    private static boolean isFractional(Double size) {
        return size != null && size % 1 != 0;
    }

    /**
     * A size as the order request and the editor carry it: a fund sold with the fund's digits,
     * any other size without a trailing ".0".
     */
    public static String formatDoubleForSizeControl(Double size, contract.SecType secType, char side, java.text.DecimalFormat fundSellSideFormatter) {
        if (size == null) {
            return "";
        }
        if (fundSellSideFormatter != null && contract.SecType.isFund(secType) && side != 'B') {
            return fundSellSideFormatter.format(size);
        }
        return utils.NumberUtils.toDisplayStringAvoidExponential(size);
    }

    /**
     * A size as the form shows it: while edited, as the editor carries it; an amount with two
     * decimals and its currency; else through the rules' size format. "~ " before an approximate one.
     */
    public static String getFormattedQuantityDisplayString(Double size, boolean editing, String displayFormatter, contract.SecType secType,
                                                           String currency, boolean inCash, char side, boolean approximate,
                                                           java.text.DecimalFormat fundSellSideFormatter) {
        String text = formatDoubleForSizeControl(size, secType, side, fundSellSideFormatter);
        if (!editing) {
            if (inCash) {
                text = utils.NumberUtils.toString(size, 2) + (S.isNotNull(currency) ? " " + currency : "");
            } else if (S.isNotNull(displayFormatter)) {
                text = String.format(displayFormatter, text);
            }
        }
        return approximate ? "~ " + text : text;
    }
}
