/*
 * Runs one paint job per thread. run returns at once if the job was stopped or the callback is
 * destroyed. Only Full data is painted; the bitmap is stored in that same Full object, and the
 * object is passed on to onBitmapReady. Message-only data is passed on unchanged.
 */
package cylerel.shared.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import contract.ConidEx;

import history.TimeSeriesData;

/**
 * Paints a chart into a bitmap of the callback's size away from the UI thread, then hands the
 * paint data with the bitmap to the callback. stopPaint drops the result.
 */
public class ChartBitmapThread extends Thread {
    private final IChartPaintCallback m_callback;
    private final TimeSeriesData m_data;
    private final ConidEx m_conidEx;
    private final ChartPaintData m_paintData;
    private final int m_chartFont;
    /**
     * volatile because stopPaint is called from another thread while run is painting.
     */
    private volatile boolean m_stopped;

    public ChartBitmapThread(IChartPaintCallback callback, TimeSeriesData data, ConidEx conidEx, ChartPaintData paintData, int chartFont) {
        super("ChartBitmapThread");
        m_callback = callback;
        m_data = data;
        m_conidEx = conidEx;
        m_paintData = paintData;
        m_chartFont = chartFont;
    }

    public void stopPaint() {
        m_stopped = true;
    }

    @Override
    public void run() {
        if (m_stopped || m_callback.isCallbackDestroyed(m_conidEx)) {
            return;
        }
        if (m_paintData instanceof ChartPaintData.Full) {
            final ChartPaintData.Full full = (ChartPaintData.Full) m_paintData;
            final int width = m_callback.chartBitmapWidthPx();
            final int height = m_callback.chartBitmapHeightPx();
            // A zero size, for example from a holder not yet laid out, skips painting; the Full
            // data is still delivered, just without a new bitmap.
            if (width > 0 && height > 0) {
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                final ChartLookAndFeel lookAndFeel = m_callback.lookAndFeel();
                // The background is filled first because the painter draws over it.
                canvas.drawColor(lookAndFeel.background());
                full.painter().paint(canvas, width, height, lookAndFeel, m_chartFont, full.showAxes());
                full.bitmap(bitmap);
            }
        }
        // Checked again because painting takes time and stopPaint may be called meanwhile; a
        // stopped job's bitmap is dropped.
        if (!m_stopped) {
            m_callback.onBitmapReady(m_data.key(), m_paintData);
        }
    }
}
