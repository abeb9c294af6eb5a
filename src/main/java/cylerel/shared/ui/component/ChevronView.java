package cylerel.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chevron pointing to the end ("&gt;"), drawn as one stroke in its color; a layout turns it with
 * android:rotation (180 for a chevron pointing to the start).
 */
public class ChevronView extends View {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();

    public ChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
        m_paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        m_paint.setColor(0xFF000000);
    }

    /** Sets the color of the stroke. */
    public void color(int color) {
        m_paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth();
        final float h = getHeight();
        m_path.reset();
        m_path.moveTo(w * 0.35f, h * 0.2f);
        m_path.lineTo(w * 0.65f, h * 0.5f);
        m_path.lineTo(w * 0.35f, h * 0.8f);
        canvas.drawPath(m_path, m_paint);
    }

    /** Points the chevron up or down. */
    public void direction(Chevron.Direction direction) {
        setRotation(direction.rotation());
    }
}
