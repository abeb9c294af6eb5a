/*
 * Ties a ChartView to a paint thread such as ChartBitmapThread. That thread reads
 * chartBitmapWidthPx and chartBitmapHeightPx and checks isCallbackDestroyed, then calls
 * onBitmapReady from its own thread. onBitmapReady moves the result onto the UI thread and sets it
 * on the view. showProgress sends a message-only ChartPaintData along the same route. The
 * m_destroyed flag is the shared state: once destroy sets it, a late result is dropped, and
 * updateFromRecord stops asking the subscription to repaint.
 */
package cylerel.shared.chart;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import chart.TimeSeriesKey;

import contract.ConidEx;

import control.Record;

import cylerel.shared.activity.base.ChartSubscription;

/**
 * Puts a chart on a screen: owns the ChartView, tells the chart subscription the size to paint
 * for, and shows on the UI thread what the subscription sends.
 */
public class ChartAdapter implements IChartPaintCallback {
    private final Activity m_activity;
    private final ViewGroup m_holder;
    private final ChartSubscription m_chartSubscription;
    private final ChartView.Mode m_mode;
    private final ChartView m_chartView;
    /**
     * These are written by UI calls and read by the paint thread, so volatile makes each new value
     * visible there.
     */
    private volatile Record m_record;
    private volatile int m_width;
    private volatile int m_height;
    private volatile boolean m_destroyed;

    /**
     * @param fullScreen whether the chart fills the screen; a full-screen chart shows the price
     *                   labels
     */
    public ChartAdapter(Activity activity, ViewGroup holder, boolean fullScreen, ChartSubscription chartSubscription,
                        ChartView.Mode mode, Record record) {
        m_activity = activity;
        m_holder = holder;
        m_chartSubscription = chartSubscription;
        m_mode = mode;
        m_record = record;
        m_chartView = new ChartView(activity);
        m_chartView.setFullScreen(fullScreen);
        m_chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View chart() {
        return m_chartView;
    }

    public ChartView.Mode mode() {
        return m_mode;
    }

    public Record record() {
        return m_record;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        m_chartView.setOnClickListener(listener);
    }

    /**
     * The size the chart is painted for, normally that of the holder.
     */
    public void updateSize(int width, int height) {
        m_width = width;
        m_height = height;
        final ViewGroup.LayoutParams params = m_chartView.getLayoutParams();
        // Layout params are replaced only when the size changes, so an unchanged size requests no
        // new layout; the view is still invalidated every time.
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            m_chartView.setLayoutParams(params);
        }
        m_chartView.invalidate();
    }

    /**
     * The contract's data changed; the chart is painted again.
     */
    public void updateFromRecord(Record record) {
        m_record = record;
        // After destroy the record is still stored, but no repaint is requested.
        if (!m_destroyed) {
            m_chartSubscription.updateFromRecord();
        }
    }

    /**
     * Stops showing what still arrives.
     */
    public void destroy() {
        // The flag is set before the view is cleared, so a result that arrives afterwards finds it
        // and is not shown.
        m_destroyed = true;
        m_chartView.setOnClickListener(null);
        m_chartView.setPaintData(null);
    }

    @Override
    public int chartBitmapHeightPx() {
        // Until updateSize gives a positive size, the holder's current size is used; with m_height
        // 0 and a holder 400 px high this returns 400. A holder not yet laid out gives 0, and no
        // bitmap is made.
        return m_height > 0 ? m_height : m_holder.getHeight();
    }

    @Override
    public int chartBitmapWidthPx() {
        return m_width > 0 ? m_width : m_holder.getWidth();
    }

    @Override
    public boolean isCallbackDestroyed(ConidEx conidEx) {
        return m_destroyed;
    }

    @Override
    public ChartLookAndFeel lookAndFeel() {
        return ChartLookAndFeel.DEFAULT;
    }

    @Override
    public void onBitmapReady(TimeSeriesKey timeSeriesKey, ChartPaintData chartPaintData) {
        // The flag is checked again on the UI thread because destroy may run between posting and
        // running.
        m_activity.runOnUiThread(() -> {
            if (!m_destroyed) {
                m_chartView.setPaintData(chartPaintData);
            }
        });
    }

    @Override
    public void showProgress(String text, TimeSeriesKey timeSeriesKey) {
        // A progress message is delivered like a finished chart, as paint data with progress true.
        onBitmapReady(timeSeriesKey, new ChartPaintData(text, true));
    }

    @Override
    public void onChartLineReleased(ChartTraderLine chartTraderLine, MotionEvent ev) {
    }
}
