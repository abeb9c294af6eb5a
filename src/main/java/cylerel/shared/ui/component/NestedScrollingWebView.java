/*
 * Lets a WebView share its vertical drags with a nested scrolling parent and reports its vertical
 * scroll position to a listener. On a touch down it starts a vertical nested scroll. Each move
 * offers its distance to the parent through dispatchNestedPreScroll; the WebView then scrolls with
 * a copy of the event shifted by how far the parent moved it in the window, and the distance it
 * did not scroll goes back to the parent through dispatchNestedScroll. Up or cancel ends the
 * nested scroll. The NestedScrollingChild methods all hand off to one helper, and m_lastY and the
 * two arrays carry state from one move to the next.
 */
package cylerel.shared.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that takes part in nested scrolling (so a collapsing app bar above it follows its
 * scroll) and reports its vertical scroll position.
 */
public class NestedScrollingWebView extends WebView implements NestedScrollingChild {

    /**
     * Told the new vertical scroll position.
     */
    public interface OnVerticalScrollChangeListener {
        void onVerticalScrollChange(int scrollY);
    }

    /**
     * Remembers the parent that startNestedScroll found; as a field initializer it is still null
     * while the WebView super constructor runs.
     */
    private final NestedScrollingChildHelper m_childHelper = new NestedScrollingChildHelper(this);
    /**
     * Reused on every move; index 1 holds the vertical distance the parent consumed.
     */
    private final int[] m_consumed = new int[2];
    /**
     * Index 1 holds how far the parent's scrolling moved this view in the window during the last
     * dispatch.
     */
    private final int[] m_offsetInWindow = new int[2];
    private OnVerticalScrollChangeListener m_listener;
    /**
     * The finger's last y, corrected for the view's own movement in the window, so each delta
     * measures finger travel only.
     */
    private int m_lastY;

    public NestedScrollingWebView(Context context) {
        this(context, null);
    }

    public NestedScrollingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public void setOnVerticalScrollChangeListener(OnVerticalScrollChangeListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a vertical change reaches the listener; a purely horizontal scroll is not reported.
        if (t != oldt && m_listener != null) {
            m_listener.onVerticalScrollChange(t);
        }
    }

    /**
     * Offers each vertical move to the nested scrolling parent first; the web view scrolls by what
     * the parent leaves.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy, so offsetLocation never alters the caller's event; every path recycles it.
        final MotionEvent trackedEvent = MotionEvent.obtain(event);
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_lastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: from m_lastY 500 to y 480 gives 20, and if
                // the parent consumes 12 the WebView is left 8.
                int deltaY = m_lastY - y;
                if (dispatchNestedPreScroll(0, deltaY, m_consumed, m_offsetInWindow)) {
                    deltaY -= m_consumed[1];
                    // The parent's scroll moved this view, so the event is shifted back by that
                    // offset and the WebView does not see the finger jump.
                    trackedEvent.offsetLocation(0, -m_offsetInWindow[1]);
                }
                // With y 480 and an offset of -12, m_lastY becomes 492.
                m_lastY = y - m_offsetInWindow[1];
                final int oldY = getScrollY();
                final boolean handled = super.onTouchEvent(trackedEvent);
                final int scrolledY = getScrollY() - oldY;
                // Whatever the WebView could not scroll is passed as unconsumed: with deltaY 8 and
                // 5 scrolled, the parent is offered 3.
                dispatchNestedScroll(0, scrolledY, 0, deltaY - scrolledY, m_offsetInWindow);
                trackedEvent.recycle();
                // Returns here so the move event is not handed to super a second time below.
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
            default:
                break;
        }
        // Down, up, cancel and any other action reach the WebView unshifted.
        final boolean handled = super.onTouchEvent(trackedEvent);
        trackedEvent.recycle();
        return handled;
    }

    /**
     * The View constructor may call this (for the XML attribute) before the helper exists; the
     * constructor here enables nested scrolling afterwards anyway.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The check covers calls from the View constructor, which run before the helper exists.
        if (m_childHelper != null) {
            m_childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Reports false until the helper exists.
        return m_childHelper != null && m_childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return m_childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        m_childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return m_childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return m_childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return m_childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return m_childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return m_childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
