/*
 * Keeps its own read-only copy of the points given, so later changes to the caller's list do not
 * reach the chart.
 */
package cylerel.shared.chart.profit;

import chain.PerformanceChartPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The points of a performance chart, in time order.
 */
public class PerformanceChartData {
    private final List<PerformanceChartPoint> m_points;

    public PerformanceChartData(List<PerformanceChartPoint> points) {
        m_points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public List<PerformanceChartPoint> points() {
        return m_points;
    }

    public boolean isEmpty() {
        return m_points.isEmpty();
    }
}
