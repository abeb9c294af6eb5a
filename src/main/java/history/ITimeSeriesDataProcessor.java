package history;

import chart.TimeSeriesKey;

/** Receives the chart data of a time-series subscription, or why it failed. */
public interface ITimeSeriesDataProcessor {
    void onTimeSeriesDataReceived(TimeSeriesKey key, TimeSeriesData data);

    /**
     * @param activeTimeSeriesKey the key of the subscription
     * @param timeSeriesKey null when the subscription's own request failed; otherwise the key of
     *                      the part that failed, while the data already received stays valid
     */
    void fail(TimeSeriesKey activeTimeSeriesKey, TimeSeriesKey timeSeriesKey, String error);
}
