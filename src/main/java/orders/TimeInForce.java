package orders;

import java.util.ArrayList;
import java.util.List;

/**
 * A time in force that the order rules offer: its token, its place in the rules' list and the
 * order types it may be used with (empty: all of them).
 */
public class TimeInForce {
    private final TimeInForceToken m_token;
    private final int m_index;
    private final List<OrderTypeToken> m_supportedOrderTypes = new ArrayList<>();

    public TimeInForce(String key, int index) {
        m_token = TimeInForceToken.getByKey(key);
        m_index = index;
    }

    public TimeInForceToken token() {
        return m_token;
    }

    public int index() {
        return m_index;
    }

    /** The order types this time in force allows; empty when it allows every type. */
    public List<OrderTypeToken> supportedOrderTypes() {
        return m_supportedOrderTypes;
    }

    /** True for no value or the INVALID token. */
    public static boolean isInvalid(TimeInForce tif) {
        return tif == null || tif.m_token == TimeInForceToken.INVALID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeInForce && ((TimeInForce) o).m_token == m_token;
    }

    @Override
    public int hashCode() {
        return m_token.hashCode();
    }

    @Override
    public String toString() {
        return m_token.displayName();
    }
}
