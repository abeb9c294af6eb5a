package chart;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.ArString;

/**
 * Chart capabilities the server gives at login, per security type: whether a line chart is
 * allowed, the periods a line chart can show, the bar sizes, the periods a bar chart can show, the
 * default price source and the volume indicators. Annotations, outside-regular-hours data and the
 * price sources that support studies are the same for all types. An unlisted security type gets
 * the capabilities listed for every type (fromLogin), else no periods, sizes or indicators, and
 * allows a line chart.
 */
public class CapabilityRecords {
    private final Map<String, SecTypeCapability> m_bySecType;
    private final ArString m_annotations;
    private final boolean m_supportsORTH;
    private final Set<String> m_studySourcePrices;

    /** The chart capabilities of one security type. */
    public static class SecTypeCapability {
        private final boolean m_lineAllowed;
        private final ArString m_chartPeriods;
        private final ArString m_barSizes;
        private final ArString m_barChartTimePeriods;
        private final String m_defaultSourcePrice;
        private final ArString m_indicators;

        public SecTypeCapability(boolean lineAllowed, Collection<String> chartPeriods, Collection<String> barSizes,
                                 Collection<String> barChartTimePeriods, String defaultSourcePrice,
                                 Collection<String> indicators) {
            m_lineAllowed = lineAllowed;
            m_chartPeriods = new ArString(chartPeriods);
            m_barSizes = new ArString(barSizes);
            m_barChartTimePeriods = new ArString(barChartTimePeriods);
            m_defaultSourcePrice = defaultSourcePrice;
            m_indicators = new ArString(indicators);
        }
    }

    /**
     * @param bySecType capabilities by sec type key
     * @param studySourcePrices the price sources studies can be drawn on
     */
    public CapabilityRecords(Map<String, SecTypeCapability> bySecType, Collection<String> annotations,
                             boolean supportsORTH, Collection<String> studySourcePrices) {
        m_bySecType = new HashMap<>(bySecType);
        m_annotations = new ArString(annotations);
        m_supportsORTH = supportsORTH;
        m_studySourcePrices = new HashSet<>(studySourcePrices);
    }

    public boolean lineAllowed(String secType) {
        SecTypeCapability capability = capability(secType);
        return capability == null || capability.m_lineAllowed;
    }

    public ArString getChartPeriods(String secType) {
        SecTypeCapability capability = capability(secType);
        return capability == null ? new ArString() : new ArString(capability.m_chartPeriods);
    }

    public ArString getBarSizes(String secType) {
        SecTypeCapability capability = capability(secType);
        return capability == null ? new ArString() : new ArString(capability.m_barSizes);
    }

    public ArString getSupportedTimePeriodsForBarChart(String secType) {
        SecTypeCapability capability = capability(secType);
        return capability == null ? new ArString() : new ArString(capability.m_barChartTimePeriods);
    }

    /** Whether a bar chart can show the period. */
    public boolean isBarSizeSupported(String secType, String timePeriod) {
        return timePeriod != null && getSupportedTimePeriodsForBarChart(secType).contains(timePeriod);
    }

    /** The price source charts of the type use, or null when the server named none. */
    public String getDefaultSourcePrice(String secType) {
        SecTypeCapability capability = capability(secType);
        return capability == null ? null : capability.m_defaultSourcePrice;
    }

    public ArString getIndicators(String secType) {
        SecTypeCapability capability = capability(secType);
        return capability == null ? new ArString() : new ArString(capability.m_indicators);
    }

    public ArString getAnnotations() {
        return new ArString(m_annotations);
    }

    /** Whether charts can include data from outside regular trading hours. */
    public boolean supportsORTH() {
        return m_supportsORTH;
    }

    public boolean supportsStudies(String sourcePrice) {
        return sourcePrice != null && m_studySourcePrices.contains(sourcePrice);
    }

    private SecTypeCapability capability(String secType) {
        SecTypeCapability capability = secType == null ? null : m_bySecType.get(secType);
        return capability != null ? capability : m_bySecType.get(ANY_SEC_TYPE);
    }

    /** The key of the capabilities that apply to every security type. */
    private static final String ANY_SEC_TYPE = "*";

    /**
     * The capabilities the login reply gives (AVAILABLE_CHART_PERIODS, e.g. "1d;1w;1m"): those chart
     * periods for every security type, line and bar charts alike.
     */
    public static CapabilityRecords fromLogin(String chartPeriods) {
        List<String> periods = chartPeriods == null ? Collections.<String>emptyList() : Arrays.asList(chartPeriods.split(";"));
        SecTypeCapability any = new SecTypeCapability(true, periods, Collections.<String>emptyList(), periods, null,
                Collections.<String>emptyList());
        return new CapabilityRecords(Collections.singletonMap(ANY_SEC_TYPE, any), Collections.<String>emptyList(), false,
                Collections.<String>emptyList());
    }
}
