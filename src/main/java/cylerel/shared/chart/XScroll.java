/*
 * Records where each touch goes down and, on every move, declines to intercept once the finger has
 * travelled sideways past the system touch slop and farther than it moved vertically, so the child
 * keeps the gesture; otherwise the ScrollView decides as usual.
 */
package cylerel.shared.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A vertical scroll view that leaves mostly horizontal moves to its children (e.g. a chart
 * that pans sideways).
 */
public class XScroll extends ScrollView {
    private final int m_touchSlop;
    private float m_downX;
    private float m_downY;

    public XScroll(Context context) {
        this(context, null);
    }

    public XScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = ev.getX();
                m_downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(ev.getX() - m_downX);
                final float dy = Math.abs(ev.getY() - m_downY);
                // E.g. slop 16: dx 30 with dy 10 leaves the move to the child, while dx 12 lets
                // the ScrollView decide.
                if (dx > m_touchSlop && dx > dy) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
