package orders;

/**
 * The times in force, by the code the server uses for each.
 */
public enum TimeInForceToken {
    INVALID("", "Invalid"),
    DAY("DAY", "Day"),
    GTC("GTC", "Good-Til-Canceled"),
    IOC("IOC", "Immediate-or-Cancel"),
    OPG("OPG", "Opening"),
    GTD("GTD", "Good-Til-Date"),
    FOK("FOK", "Fill-or-Kill"),
    OVERNIGHT("OND", "Overnight");

    /** The times in force offered when the rules name none. */
    public static final TimeInForceToken[] DEFAULT_TIFS = {DAY, GTC, IOC};

    private final String m_key;
    private final String m_displayName;

    TimeInForceToken(String key, String displayName) {
        m_key = key;
        m_displayName = displayName;
    }

    public String key() {
        return m_key;
    }

    public String displayName() {
        return m_displayName;
    }

    /** The token with this code; INVALID for null or an unknown code. */
    public static TimeInForceToken getByKey(String key) {
        for (TimeInForceToken token : values()) {
            if (token != INVALID && token.m_key.equals(key)) {
                return token;
            }
        }
        return INVALID;
    }
}
