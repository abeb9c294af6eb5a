package orders;

/**
 * The order types, by the code the server uses for each.
 */
public enum OrderTypeToken {
    NULL(""),
    MARKET("MKT"),
    LIMIT("LMT"),
    STOP("STP"),
    STOP_LIMIT("STP LMT"),
    MIDPRICE("MIDPRICE"),
    MARKETONCLOSE("MOC"),
    LIMITONCLOSE("LOC"),
    MARKET_TO_LIMIT("MTL"),
    LIT("LIT"),
    MKT_PROTECT("MKT PRT"),
    PEGMID("PEG MID"),
    PEGMKT("PEG MKT"),
    RELATIVE("REL"),
    VOLATILITY("VOL"),
    BOX_TOP("BOX TOP"),
    MIT("MIT"),
    TRAIL("TRAIL"),
    TRAIL_LIMIT("TRAIL LIMIT"),
    PEG_STK("PEG STK");

    private final String m_key;

    OrderTypeToken(String key) {
        m_key = key;
    }

    public String key() {
        return m_key;
    }

    /**
     * The type with this code; NULL for null or an unknown code.
     */
    public static OrderTypeToken getByKey(String key) {
        for (OrderTypeToken token : values()) {
            if (token != NULL && token.m_key.equals(key)) {
                return token;
            }
        }
        return NULL;
    }

    public static boolean isNull(OrderTypeToken token) {
        return token == null || token == NULL;
    }

    /**
     * The short name the order lists show: the server's code.
     */
    public String displayShortName() {
        return m_key;
    }

    /** A stop or touch price that, once reached, sends a market order. */
    public static boolean isMarketBarrierOrder(OrderTypeToken type) {
        return type == STOP || type == MIT;
    }

    /** The trailing stop types, whose stop follows the market. */
    public static boolean isTrailingVariant(OrderTypeToken type) {
        return type == TRAIL || type == TRAIL_LIMIT;
    }

    /** Pegged to another contract's price (a stock's, for an option). */
    public static boolean pegToOtherContract(OrderTypeToken type) {
        return type == PEG_STK;
    }

    /** The type's name as the ticket shows it ("Limit", "Stop Limit"). */
    public String displayName() {
        switch (this) {
            case NULL: return "";
            case MARKETONCLOSE: return "Market on Close";
            case LIMITONCLOSE: return "Limit on Close";
            case MARKET_TO_LIMIT: return "Market to Limit";
            case LIT: return "Limit if Touched";
            case MKT_PROTECT: return "Market with Protection";
            case PEGMID: return "Pegged to Midpoint";
            case PEGMKT: return "Pegged to Market";
            case RELATIVE: return "Relative";
            case VOLATILITY: return "Volatility";
            case MIT: return "Market if Touched";
            case PEG_STK: return "Pegged to Stock";
            default:
                final StringBuilder name = new StringBuilder();
                for (String word : name().split("_")) {
                    name.append(name.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
                }
                return name.toString();
        }
    }

    /** Whether the order's price can be had for the quantity's estimate: any order type but none. */
    public static boolean showQtyEstimate(OrderTypeToken token) {
        return !isNull(token);
    }
}
