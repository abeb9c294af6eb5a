/*
 * Names each requestable market-data field by a small int and groups some of them into fixed
 * lists. The ints run from 0 to 168 in alphabetical order of name, one per field, and are the
 * numbers FlagsHolder stores and MktDataListeners merges into one request. The three lists are
 * unmodifiable, so add or set on them throws UnsupportedOperationException; to extend one, copy it
 * into a FlagsHolder first. isChanged compares two such collections as sets, ignoring order and
 * repeats, and the class itself cannot be instantiated.
 */
package mktdata;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Market-data fields a record listener can ask for. Each field is a bit number of the
 * UDataFlagMask sent in the market-data request.
 */
public final class MktDataField {
    /**
     * Numbering starts at zero, and each later field is one more than the field above it, with no
     * gaps or repeats. A new field slotted in by name would shift every number after it. Because
     * these are compile-time constant ints, Java inlines them into the classes that use them, and
     * those classes keep the old numbers until they are recompiled.
     */
    public static final int ALLOW_IN_CONDITIONAL_ORDERS = 0;
    public static final int ALLOW_RECURRING_INV = 1;
    public static final int ASK_NBBO_EXCHANGE_CODES = 2;
    public static final int ASK_PRICE = 3;
    public static final int ASK_SIZE = 4;
    public static final int ASSET_CLASS = 5;
    public static final int ASX_PRODUCT_DATA = 6;
    public static final int AVAILABLE_CHART_PERIODS = 7;
    public static final int AVAILABLE_PRICE_TRIGGER_METHOD_IDS = 8;
    public static final int AVERAGE_PRICE = 9;
    public static final int AVG_DAILY_VOLUME = 10;
    public static final int BASE_VALUE_CONVERSION = 11;
    public static final int BBO_EXCHANGE_MAP = 12;
    public static final int BID_NBBO_EXCHANGE_CODES = 13;
    public static final int BID_PRICE = 14;
    public static final int BID_SIZE = 15;
    public static final int BOND_FIXED_DATA = 16;
    public static final int BOND_REPORT = 17;
    public static final int BREAK_EVEN = 18;
    public static final int BREAK_EVEN_NEG = 19;
    public static final int BREAK_EVEN_PERCENTAGE = 20;
    public static final int BREAK_EVEN_PERCENTAGE_SELL = 21;
    public static final int CALENDAR_DAYS_TO_LTD = 22;
    public static final int CAN_BE_TRADED = 23;
    public static final int CAN_CLOSE_POSITION = 24;
    public static final int CAN_SHOW_TAXLOTS = 25;
    public static final int CATEGORY = 26;
    public static final int CHANGE_PERCENT = 27;
    public static final int CHANGE_PRICE = 28;
    public static final int CLOSE = 29;
    public static final int CLOSE_TRADE_DATE = 30;
    public static final int COMBO_CAPABILITIES = 31;
    public static final int COMPANY_NAME = 32;
    public static final int COMPLIANCE_ANNOTATION = 33;
    public static final int CONIDEX_FLIPPED = 34;
    public static final int CONTRACT_CLARIFICATION_TYPE = 35;
    public static final int CONTRACT_DESCRIPTION_1 = 36;
    public static final int CONTRACT_DESCRIPTION_2 = 37;
    public static final int CONTRACT_DESCRIPTION_3 = 38;
    public static final int CONTRACT_DESCRIPTION_4 = 39;
    public static final int CONTRACT_DETAILS_SECTIONS_4 = 40;
    public static final int COST_BASIS = 41;
    public static final int CURRENCY = 42;
    public static final int DAILY_PNL = 43;
    public static final int DAILY_PNL_PCT = 44;
    public static final int DELTA_GREEK = 45;
    public static final int DIRECTED_EXCHANGE = 46;
    public static final int DIVIDEND = 47;
    public static final int DIVIDEND_YIELD = 48;
    public static final int EPS = 49;
    public static final int ESTIMATED_PRICE_RANGE_AVAILABILITY = 50;
    public static final int EXCHANGE_LOCATION = 51;
    public static final int EXCHANGE_LOCATION_ICON = 52;
    public static final int EXCHANGE_TIMEZONE = 53;
    public static final int EXIT_STRATEGY_TOOL_AVAILABILITY = 54;
    public static final int EXPIRY_TYPE = 55;
    /**
     * Belongs to both order-screen lists but not to ALL_REALTIME, like SYMBOL, SEC_TYPE and
     * LISTING_EXCHANGE.
     */
    public static final int EXTERNAL_POSITION_HOLDER = 56;
    public static final int EX_DATE = 57;
    public static final int FEE_RATE = 58;
    public static final int FIN_LENS_ALIGNMENT = 59;
    public static final int FIN_LENS_FLAGS = 60;
    public static final int FORMATTED_POSITION = 61;
    public static final int FORMATTED_UNREALIZED_PNL = 62;
    public static final int FUND_CLASSIFICATION_DETAILS = 63;
    public static final int FUND_EXCHANGE_TYPE = 64;
    public static final int FUND_TOTAL_NET_EXPENSE = 65;
    public static final int FUTURES_EXCHANGES = 66;
    public static final int FUT_OPEN_INTEREST = 67;
    public static final int GAMMA_GREEK = 68;
    public static final int HAS_TRADING_PERMISSION = 69;
    public static final int HIGH = 70;
    public static final int HIGH_52_WEEK = 71;
    public static final int HISTORICAL_VOL_CLOSE_PCT = 72;
    public static final int HISTORICAL_VOL_PCT = 73;
    public static final int HISTORIC_VOL = 74;
    public static final int IMPACT_EFFECT = 75;
    public static final int IMPACT_FLAG = 76;
    public static final int IMPACT_TRADE_ELIGIBLE = 77;
    public static final int IMPLIED_VOLATILITY = 78;
    public static final int IN_THE_MONEY = 79;
    public static final int ISIN = 80;
    public static final int ISSUE_DATE = 81;
    public static final int IS_EVENT_TRADING = 82;
    public static final int IS_ZERO_COMMISSION_SECURITY = 83;
    public static final int IV_CHANGE = 84;
    public static final int IV_CLOSE = 85;
    public static final int IV_FOR_EXPIRY = 86;
    public static final int IV_LAST = 87;
    public static final int IV_LAST_HIST_VOL_PCT = 88;
    public static final int LAST_NBBO_EXCHANGE_CODES = 89;
    /**
     * Belongs to both ALL_REALTIME and MKT_DATA_FIELDS_FOR_POST_ORDER_SCREEN. A FlagsHolder built
     * from both lists keeps it only once, because the holder is a set.
     */
    public static final int LAST_PRICE = 90;
    public static final int LAST_SIZE = 91;
    public static final int LAST_TRADING_DATE = 92;
    public static final int LAST_YIELD = 93;
    public static final int LISTING_EXCHANGE = 94;
    public static final int LOW = 95;
    public static final int LOW_52_WEEK = 96;
    public static final int MARGIN = 97;
    public static final int MARGIN_COMBINED = 98;
    public static final int MARKETCAP = 99;
    public static final int MARKET_DATA_AVAILABILITY = 100;
    public static final int MARKET_TIME_TILL_CLOSE = 101;
    public static final int MARKET_TIME_TILL_OPEN = 102;
    public static final int MARKET_TRADING_HOUR_STATUS = 103;
    public static final int MARKET_VALUE = 104;
    public static final int MARKET_VALUE_LONG = 105;
    public static final int MARK_PRICE = 106;
    public static final int MAX_LOSS = 107;
    public static final int MAX_RETURN = 108;
    public static final int MID_PRICE = 109;
    public static final int MIN_MOV = 110;
    public static final int MIN_MOV2 = 111;
    public static final int MULTIPLIER = 112;
    public static final int OI_ORDER_SUBTYPE = 113;
    public static final int OPEN = 114;
    public static final int OPEN_52_WEEK = 115;
    public static final int OPEN_INTEREST = 116;
    public static final int OPTIMAL_ACTION = 117;
    public static final int OPTION_EXERCISE_ZIGZAG = 118;
    public static final int OPT_IMPL_VOL = 119;
    public static final int OPT_VOLUME = 120;
    public static final int OPT_VOLUME_CHANGE_PCT = 121;
    public static final int PARENT_LIPPER_ID = 122;
    public static final int PARTIAL_CLOSE_COMBO_POSITION = 123;
    public static final int PCRATIO = 124;
    public static final int PE = 125;
    public static final int PHYSICAL_DELIVERY = 126;
    /**
     * Belongs to ALL_REALTIME, while POSITION_CONTEXT, the next number, does not; neighbouring
     * numbers say nothing about which list a field is in.
     */
    public static final int POSITION = 127;
    public static final int POSITION_CONTEXT = 128;
    /**
     * Belongs to the post-order screen list only; none of the other lists holds it.
     */
    public static final int PRICE_RENDIRING_HINT = 129;
    public static final int PRICE_SCALE = 130;
    public static final int PRIOR_CLOSE = 131;
    public static final int PROFIT_PROBABILITY = 132;
    public static final int PROFIT_PROBABILITY_SELL = 133;
    public static final int PUT_CALL_INTEREST = 134;
    public static final int PUT_CALL_VOLUME = 135;
    public static final int QUOTE_INFO_AND_PERMISSIONS = 136;
    public static final int REALIZED_PNL = 137;
    public static final int RELATED_POSITIONS = 138;
    public static final int RELATED_POSITIONS_ALL = 139;
    public static final int RESEARCH_CAPABILITIES = 140;
    public static final int RESTRICT_CHART = 141;
    public static final int REUTERS2_CD_SECTIONS = 142;
    /**
     * Belongs to both order-screen lists, in second place after SYMBOL, and is absent from
     * ALL_REALTIME.
     */
    public static final int SEC_TYPE = 143;
    public static final int SHORTABLE_SHARES = 144;
    public static final int SHORTABLE_SHARES_RAW = 145;
    public static final int SHOW_POSITION_CONTEXT = 146;
    public static final int SNAPSHOT_TIME = 147;
    public static final int SPREAD = 148;
    public static final int SSO_SERVICE_PARAMS = 149;
    public static final int SWAP_ALLOWED = 150;
    /**
     * Leads both order-screen lists. MktDataListeners.notifyListeners with a field collection
     * reaches a listener only when the two share a number. A listener whose FlagsHolder holds only
     * contract fields such as SYMBOL shares none with ALL_REALTIME, so a call passing that list
     * skips it.
     */
    public static final int SYMBOL = 151;
    public static final int THETA_GREEK = 152;
    public static final int TICKER = 153;
    public static final int TIME_VALUE_PERCENT = 154;
    public static final int TOTAL_BENEFITS = 155;
    public static final int TRADING_INELIGIBILITY_REASONS = 156;
    public static final int ULTIMATE_UNDERLYING_CONID = 157;
    public static final int UNDERLYING_CONID = 158;
    public static final int UNREALIZED_PNL = 159;
    public static final int UNREALIZED_PNL_PERC = 160;
    public static final int US_OVERNIGHT_TRADING = 161;
    public static final int VEGA_GREEK = 162;
    public static final int VOLUME = 163;
    public static final int VOLUME_RAW = 164;
    public static final int VWAP = 165;
    public static final int WIDE_PRICE_ATTRIBUTES = 166;
    public static final int YIELD_ASK = 167;
    /**
     * The highest number is 168, so there are 169 fields. Anything indexed by these numbers needs
     * 169 slots, and a field added after this one would take 169.
     */
    public static final int YIELD_BID = 168;

    /**
     * The fields whose values change while the market is live, and which a record drops when it is
     * cleared. Listeners of any of them are told of a clear.
     */
    public static final List<Integer> ALL_REALTIME = Collections.unmodifiableList(Arrays.asList(
            LAST_PRICE, LAST_SIZE, CHANGE_PRICE, CHANGE_PERCENT, TIME_VALUE_PERCENT,
            BID_PRICE, BID_SIZE, ASK_PRICE, ASK_SIZE, DAILY_PNL,
            DAILY_PNL_PCT, UNREALIZED_PNL_PERC, REALIZED_PNL, VOLUME, VOLUME_RAW,
            FEE_RATE, HIGH, LOW, OPEN, CLOSE,
            PRIOR_CLOSE, AVG_DAILY_VOLUME, PE, EPS, COST_BASIS,
            POSITION, FORMATTED_POSITION, MARKET_VALUE, MARKET_VALUE_LONG, AVERAGE_PRICE,
            UNREALIZED_PNL, FORMATTED_UNREALIZED_PNL, OPEN_52_WEEK, HIGH_52_WEEK, LOW_52_WEEK,
            DIVIDEND, DIVIDEND_YIELD, EX_DATE, PCRATIO, MARKETCAP,
            HISTORICAL_VOL_PCT, HISTORICAL_VOL_CLOSE_PCT, DELTA_GREEK, GAMMA_GREEK, THETA_GREEK,
            VEGA_GREEK, ASK_NBBO_EXCHANGE_CODES, BID_NBBO_EXCHANGE_CODES, LAST_NBBO_EXCHANGE_CODES, VWAP,
            IV_LAST_HIST_VOL_PCT, PUT_CALL_INTEREST, PUT_CALL_VOLUME, OPT_VOLUME, OPT_VOLUME_CHANGE_PCT,
            IV_LAST, IV_CLOSE, IV_CHANGE, IV_FOR_EXPIRY, MID_PRICE,
            PARTIAL_CLOSE_COMBO_POSITION, RELATED_POSITIONS, RELATED_POSITIONS_ALL, MARK_PRICE, FUT_OPEN_INTEREST,
            LAST_YIELD, IMPACT_TRADE_ELIGIBLE, CAN_CLOSE_POSITION, MARGIN, QUOTE_INFO_AND_PERMISSIONS,
            SHORTABLE_SHARES, SHORTABLE_SHARES_RAW, MARGIN_COMBINED, SSO_SERVICE_PARAMS, IMPLIED_VOLATILITY,
            MULTIPLIER, SPREAD, MARKET_TRADING_HOUR_STATUS, MARKET_TIME_TILL_CLOSE, MARKET_TIME_TILL_OPEN,
            FUND_CLASSIFICATION_DETAILS, FUND_TOTAL_NET_EXPENSE, BASE_VALUE_CONVERSION, BREAK_EVEN, BREAK_EVEN_NEG,
            MAX_LOSS, MAX_RETURN, PROFIT_PROBABILITY, PROFIT_PROBABILITY_SELL, BREAK_EVEN_PERCENTAGE,
            BREAK_EVEN_PERCENTAGE_SELL, CONIDEX_FLIPPED, AVAILABLE_PRICE_TRIGGER_METHOD_IDS, TICKER, WIDE_PRICE_ATTRIBUTES,
            MARKET_DATA_AVAILABILITY, YIELD_BID, YIELD_ASK));

    /** The contract fields of the orders in the OCA group list of the order entry screen. */
    public static final List<Integer> MKT_DATA_FIELDS_FOR_ORDER_ENTRY_OCA_ORDER_LIST = Collections.unmodifiableList(Arrays.asList(
            SYMBOL, SEC_TYPE, LISTING_EXCHANGE, EXTERNAL_POSITION_HOLDER));

    /** The fields of the orders in the OCA group list of the post-order screen: contract and price. */
    public static final List<Integer> MKT_DATA_FIELDS_FOR_POST_ORDER_SCREEN = Collections.unmodifiableList(Arrays.asList(
            SYMBOL, SEC_TYPE, LISTING_EXCHANGE, EXTERNAL_POSITION_HOLDER,
            LAST_PRICE, CHANGE_PERCENT, PRICE_RENDIRING_HINT, WIDE_PRICE_ATTRIBUTES));

    /**
     * The class holds only constants and one static helper; the private constructor stops
     * instances from being made.
     */
    private MktDataField() {
    }

    /** True when the two collections do not hold the same fields; order and repeats are ignored. */
    public static boolean isChanged(Collection<Integer> oldFlags, Collection<Integer> newFlags) {
        // The null check comes first so that the HashSet copies below never receive null, which
        // their constructor rejects with NullPointerException.
        if (oldFlags == null || newFlags == null) {
            // Compares by reference, so null against null gives false (unchanged), while null
            // against an empty list gives true (changed).
            return oldFlags != newFlags;
        }
        // Copies each side into a HashSet, dropping order and repeats, then compares the two sets.
        // For example, [3, 3, 14] against [14, 3] gives false, while [3] against [3, 14] gives
        // true. Neither argument is modified; the cost is the copying, linear in both sizes.
        return !new HashSet<>(oldFlags).equals(new HashSet<>(newFlags));
    }
}
