package contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contract id with its exchange, written "conid@exchange" ("265598@NASDAQ"); the exchange part
 * may be missing. A combo lists its legs separated by ';', each "legConidEx/ratio" with a signed
 * ratio ("265598@SMART/1;8314@SMART/-1").
 */
public class ConidEx {
    private static final String OVERNIGHT_EXCHANGE = "OVERNIGHT";

    private final String m_conidEx;
    private final List<ComboLeg> m_legs;

    public ConidEx(String conidEx) {
        m_conidEx = conidEx == null ? "" : conidEx;
        m_legs = parseLegs(m_conidEx);
    }

    public ConidEx(int conid, String exchange) {
        this(exchange == null || exchange.isEmpty() ? Integer.toString(conid) : conid + "@" + exchange);
    }

    /** The conid part of a conidEx string; 0 for a combo or text without a numeric conid. */
    public static int parseConid(String conidEx) {
        if (conidEx == null || conidEx.indexOf('/') >= 0) {
            return 0;
        }
        int at = conidEx.indexOf('@');
        String conid = (at >= 0 ? conidEx.substring(0, at) : conidEx).trim();
        try {
            return Integer.parseInt(conid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int conid() {
        return parseConid(m_conidEx);
    }

    /** The exchange part, or null when there is none or for a combo. */
    public String exchange() {
        if (isCombo()) {
            return null;
        }
        int at = m_conidEx.indexOf('@');
        return at >= 0 && at < m_conidEx.length() - 1 ? m_conidEx.substring(at + 1) : null;
    }

    public String conIdExchange() {
        return m_conidEx;
    }

    public boolean isCombo() {
        return !m_legs.isEmpty();
    }

    /** The legs of a combo; empty for a single contract. */
    public List<ComboLeg> legs() {
        return m_legs;
    }

    public boolean isOvernight() {
        return OVERNIGHT_EXCHANGE.equals(exchange());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConidEx && m_conidEx.equals(((ConidEx) o).m_conidEx);
    }

    @Override
    public int hashCode() {
        return m_conidEx.hashCode();
    }

    @Override
    public String toString() {
        return m_conidEx;
    }

    private static List<ComboLeg> parseLegs(String conidEx) {
        if (conidEx.indexOf('/') < 0) {
            return Collections.emptyList();
        }
        List<ComboLeg> legs = new ArrayList<>();
        for (String leg : conidEx.split(";")) {
            int slash = leg.lastIndexOf('/');
            if (slash <= 0) {
                continue;
            }
            int ratio;
            try {
                ratio = Integer.parseInt(leg.substring(slash + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            legs.add(new ComboLeg(new ConidEx(leg.substring(0, slash)), ratio));
        }
        return Collections.unmodifiableList(legs);
    }

    /** One leg of a combo: the leg contract and its signed ratio (negative means sell). */
    public static class ComboLeg {
        private final ConidEx m_legConidEx;
        private final int m_ratio;

        public ComboLeg(ConidEx legConidEx, int ratio) {
            m_legConidEx = legConidEx;
            m_ratio = ratio;
        }

        public ConidEx legConidEx() {
            return m_legConidEx;
        }

        public int ratio() {
            return m_ratio;
        }

        @Override
        public String toString() {
            return m_legConidEx + "/" + m_ratio;
        }
    }

    /** True for no conidEx or one without text. */
    public static boolean isNull(ConidEx conidEx) {
        return conidEx == null || conidEx.m_conidEx.isEmpty();
    }
}
