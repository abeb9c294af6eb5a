package booktrader;

import utils.ArString;

/**
 * One price level of the book trader's depth: the price, the bid and ask sizes there, and the
 * user's working orders at that price on each side (ids, and the parent order of each side if one
 * of them has attached orders).
 */
public class DataRow {
    private final String m_price;
    private final String m_bidSize;
    private final String m_askSize;
    private final ArString m_bidOrders;
    private final ArString m_askOrders;
    private final long m_bidParent;
    private final long m_askParent;

    public DataRow(String price, String bidSize, String askSize, ArString bidOrders, ArString askOrders,
                   long bidParent, long askParent) {
        m_price = price;
        m_bidSize = bidSize;
        m_askSize = askSize;
        m_bidOrders = bidOrders;
        m_askOrders = askOrders;
        m_bidParent = bidParent;
        m_askParent = askParent;
    }

    public String price() {
        return m_price;
    }

    /** The size on the side ('B' bid, else ask); empty when none. */
    public String size(char side) {
        return side == 'B' ? m_bidSize : m_askSize;
    }

    /** The ids of the user's working orders at this price on the side. */
    public ArString orders(char side) {
        return side == 'B' ? m_bidOrders : m_askOrders;
    }

    /** The side's parent order id at this price, or -1. */
    public long parentOrderId(char side) {
        return side == 'B' ? m_bidParent : m_askParent;
    }
}
