package chain;

import java.util.List;

/** Receives a performance chart, or why it could not be had. */
public interface IPerformanceChartProcessor {
    /**
     * @param series the PerformanceChartPoint list, by ascending price
     * @param label the chart's caption from the server, or null
     */
    void onPerformanceChart(List series, String label);

    void fail(String message);
}
