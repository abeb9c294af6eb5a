/*
 * Chooses a sub-range of a numeric range with two draggable thumbs, snapped to a step. A subclass
 * sets the bounds with range() and turns the stored floats into its number type through value().
 * Drawing maps values to x positions with x(); touches map x back to snapped values with
 * valueAt(). A touch down picks the thumb to drag, each move updates it through selectedMin or
 * selectedMax, and release clears the pick and tells the listener.
 */
package cylerel.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a range between a minimum and a maximum, in steps. Dragging
 * a thumb moves its value; the listener hears of each change on release, or on every step while
 * dragging when asked to. In a right-to-left layout the minimum is at the right end.
 */
public abstract class RangeSeekBar<T extends Number> extends View {
    private static final float THUMB_RADIUS_DP = 10;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels; the track is also inset by it at both ends so the thumbs are not
     * clipped.
     */
    private final float m_radius;
    private float m_min;
    /**
     * The defaults give x() a span of 0 to 1 before range() is called.
     */
    private float m_max = 1;
    private float m_step;
    private float m_selectedMin;
    private float m_selectedMax = 1;
    /** True while the minimum thumb is dragged, false for the maximum one, null for none. */
    private Boolean m_selectedThumb;
    private boolean m_notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> m_listener;

    /**
     * Hears the chosen range.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, T minValue, T maxValue);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_radius = THUMB_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (3 * m_radius));
    }

    /** The value as the bar's number type. */
    protected abstract T value(float value);

    public void notifyWhileDragging(boolean notify) {
        m_notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        m_listener = listener;
    }

    /** True while the minimum thumb is dragged, false for the maximum one, null when none is. */
    public Boolean getSelectedThumb() {
        return m_selectedThumb;
    }

    /** The value of the dragged thumb, or null when none is dragged. */
    public T getSelectedThumbValue() {
        // m_selectedThumb true stands for the minimum thumb, false for the maximum.
        return m_selectedThumb == null ? null : value(m_selectedThumb ? m_selectedMin : m_selectedMax);
    }

    public boolean isInRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Resets the selection to the whole range and redraws without telling the listener.
     */
    protected void range(float min, float max, float step) {
        m_min = min;
        m_max = max;
        m_step = step;
        m_selectedMin = min;
        m_selectedMax = max;
        invalidate();
    }

    protected float selectedMin() {
        return m_selectedMin;
    }

    protected float selectedMax() {
        return m_selectedMax;
    }

    protected void selectedMin(float value) {
        // Keeps the minimum within m_min and the current maximum: with a selected maximum of 40,
        // asking for 55 gives 40.
        m_selectedMin = Math.max(m_min, Math.min(value, m_selectedMax));
        invalidate();
    }

    protected void selectedMax(float value) {
        // Keeps the maximum within the current minimum and m_max, so the thumbs can meet but never
        // cross.
        m_selectedMax = Math.min(m_max, Math.max(value, m_selectedMin));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float y = getHeight() / 2f;
        m_paint.setColor(0xFFBDBDBD);
        m_paint.setStrokeWidth(m_radius / 3);
        canvas.drawLine(m_radius, y, getWidth() - m_radius, y, m_paint);
        m_paint.setColor(0xFF1976D2);
        canvas.drawLine(x(m_selectedMin), y, x(m_selectedMax), y, m_paint);
        canvas.drawCircle(x(m_selectedMin), y, m_radius, m_paint);
        canvas.drawCircle(x(m_selectedMax), y, m_radius, m_paint);
    }

    private float x(float value) {
        // A range of zero width puts every value at the start. With min 0, max 200 and value 50
        // the share is 0.25; on a 400 px track that is radius plus 100 px, or plus 300 px in RTL.
        final float share = m_max > m_min ? (value - m_min) / (m_max - m_min) : 0;
        final float width = getWidth() - 2 * m_radius;
        return m_radius + width * (isInRtl() ? 1 - share : share);
    }

    private float valueAt(float x) {
        // At least 1, so a view not yet laid out does not divide by zero.
        final float width = Math.max(1, getWidth() - 2 * m_radius);
        // A touch beyond either end of the track gives that end's value.
        float share = Math.max(0, Math.min(1, (x - m_radius) / width));
        if (isInRtl()) {
            share = 1 - share;
        }
        float value = m_min + share * (m_max - m_min);
        if (m_step > 0) {
            // Snaps relative to m_min: with min 10, step 5 and value 23.4, 13.4 / 5 rounds to 3,
            // giving 25; the setters clamp a snapped value that passes m_max.
            value = m_min + Math.round((value - m_min) / m_step) * m_step;
        }
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Negative when the touch is nearer the minimum thumb.
                final float nearer = Math.abs(event.getX() - x(m_selectedMin)) - Math.abs(event.getX() - x(m_selectedMax));
                // When both thumbs sit at the same place, the minimum thumb is taken if the touch
                // lies below it or if the maximum already sits at m_max and could not move further
                // up.
                m_selectedThumb = nearer != 0 ? nearer < 0
                        : valueAt(event.getX()) < m_selectedMin || m_selectedMax >= m_max;
                // Keeps an enclosing scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap moves the chosen thumb to the touch point at once.
                move(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (m_selectedThumb != null) {
                    move(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_selectedThumb != null) {
                    move(event.getX());
                    // Cleared before notifying, so getSelectedThumb returns null inside the
                    // callback.
                    m_selectedThumb = null;
                    // Release always notifies; with notifyWhileDragging the listener also heard
                    // the last step from move, so it gets that range twice.
                    notifyListener();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float x) {
        // Unboxes the Boolean; every caller checks it is not null first.
        if (m_selectedThumb) {
            selectedMin(valueAt(x));
        } else {
            selectedMax(valueAt(x));
        }
        if (m_notifyWhileDragging) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (m_listener != null) {
            m_listener.onRangeSeekBarValuesChanged(this, value(m_selectedMin), value(m_selectedMax));
        }
    }
}
