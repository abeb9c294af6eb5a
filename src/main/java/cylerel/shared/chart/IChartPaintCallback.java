package cylerel.shared.chart;

import android.view.MotionEvent;

import chart.TimeSeriesKey;

import contract.ConidEx;

/**
 * Receives what a chart subscription produces for the screen: the data to paint, or a message.
 */
public interface IChartPaintCallback {

    int chartBitmapHeightPx();

    int chartBitmapWidthPx();

    /**
     * True when the screen no longer shows the chart of this contract.
     */
    boolean isCallbackDestroyed(ConidEx conidEx);

    ChartLookAndFeel lookAndFeel();

    /**
     * New content for the chart of this key; may be called on any thread.
     */
    void onBitmapReady(TimeSeriesKey timeSeriesKey, ChartPaintData chartPaintData);

    void showProgress(String text, TimeSeriesKey timeSeriesKey);

    /**
     * The user let go of a chart trader line.
     */
    void onChartLineReleased(ChartTraderLine chartTraderLine, MotionEvent ev);
}
