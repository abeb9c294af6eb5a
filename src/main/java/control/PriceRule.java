package control;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * How prices of a contract move: the minimum increment within each price band, a band starting at
 * its low edge and running up to the next one, and whether prices below zero are allowed.
 */
public class PriceRule {
    private final double[] m_lowEdges;
    private final double[] m_increments;
    private volatile boolean m_allowNegativePrice;

    /**
     * @param lowEdges the bands' low edges, ascending
     * @param increments the increment of each band, in the same order
     */
    public PriceRule(double[] lowEdges, double[] increments, boolean allowNegativePrice) {
        m_lowEdges = lowEdges.clone();
        m_increments = increments.clone();
        m_allowNegativePrice = allowNegativePrice;
    }

    public boolean allowNegativePrice() {
        return m_allowNegativePrice;
    }

    public void allowNegativePrice(boolean allowNegativePrice) {
        m_allowNegativePrice = allowNegativePrice;
    }

    /** The increment of the band the price falls in, by absolute value; 0 when there are no bands. */
    public double increment(double price) {
        double abs = Math.abs(price);
        double ret = 0;
        for (int i = 0; i < m_lowEdges.length && i < m_increments.length; i++) {
            if (i == 0 || abs >= m_lowEdges[i]) {
                ret = m_increments[i];
            }
        }
        return ret;
    }

    /**
     * The price rounded to the increment of its band, as text with the increment's decimals. With
     * no increment the price is given as it is.
     */
    public String getPrice(double price) {
        double increment = increment(price);
        if (increment <= 0) {
            return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
        }
        BigDecimal inc = BigDecimal.valueOf(increment);
        BigDecimal steps = BigDecimal.valueOf(price).divide(inc, 0, RoundingMode.HALF_UP);
        int scale = Math.max(0, inc.stripTrailingZeros().scale());
        return steps.multiply(inc).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public String toString() {
        return "PriceRule[lowEdges=" + Arrays.toString(m_lowEdges) + ", increments=" + Arrays.toString(m_increments)
                + ", allowNegative=" + m_allowNegativePrice + "]";
    }
}
