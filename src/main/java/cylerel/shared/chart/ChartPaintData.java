package cylerel.shared.chart;

import android.graphics.Bitmap;

/**
 * What a chart shows: a message (an error, "loading", "no chart"), optionally with progress; or,
 * as Full, the painter of the data.
 */
public class ChartPaintData {
    private final String m_errorText;
    private final boolean m_progress;
    private boolean m_chartSnapshot;

    public ChartPaintData(String message) {
        this(message, false);
    }

    public ChartPaintData(String message, boolean progress) {
        m_errorText = message;
        m_progress = progress;
    }

    /**
     * The message shown instead of a chart, or null.
     */
    public String errorText() {
        return m_errorText;
    }

    public boolean progress() {
        return m_progress;
    }

    /**
     * True when the data is a snapshot, not updated live.
     */
    public boolean isChartSnapshot() {
        return m_chartSnapshot;
    }

    public void isChartSnapshot(boolean chartSnapshot) {
        m_chartSnapshot = chartSnapshot;
    }

    /**
     * A chart to paint, possibly already painted into a bitmap.
     */
    public static class Full extends ChartPaintData {
        private final ChartPainter m_painter;
        private final boolean m_indicators;
        private final boolean m_fullScreen;
        private final boolean m_showAxes;
        private final ChartView.Mode m_mode;
        private volatile Bitmap m_bitmap;

        public Full(ChartPainter painter, boolean indicators, boolean fullScreen, boolean showAxes, ChartView.Mode mode) {
            super(null);
            m_painter = painter;
            m_indicators = indicators;
            m_fullScreen = fullScreen;
            m_showAxes = showAxes;
            m_mode = mode;
        }

        public ChartPainter painter() {
            return m_painter;
        }

        public boolean indicators() {
            return m_indicators;
        }

        public boolean fullScreen() {
            return m_fullScreen;
        }

        /** Whether the price labels are painted. */
        public boolean showAxes() {
            return m_showAxes;
        }

        public ChartView.Mode mode() {
            return m_mode;
        }

        /**
         * The chart painted ahead by ChartBitmapThread, or null.
         */
        public Bitmap bitmap() {
            return m_bitmap;
        }

        public void bitmap(Bitmap bitmap) {
            m_bitmap = bitmap;
        }
    }
}
