package cylerel.shared.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch delegate of a container that holds several: each child view gets its own extended hit
 * rectangle, and a touch goes to the first delegate that takes it.
 */
public class CompositeTouchDelegate extends TouchDelegate {
    private final List<TouchDelegate> m_delegates = new ArrayList<>();

    public CompositeTouchDelegate(View container) {
        super(new Rect(), container);
    }

    /** Extends the view's hit area to the rectangle (in the container's coordinates). */
    public void addDelegate(View view, Rect bounds) {
        m_delegates.add(new TouchDelegate(bounds, view));
    }

    public void clear() {
        m_delegates.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (TouchDelegate delegate : m_delegates) {
            float x = event.getX();
            float y = event.getY();
            if (delegate.onTouchEvent(event)) {
                return true;
            }
            event.setLocation(x, y);
        }
        return false;
    }
}
