/*
 * Each draw shows either a centred label or a line through the points of a PerformanceChartData;
 * setLabel and setChartData each clear the other, so the last call wins. Points are spaced evenly
 * by index across the width less a margin, and y() scales values between the data's min and max. A
 * grey zero line is drawn only when the values lie on both sides of zero.
 */
package cylerel.shared.chart.profit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import chain.PerformanceChartPoint;

import java.util.List;

/**
 * Draws the performance of a contract over time as a line, with a zero line when the values
 * cross it; or, instead, a label such as "Loading" or an error.
 */
public class PerformanceChartView extends View {
    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_zeroPaint = new Paint();
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PerformanceChartData m_data;
    private String m_label;

    public PerformanceChartView(Context context) {
        super(context);
        init();
    }

    public PerformanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final float density = getResources().getDisplayMetrics().density;
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setStrokeWidth(2 * density);
        m_linePaint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        m_zeroPaint.setColor(Color.LTGRAY);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        m_textPaint.setColor(Color.DKGRAY);
    }

    /**
     * Shows the label instead of the chart.
     */
    public void setLabel(String label) {
        m_label = label;
        m_data = null;
        invalidate();
    }

    public void setChartData(PerformanceChartData data) {
        m_data = data;
        m_label = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        if (m_label != null) {
            canvas.drawText(m_label, width / 2f, height / 2f, m_textPaint);
            return;
        }
        final PerformanceChartData data = m_data;
        // Nothing is drawn without points or before the view has a size.
        if (data == null || data.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        final List<PerformanceChartPoint> points = data.points();
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (PerformanceChartPoint point : points) {
            min = Math.min(min, point.value());
            max = Math.max(max, point.value());
        }
        // For a flat series this keeps y() from dividing by zero; e.g. all values 3 puts the line
        // at the bottom.
        if (max <= min) {
            max = min + 1;
        }
        // The margin is twice the stroke width, e.g. 8 px at density 2, so the line's stroke stays
        // inside the view.
        final float margin = m_linePaint.getStrokeWidth() * 2;
        final float top = margin;
        final float bottom = height - margin;
        // E.g. width 400, margin 8 and 5 points give (400 - 16) / 4 = 96 px between points; a
        // single point gets step 0.
        final float step = points.size() > 1 ? (width - 2 * margin) / (points.size() - 1) : 0;
        // E.g. values from -2 to 6 with top 8 and bottom 192 put the zero line at 192 - 2 / 8 *
        // 184 = 146.
        if (min < 0 && max > 0) {
            final float zero = y(0, min, max, top, bottom);
            canvas.drawLine(margin, zero, width - margin, zero, m_zeroPaint);
        }
        final Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            final float x = margin + i * step;
            final float y = y(points.get(i).value(), min, max, top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, m_linePaint);
    }

    private static float y(double value, double min, double max, float top, float bottom) {
        // min maps to bottom and max to top.
        return (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }
}
