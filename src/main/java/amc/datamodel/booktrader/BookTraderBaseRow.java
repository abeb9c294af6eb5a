package amc.datamodel.booktrader;

import amc.table.BaseTableRow;

import booktrader.DataRow;

/**
 * A row of the book trader's ladder: one price level of the depth, with what the bid and ask
 * cells show (SizeInfo).
 */
public class BookTraderBaseRow extends BaseTableRow {
    private final DataRow m_dataRow;
    private final SizeInfo m_bid;
    private final SizeInfo m_ask;
    private boolean m_focused;

    public BookTraderBaseRow(DataRow dataRow, SizeInfo bid, SizeInfo ask) {
        m_dataRow = dataRow;
        m_bid = bid;
        m_ask = ask;
    }

    public DataRow dataRow() {
        return m_dataRow;
    }

    public SizeInfo bid() {
        return m_bid;
    }

    public SizeInfo ask() {
        return m_ask;
    }

    /** Whether one of the row's cells has the focus (the ladder then keeps it in view). */
    public boolean focused() {
        return m_focused;
    }

    public void focused(boolean focused) {
        m_focused = focused;
    }

    /**
     * What a bid or ask cell shows: the size, the type of the user's orders there (or null), and
     * the background colours (-1 when unset; the order colour, then the default).
     */
    public static class SizeInfo {
        private final String m_value;
        private final String m_orderTypeString;
        private final int m_color1;
        private final int m_color2;
        private final int m_defaultBg;

        public SizeInfo(String value, String orderTypeString, int color1, int color2, int defaultBg) {
            m_value = value;
            m_orderTypeString = orderTypeString;
            m_color1 = color1;
            m_color2 = color2;
            m_defaultBg = defaultBg;
        }

        public String getValue() {
            return m_value;
        }

        public String getOrderTypeString() {
            return m_orderTypeString;
        }

        public int color1() {
            return m_color1;
        }

        public int color2() {
            return m_color2;
        }

        public int defaultBg() {
            return m_defaultBg;
        }
    }
}
