package chain;

/** One point of a performance chart: the profit or loss at an underlying price. */
public class PerformanceChartPoint {
    private final double m_price;
    private final double m_value;

    public PerformanceChartPoint(double price, double value) {
        m_price = price;
        m_value = value;
    }

    /** The underlying price. */
    public double price() {
        return m_price;
    }

    /** The profit (or, negative, the loss) at that price. */
    public double value() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_price + ":" + m_value;
    }
}
