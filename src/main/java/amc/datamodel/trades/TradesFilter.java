package amc.datamodel.trades;

/**
 * Which trades a trades request asks for: the days (TODAY or LAST_7_DAYS), and optionally one
 * symbol, contract (conid@exchange) or order.
 */
public class TradesFilter {
    public static final int TODAY = 1;
    public static final int LAST_7_DAYS = 2;
    /** No order: the trades of every order. */
    public static final long NO_ORDER = Long.MAX_VALUE;

    private final int m_tradesDayFlags;
    private final String m_symbol;
    private final String m_conIdEx;
    private final long m_orderId;

    public TradesFilter(int tradesDayFlags, String symbol, String conIdEx, long orderId) {
        m_tradesDayFlags = tradesDayFlags;
        m_symbol = symbol;
        m_conIdEx = conIdEx;
        m_orderId = orderId;
    }

    /** Today's trades of every contract and order. */
    public static TradesFilter getTodayTrades() {
        return new TradesFilter(TODAY, null, null, NO_ORDER);
    }

    public int tradesDayFlags() {
        return m_tradesDayFlags;
    }

    public String symbol() {
        return m_symbol;
    }

    public String conIdEx() {
        return m_conIdEx;
    }

    public long orderId() {
        return m_orderId;
    }
}
