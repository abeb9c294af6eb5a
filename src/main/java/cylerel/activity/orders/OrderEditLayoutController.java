package cylerel.activity.orders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the order ticket's form at least as tall as the room under the price panel, so the form
 * fills the screen however far the price panel is collapsed.
 */
public class OrderEditLayoutController implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View m_pricePanel;
    private final ViewGroup m_scrollableContainer;

    public OrderEditLayoutController(View pricePanel, ViewGroup scrollableContainer) {
        m_pricePanel = pricePanel;
        m_scrollableContainer = scrollableContainer;
    }

    @Override
    public void onGlobalLayout() {
        View scroll = (View) m_scrollableContainer.getParent();
        if (scroll == null) {
            return;
        }
        int room = scroll.getHeight() - scroll.getPaddingTop() - scroll.getPaddingBottom();
        if (room > 0 && m_scrollableContainer.getMinimumHeight() != room) {
            m_scrollableContainer.setMinimumHeight(room);
        }
    }
}
