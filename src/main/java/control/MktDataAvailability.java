package control;

/**
 * The market data a user has for a contract, as the server gives it in the record's
 * MARKET_DATA_AVAILABILITY: a string of codes, R real-time, D delayed, S snapshot only, I
 * incomplete (the user must accept the vendor's rules). A snapshot request names the kind it
 * asks for with the code.
 */
public enum MktDataAvailability {
    REALTIME('R'),
    DELAYED('D'),
    SNAPSHOT('S'),
    INCOMPLETE_WITH_VDR('I');

    private final char m_code;

    MktDataAvailability(char code) {
        m_code = code;
    }

    public char code() {
        return m_code;
    }

    /** Whether the availability holds this kind. */
    public boolean valueContains(String availability) {
        return availability != null && availability.indexOf(m_code) >= 0;
    }

    /** Whether the user has market data of the contract only as snapshots. */
    public static boolean isSnapshot(String availability) {
        return SNAPSHOT.valueContains(availability);
    }

    public static boolean isIncompleteWithVdr(String availability) {
        return INCOMPLETE_WITH_VDR.valueContains(availability);
    }

    /** The kind of snapshot to ask for: delayed when the user has delayed data, else a real one. */
    public static MktDataAvailability getSnapshotFlag(String availability) {
        return DELAYED.valueContains(availability) ? DELAYED : SNAPSHOT;
    }
}
