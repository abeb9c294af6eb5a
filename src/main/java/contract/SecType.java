package contract;

import control.Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Security type of a contract. There is one instance per key, so instances compare with ==. */
public final class SecType {
    private static final Map<String, SecType> s_byKey = new LinkedHashMap<>();

    public static final SecType STK = new SecType("STK", "Stock");
    public static final SecType OPT = new SecType("OPT", "Option");
    public static final SecType FUT = new SecType("FUT", "Future");
    public static final SecType FOP = new SecType("FOP", "Future Option");
    public static final SecType CASH = new SecType("CASH", "Forex");
    public static final SecType BAG = new SecType("BAG", "Combo");
    public static final SecType IND = new SecType("IND", "Index");
    public static final SecType BOND = new SecType("BOND", "Bond");
    public static final SecType BILL = new SecType("BILL", "Bill");
    public static final SecType WAR = new SecType("WAR", "Warrant");
    public static final SecType IOPT = new SecType("IOPT", "Structured Product");
    public static final SecType CFD = new SecType("CFD", "CFD");
    public static final SecType CMDTY = new SecType("CMDTY", "Commodity");
    public static final SecType FUND = new SecType("FUND", "Mutual Fund");
    public static final SecType SLB = new SecType("SLB", "Stock Loan");
    public static final SecType CRYPTO = new SecType("CRYPTO", "Crypto");
    /** Any key not listed above, and a missing key. */
    public static final SecType UNKNOWN = new SecType("UNKNOWN", "Unknown");

    private final String m_key;
    private final String m_displayName;

    private SecType(String key, String displayName) {
        m_key = key;
        m_displayName = displayName;
        s_byKey.put(key, this);
    }

    /** The instance for a key, UNKNOWN for null or an unknown key. */
    public static SecType get(String key) {
        SecType type = key == null ? null : s_byKey.get(key.trim().toUpperCase());
        return type == null ? UNKNOWN : type;
    }

    public String key() {
        return m_key;
    }

    public String displayName() {
        return m_displayName;
    }

    public boolean isStock() {
        return this == STK;
    }

    /** True for the derivatives, whose record names an underlying contract. */
    public boolean hasUnderlying() {
        return this == OPT || this == FOP || this == FUT || this == WAR || this == IOPT;
    }

    public static boolean isNULL(SecType type) {
        return type == null;
    }

    public static boolean isUnknown(String key) {
        return get(key) == UNKNOWN;
    }

    public static boolean isOption(SecType type) {
        return type == OPT;
    }

    public static boolean isFuture(SecType type) {
        return type == FUT;
    }

    public static boolean isFutOrFOP(SecType type) {
        return type == FUT || type == FOP;
    }

    public static boolean isOptionOrFOP(SecType type) {
        return type == OPT || type == FOP;
    }

    public static boolean isCash(SecType type) {
        return type == CASH;
    }

    public static boolean isCombo(SecType type) {
        return type == BAG;
    }

    public static boolean isBond(SecType type) {
        return type == BOND;
    }

    public static boolean isBondOrBill(SecType type) {
        return type == BOND || type == BILL;
    }

    public static boolean isCrypto(SecType type) {
        return type == CRYPTO;
    }

    /** Futures shown by symbol, where the server allows futures disambiguation. */
    public static boolean isFuturesAndDisambiguationAllowed(String key) {
        return get(key) == FUT && Control.instance().allowedFeatures().allowFuturesDisambiguation();
    }

    /** The types a contract search can find. */
    public static List<SecType> supportedSearchableSecTypes() {
        return Collections.unmodifiableList(Arrays.asList(STK, OPT, FUT, FOP, CASH, IND, BOND, WAR, FUND, CFD, CMDTY, CRYPTO));
    }

    /** The types whose tax lots the tax optimizer handles. */
    public static List<SecType> taxOptimizerSupportedSecTypes() {
        return Collections.unmodifiableList(Arrays.asList(STK, OPT, FUT, FOP, WAR, BOND, FUND));
    }

    /** The keys of the types separated by commas, as a start intent carries a type filter. */
    public static String encodeFromList(List<SecType> types) {
        List<String> keys = new ArrayList<>();
        for (SecType type : types) {
            keys.add(type.key());
        }
        return String.join(",", keys);
    }

    /** The keys separated by commas, the same form as encodeFromList. */
    public static String encodeFromArray(String[] keys) {
        return String.join(",", keys);
    }

    @Override
    public String toString() {
        return m_key;
    }

    public static boolean isFund(SecType type) {
        return type == FUND;
    }

    /**
     * A municipal bond: a bond issued by a US state or one of its municipalities, so the record
     * names the issuing state.
     */
    public static boolean isMuniBond(control.Record record) {
        return record != null && isBond(get(record.secType())) && com.connection.util.BaseUtils.isNotNull(record.stateCode());
    }

    /** The kind's name for several contracts ("Stocks", "Commodities"). */
    public String pluralDisplayName() {
        if (this == CASH || this == CRYPTO) {
            return m_displayName;
        }
        return m_displayName.endsWith("y") ? m_displayName.substring(0, m_displayName.length() - 1) + "ies" : m_displayName + "s";
    }

    /** Test switch: every contract is treated as crypto. */
    public static final java.util.concurrent.atomic.AtomicBoolean s_simulateCrypto = new java.util.concurrent.atomic.AtomicBoolean(false);

    public static boolean isCryptoSimulated() {
        return s_simulateCrypto.get();
    }

    /** Whether the ticket shows a quantity's estimate in cash (and an amount's in shares): for stocks. */
    public static boolean showQtyEstimate(SecType type) {
        return type != null && type.isStock();
    }

    /** Whether the Impact ticket modifies orders of this type: stocks, the one type it trades. */
    public static boolean supportedByImpactOrderEdit(SecType type) {
        return type != null && type.isStock();
    }
}
