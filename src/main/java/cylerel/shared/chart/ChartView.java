package cylerel.shared.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import chart.ChartType;

/**
 * Shows one ChartPaintData: the painted chart (its prepared bitmap, or painted now), or the
 * message it carries.
 */
public class ChartView extends View {

    /**
     * What the chart is shown for; decides the extras asked for with the data.
     */
    public enum Mode {
        /** The chart of a bracket (exit strategy) order. */
        exitStrategy(false),
        exitStrategyNoParabola(false),
        /** The chart on the screen after an order was placed. */
        postTradeExperience(false),
        /** The full trading chart: the data comes from its own page, the model still keeps lines. */
        tradingView(true);

        private final boolean m_extras;

        Mode(boolean extras) {
            m_extras = extras;
        }

        /**
         * Whether studies and annotations are asked for.
         */
        public boolean wantExtras() {
            return m_extras;
        }

        /**
         * Whether volume is asked for with this chart type: with the extras, for bar types.
         */
        public boolean wantVolume(ChartType chartType) {
            return m_extras && chartType != ChartType.LINE;
        }
    }

    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartPaintData m_paintData;
    private ChartLookAndFeel m_lookAndFeel = ChartLookAndFeel.DEFAULT;
    private boolean m_fullScreen;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows new content; call on the UI thread.
     */
    public void setPaintData(ChartPaintData paintData) {
        m_paintData = paintData;
        invalidate();
    }

    public ChartPaintData paintData() {
        return m_paintData;
    }

    public void setLookAndFeel(ChartLookAndFeel lookAndFeel) {
        m_lookAndFeel = lookAndFeel;
        invalidate();
    }

    /**
     * A full-screen chart shows the price labels.
     */
    public void setFullScreen(boolean fullScreen) {
        m_fullScreen = fullScreen;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(m_lookAndFeel.background());
        final ChartPaintData data = m_paintData;
        if (data == null) {
            return;
        }
        if (data instanceof ChartPaintData.Full) {
            final ChartPaintData.Full full = (ChartPaintData.Full) data;
            if (full.bitmap() != null && full.bitmap().getWidth() == getWidth() && full.bitmap().getHeight() == getHeight()) {
                canvas.drawBitmap(full.bitmap(), 0, 0, null);
            } else {
                full.painter().paint(canvas, getWidth(), getHeight(), m_lookAndFeel, m_textPaint.getTextSize(),
                        full.showAxes() || m_fullScreen);
            }
        } else if (data.errorText() != null) {
            m_textPaint.setColor(m_lookAndFeel.text());
            final String text = data.progress() ? data.errorText() + " …" : data.errorText();
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, m_textPaint);
        }
    }
}
