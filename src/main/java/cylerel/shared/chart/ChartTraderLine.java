package cylerel.shared.chart;

import control.Side;

/**
 * A horizontal line of the chart trader: a live order (with its side) or an alert, at a price.
 */
public class ChartTraderLine {
    private final String m_id;
    private final Side m_side;
    private final double m_price;
    private final String m_label;
    private String m_highlightedBtn;

    /**
     * @param price NaN while the price is not known; such a line is not painted
     */
    public ChartTraderLine(String id, Side side, double price, String label) {
        m_id = id;
        m_side = side;
        m_price = price;
        m_label = label;
    }

    /** The order id, or the alert id. */
    public String id() {
        return m_id;
    }

    /** The side of an order; NO_SIDE for an alert. */
    public Side side() {
        return m_side;
    }

    public double price() {
        return m_price;
    }

    public String label() {
        return m_label;
    }

    /**
     * The button of the line the user is pressing, or null.
     */
    public String highlightedBtn() {
        return m_highlightedBtn;
    }

    public void highlightedBtn(String button) {
        m_highlightedBtn = button;
    }

    @Override
    public String toString() {
        return "ChartTraderLine[" + m_id + ", " + m_side + ", " + m_price + "]";
    }
}
