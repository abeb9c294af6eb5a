/*
 * Copies the open, high, low and close of every bar of a TimeSeriesData into four arrays when it
 * is built, and takes the model's trader lines once at that point, so painting works on fixed
 * values. paint finds a price range from the closes (line) or the lows and highs (bars), and
 * widens it by each priced trader line unless compact. It then maps prices to y through y() and
 * bars to evenly spaced x across the area left of the label column. On that scale it draws the two
 * grid lines, the series, the trader lines and the min and max labels. getMaxBarsCount stands
 * apart and needs no painter.
 */
package cylerel.shared.chart;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;

import chart.ChartType;
import chart.TimeSeriesKey;

import control.Record;
import control.Side;

import history.TimeSeriesData;

import java.util.List;

/**
 * Paints a time series on a Canvas: a line through the closes, OHLC bars or candles, with the
 * chart trader's lines and, when asked, the price labels. The values are copied from the data
 * when the painter is made, so it can paint on any thread later.
 */
public class ChartPainter {
    private final double[] m_open;
    private final double[] m_high;
    private final double[] m_low;
    private final double[] m_close;
    private final boolean m_indicators;
    private final ChartType m_chartType;
    private final boolean m_compact;
    private final List<ChartTraderLine> m_lines;
    private final Record m_record;

    /**
     * @param compact without the trader lines and labels, for small previews
     */
    public ChartPainter(TimeSeriesData data, boolean indicators, ChartType chartType, boolean compact, ChartTraderModel model, Record record) {
        // All four arrays get this length and are indexed like the data; size() reads the close
        // array's length.
        final int size = data.size();
        m_open = new double[size];
        m_high = new double[size];
        m_low = new double[size];
        m_close = new double[size];
        for (int i = 0; i < size; i++) {
            m_open[i] = data.open(i);
            m_high[i] = data.high(i);
            m_low[i] = data.low(i);
            m_close[i] = data.close(i);
        }
        m_indicators = indicators;
        m_chartType = chartType;
        m_compact = compact;
        // A null model gives an empty list, so both trader line loops in paint run zero times.
        m_lines = model != null ? model.lines() : List.of();
        m_record = record;
    }

    /**
     * How many bars fit across the screen of the activity at this font size.
     */
    public static int getMaxBarsCount(Activity activity, int chartFont, TimeSeriesKey key) {
        // Without an activity the system's display metrics are used.
        final DisplayMetrics metrics = activity != null ? activity.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        // The longer side is used, so the count is the same in either orientation; e.g. 2400 px
        // with a line (2 px per bar) gives 1200, and with font 30 (15 px per bar) gives 160.
        final int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        final boolean line = key == null || key.chartType() == ChartType.LINE;
        final int barWidth = line ? 2 : Math.max(3, chartFont / 2);
        // At least one bar, even for a zero width.
        return Math.max(1, width / barWidth);
    }

    public int size() {
        return m_close.length;
    }

    public boolean indicators() {
        return m_indicators;
    }

    public Record record() {
        return m_record;
    }

    /**
     * @param textSize size of the price labels in pixels
     */
    public void paint(Canvas canvas, int width, int height, ChartLookAndFeel lookAndFeel, float textSize, boolean showAxes) {
        final int size = size();
        // Nothing is drawn for no bars or a canvas not yet sized.
        if (size == 0 || width <= 0 || height <= 0) {
            return;
        }
        final boolean line = m_chartType == ChartType.LINE;
        double min = Double.MAX_VALUE;
        // -MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive double, so
        // negative prices still set the max.
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            min = Math.min(min, line ? m_close[i] : m_low[i]);
            max = Math.max(max, line ? m_close[i] : m_high[i]);
        }
        if (!m_compact) {
            for (ChartTraderLine traderLine : m_lines) {
                // NaN is skipped because Math.min and Math.max with NaN return NaN and would spoil
                // the whole range.
                if (!Double.isNaN(traderLine.price())) {
                    min = Math.min(min, traderLine.price());
                    max = Math.max(max, traderLine.price());
                }
            }
        }
        // A flat series would make range 0 and y() divide by zero; e.g. all closes 50 gives min
        // 50, max 51, and the line at the bottom.
        if (max <= min) {
            max = min + 1;
        }

        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(lookAndFeel.text());
        final boolean labels = showAxes && !m_compact;
        // The right column is as wide as the max label plus half the text size, and is reserved
        // only when labels are drawn.
        final float labelWidth = labels ? textPaint.measureText(format(max)) + textSize / 2 : 0;
        final float margin = textSize / 2;
        final float left = margin;
        final float right = width - margin - labelWidth;
        final float top = margin;
        final float bottom = height - margin;
        final double range = max - min;
        // E.g. width 1000, text size 20, no labels: left 10, right 990, and 50 bars give a step of
        // 980 / 49 = 20 px; one bar gives step 0.
        final float step = size > 1 ? (right - left) / (size - 1) : 0;

        final Paint gridPaint = new Paint();
        gridPaint.setColor(lookAndFeel.grid());
        canvas.drawLine(left, top, right, top, gridPaint);
        canvas.drawLine(left, bottom, right, bottom, gridPaint);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (line) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2, textSize / 8));
            paint.setColor(lookAndFeel.line());
            final Path path = new Path();
            for (int i = 0; i < size; i++) {
                final float x = left + i * step;
                final float y = y(m_close[i], min, range, top, bottom);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        } else {
            // Each bar takes 60% of the step (12 px for a step of 20), a lone bar a third of the
            // width, never under 1 px.
            final float barWidth = Math.max(1, size > 1 ? step * 0.6f : (right - left) / 3);
            // Every type but BAR and LINE is drawn with candle bodies.
            final boolean candles = m_chartType != ChartType.BAR;
            paint.setStrokeWidth(1);
            for (int i = 0; i < size; i++) {
                final float x = size > 1 ? left + i * step : (left + right) / 2;
                // A bar with close equal to open counts as up.
                paint.setColor(m_close[i] >= m_open[i] ? lookAndFeel.up() : lookAndFeel.down());
                final float open = y(m_open[i], min, range, top, bottom);
                final float close = y(m_close[i], min, range, top, bottom);
                canvas.drawLine(x, y(m_high[i], min, range, top, bottom), x, y(m_low[i], min, range, top, bottom), paint);
                if (candles) {
                    // The +1 keeps a body 1 px tall when open and close land on the same y.
                    canvas.drawRect(x - barWidth / 2, Math.min(open, close), x + barWidth / 2, Math.max(open, close) + 1, paint);
                } else {
                    // OHLC ticks: open to the left of the wick, close to the right.
                    canvas.drawLine(x - barWidth / 2, open, x, open, paint);
                    canvas.drawLine(x, close, x + barWidth / 2, close, paint);
                }
            }
        }

        if (!m_compact) {
            final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStrokeWidth(Math.max(2, textSize / 10));
            for (ChartTraderLine traderLine : m_lines) {
                if (Double.isNaN(traderLine.price())) {
                    continue;
                }
                // Lines with no side use the text colour, sell orders the down colour, all others
                // the up colour.
                linePaint.setColor(traderLine.side() == null || traderLine.side() == Side.NO_SIDE ? lookAndFeel.text()
                        : isSell(traderLine.side()) ? lookAndFeel.down() : lookAndFeel.up());
                final float y = y(traderLine.price(), min, range, top, bottom);
                canvas.drawLine(left, y, right, y, linePaint);
                if (traderLine.label() != null) {
                    // The label sits a quarter text size above its line.
                    canvas.drawText(traderLine.label(), left, y - textSize / 4, textPaint);
                }
            }
        }

        if (labels) {
            // The max label's baseline is one text size below the top so its glyphs stay inside;
            // the min label's baseline is the bottom.
            canvas.drawText(format(max), right + textSize / 4, top + textSize, textPaint);
            canvas.drawText(format(min), right + textSize / 4, bottom, textPaint);
        }
    }

    private static boolean isSell(Side side) {
        // A side is a sell only when its code equals the character 'S'.
        return Character.valueOf('S').equals(side.code());
    }

    private static float y(double value, double min, double range, float top, float bottom) {
        // min maps to bottom and min + range to top; e.g. min 100, range 10, top 10, bottom 210: a
        // price of 105 gives 210 - 0.5 * 200 = 110.
        return (float) (bottom - (value - min) / range * (bottom - top));
    }

    private static String format(double value) {
        // Two decimals from 100 up in size, four below; e.g. 1234.5 gives "1234.50" and 1.23456
        // gives "1.2346". Locale.US keeps the decimal point a dot.
        return String.format(java.util.Locale.US, Math.abs(value) >= 100 ? "%.2f" : "%.4f", value);
    }
}
