/*
 * A sliding pane layout that lets touches outside its second child fall through, and closes the
 * pane when the open panel is tapped. A slide listener tracks whether the panel is fully slid.
 * onTouchEvent records the position and the closed state at ACTION_DOWN, then compares them at
 * ACTION_UP. A release within touch slop of the down point, on a gesture that began while open,
 * calls closePane.
 */
package cylerel.activity.orders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import utils.S;

public class TransparentSlidingPaneLayout extends SlidingPaneLayout {
    /**
     * True only while the slide offset is exactly 1; every in-between value makes it false.
     */
    private boolean m_rightPanelClosed;
    /**
     * The distance in pixels a finger may drift and still count as a tap.
     */
    private final int m_touchSlop;

    /**
     * The closed state captured at ACTION_DOWN, so a gesture that starts closed never closes the
     * pane on release.
     */
    private boolean m_touchWhenClosed;
    private float m_histX;

    public TransparentSlidingPaneLayout(@NonNull Context context) {
        super(context);
        m_touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        init();
    }

    public TransparentSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        init();
    }

    public TransparentSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        init();
    }

    private void init() {
        addPanelSlideListener(new SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(@NonNull View drawerView, float slideOffset) {
                m_rightPanelClosed = slideOffset == 1; //panel closed
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // The second child is treated as the sliding panel for every hit test.
        View panel = getChildAt(1);
        int action = ev.getActionMasked();
        boolean closed = m_rightPanelClosed;

        // While closed, the panel's leading padding is cut from the hit area, so touches there
        // count as outside the panel.
        boolean isViewUnder = isViewUnder(panel, (int) x, (int) y, closed);

        if (action == MotionEvent.ACTION_UP && isViewUnder) {
            // A release over a closed panel is consumed without reaching the base class.
            if (closed) {
                return true;
            }
            S.log("UP, touchWhenClosed=" + m_touchWhenClosed);
            // For example, with a slop of 16, a down at x=200 and an up at x=210 differ by 10, so
            // the pane closes.
            if (!m_touchWhenClosed && Math.abs(x - m_histX) <= m_touchSlop) {
                closePane();
            }
        }

        // The base class still sees every event, so dragging keeps working.
        boolean res = super.onTouchEvent(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            m_touchWhenClosed = closed;
            m_histX = x;
            // Only a down over the panel may claim the gesture; under Android's rules, returning
            // false on a down stops the rest of that gesture from reaching this view.
            if (isViewUnder) {
                return res;
            }
        }

        return false;
    }

    /**
     * Hit test in parent coordinates. The panel's leading edge is inclusive and its trailing edge
     * exclusive. The padding on the leading side (right in RTL, left in LTR) is dropped only when
     * openedOnly is true. For example, in LTR with left 0 and padding 40, x must be at least 40.
     */
    private boolean isViewUnder(View view, int x, int y, boolean openedOnly) {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // right padding is excluded only when requested
            int left = view.getLeft();
            int right = view.getRight() - (openedOnly ? view.getPaddingRight() : 0);
            int top = view.getTop();
            int bottom = view.getBottom();

            return x > left && x <= right && y >= top && y < bottom;
        }

        int left = view.getLeft() + (openedOnly ? view.getPaddingLeft() : 0);
        int right = view.getRight();
        int top = view.getTop();
        int bottom = view.getBottom();

        return x >= left && x < right && y >= top && y < bottom;
    }
}
