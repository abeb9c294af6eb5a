package chart;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chart capabilities the server gives per security type: the periods a line chart can show, the
 * bar sizes, and the periods a bar chart can show. An unlisted security type has none.
 */
public class CapabilityRecords {
    private final Map<String, List<String>> m_chartPeriods;
    private final Map<String, List<String>> m_barSizes;
    private final Map<String, List<String>> m_barChartTimePeriods;

    /** Each map goes from a sec type key to its list. */
    public CapabilityRecords(Map<String, List<String>> chartPeriods, Map<String, List<String>> barSizes,
                             Map<String, List<String>> barChartTimePeriods) {
        m_chartPeriods = new HashMap<>(chartPeriods);
        m_barSizes = new HashMap<>(barSizes);
        m_barChartTimePeriods = new HashMap<>(barChartTimePeriods);
    }

    public List<String> getChartPeriods(String secType) {
        return listFor(m_chartPeriods, secType);
    }

    public List<String> getBarSizes(String secType) {
        return listFor(m_barSizes, secType);
    }

    public List<String> getSupportedTimePeriodsForBarChart(String secType) {
        return listFor(m_barChartTimePeriods, secType);
    }

    private static List<String> listFor(Map<String, List<String>> map, String secType) {
        List<String> list = secType == null ? null : map.get(secType);
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }
}
