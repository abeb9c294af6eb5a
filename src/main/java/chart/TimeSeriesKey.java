package chart;

import contract.ConidEx;

/**
 * Identifies one chart: the contract, the price source, and either a time period (line chart) or
 * a bar size (bar chart), with the chart type.
 */
public class TimeSeriesKey {
    private final ConidEx m_conidEx;
    private final String m_sourcePrice;
    private final String m_chartPeriod;
    private final String m_barSize;
    private final ChartType m_chartType;

    public TimeSeriesKey(ConidEx conidEx, String sourcePrice, String chartPeriod, String barSize, ChartType chartType) {
        m_conidEx = conidEx;
        m_sourcePrice = sourcePrice;
        m_chartPeriod = chartPeriod;
        m_barSize = barSize;
        m_chartType = chartType;
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public String sourcePrice() {
        return m_sourcePrice;
    }

    public String chartPeriod() {
        return m_chartPeriod;
    }

    /** Null when the chart is chosen by time period. */
    public String barSize() {
        return m_barSize;
    }

    public ChartType chartType() {
        return m_chartType;
    }

    @Override
    public String toString() {
        return "TimeSeriesKey[" + m_conidEx + ", " + m_sourcePrice + ", period=" + m_chartPeriod
                + ", barSize=" + m_barSize + ", " + m_chartType + "]";
    }
}
