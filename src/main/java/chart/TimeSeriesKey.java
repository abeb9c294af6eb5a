package chart;

import contract.ConidEx;

import history.TimeSeriesPan;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Identifies one chart request: the contract, the price source, either a time period (the chart
 * covers that span) or a bar size (bars of that length), the chart type, the extras drawn on it
 * (volume indicators, annotations, studies), outside-regular-hours data, the price precision, and
 * whether the request pans back from the data already shown.
 */
public class TimeSeriesKey {
    private final ConidEx m_conidEx;
    private final String m_sourcePrice;
    private final String m_timePeriod;
    private final String m_barSize;
    private final ChartType m_chartType;
    private final String[] m_indicators;
    private final String[] m_annotations;
    private final List m_studies;
    private final boolean m_orth;
    private final int m_fxPrecision;
    private final TimeSeriesPan m_pan;

    /**
     * @param timePeriod the span to chart, or null when a bar size is given
     * @param barSize the bar length, or null when a time period is given
     * @param indicators volume indicators, or null for none
     * @param annotations annotations, or null for none
     * @param studies the configured studies, or null for none
     * @param orth include data outside regular trading hours
     * @param fxPrecision extra decimals of currency pair prices (0 for other contracts)
     */
    public TimeSeriesKey(ConidEx conidEx, String sourcePrice, String timePeriod, String barSize, ChartType chartType,
                         String[] indicators, String[] annotations, List studies, boolean orth, int fxPrecision,
                         TimeSeriesPan pan) {
        m_conidEx = conidEx;
        m_sourcePrice = sourcePrice;
        m_timePeriod = timePeriod;
        m_barSize = barSize;
        m_chartType = chartType;
        m_indicators = indicators;
        m_annotations = annotations;
        m_studies = studies;
        m_orth = orth;
        m_fxPrecision = fxPrecision;
        m_pan = pan;
    }

    /** The same chart with another type, period, price source and indicators, not panned. */
    public TimeSeriesKey createCopy(ChartType chartType, String timePeriod, String sourcePrice, String[] indicators) {
        return new TimeSeriesKey(m_conidEx, sourcePrice, timePeriod, m_barSize, chartType, indicators, m_annotations,
                m_studies, m_orth, m_fxPrecision, TimeSeriesPan.NONE);
    }

    /** The same chart over another period or bar size, with the given pan. */
    public TimeSeriesKey createCopy(String timePeriod, String barSize, TimeSeriesPan pan) {
        return new TimeSeriesKey(m_conidEx, m_sourcePrice, timePeriod, barSize, m_chartType, m_indicators, m_annotations,
                m_studies, m_orth, m_fxPrecision, pan);
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public String sourcePrice() {
        return m_sourcePrice;
    }

    /** Null when the chart is chosen by bar size. */
    public String timePeriod() {
        return m_timePeriod;
    }

    /** Null when the chart is chosen by time period. */
    public String barSize() {
        return m_barSize;
    }

    public ChartType chartType() {
        return m_chartType;
    }

    public String[] indicators() {
        return m_indicators;
    }

    public String[] annotations() {
        return m_annotations;
    }

    public List studies() {
        return m_studies;
    }

    public boolean orth() {
        return m_orth;
    }

    public int fxPrecision() {
        return m_fxPrecision;
    }

    public TimeSeriesPan pan() {
        return m_pan;
    }

    /** The period or bar size the chart is chosen by, as shown to the user. */
    public String getLabelForChart() {
        return m_timePeriod != null ? m_timePeriod : m_barSize;
    }

    /** Short text naming the chart, for logs. */
    public String key() {
        return (m_conidEx == null ? null : m_conidEx.conIdExchange()) + "/" + m_sourcePrice + "/"
                + (m_timePeriod != null ? m_timePeriod : "bar:" + m_barSize) + "/"
                + (m_chartType == null ? null : m_chartType.key()) + (m_orth ? "/orth" : "")
                + (m_pan != null && m_pan.isPan() ? "/" + m_pan : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TimeSeriesKey that = (TimeSeriesKey) o;
        return m_orth == that.m_orth
                && m_fxPrecision == that.m_fxPrecision
                && Objects.equals(m_conidEx, that.m_conidEx)
                && Objects.equals(m_sourcePrice, that.m_sourcePrice)
                && Objects.equals(m_timePeriod, that.m_timePeriod)
                && Objects.equals(m_barSize, that.m_barSize)
                && m_chartType == that.m_chartType
                && Arrays.equals(m_indicators, that.m_indicators)
                && Arrays.equals(m_annotations, that.m_annotations)
                && Objects.equals(m_studies, that.m_studies)
                && m_pan == that.m_pan;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(m_conidEx, m_sourcePrice, m_timePeriod, m_barSize, m_chartType, m_studies, m_orth,
                m_fxPrecision, m_pan);
        result = 31 * result + Arrays.hashCode(m_indicators);
        result = 31 * result + Arrays.hashCode(m_annotations);
        return result;
    }

    @Override
    public String toString() {
        return "TimeSeriesKey[" + key() + "]";
    }
}
