package cylerel.shared.ui.component;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of a number wheel: a step (the editor's increment, raised to a whole multiple of the
 * required multiplier when there is one), the digits each value keeps, and the values a step
 * apart around a given one.
 */
public class WheelAdapterLogicHolder {
    private double m_increment = 1;
    private int m_fractionDigits;
    private Integer m_multiplier;

    public void increment(double increment) {
        m_increment = increment;
    }

    public void fractionDigits(int fractionDigits) {
        m_fractionDigits = fractionDigits;
    }

    public Integer multiplier() {
        return m_multiplier;
    }

    /** The multiple every value of the wheel must be; null or 0 for none. */
    public void multiplier(Integer multiplier) {
        m_multiplier = multiplier;
    }

    /** The distance between two values of the wheel. */
    public double step() {
        final double increment = m_increment > 0 ? m_increment : 1;
        if (m_multiplier == null || m_multiplier <= 0) {
            return increment;
        }
        return Math.max(1, Math.ceil(increment / m_multiplier)) * m_multiplier;
    }

    /**
     * The value, and up to count values a step apart on each side of it, in rising order; values
     * below zero (unless allowNegative) or at zero (unless allowZero) are left out. With a multiplier the value is first
     * taken to the nearest multiple. With no value the wheel starts at one step.
     */
    public List<Double> valuesAround(Double value, int count, boolean allowZero, boolean allowNegative) {
        final double step = step();
        double center = value != null ? value : step;
        if (m_multiplier != null && m_multiplier > 0) {
            center = Math.round(center / m_multiplier) * (double) m_multiplier;
        }
        final List<Double> values = new ArrayList<>();
        for (int i = -count; i <= count; i++) {
            final double v = round(center + i * step);
            if (v > 0 || (allowZero && v == 0) || (allowNegative && v < 0)) {
                values.add(v);
            }
        }
        return values;
    }

    /** The value kept to the wheel's digits. */
    public double round(double value) {
        return BigDecimal.valueOf(value).setScale(m_fractionDigits, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean hasFractionalPart(Double value) {
        return value != null && !Double.isInfinite(value) && value != Math.floor(value);
    }
}
