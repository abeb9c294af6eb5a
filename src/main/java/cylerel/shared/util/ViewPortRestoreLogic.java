/*
 * Saves a view's scroll state into a Bundle or Intent extras and applies it again later. For an
 * AbsListView the state is the adapter position of the first visible row plus that row's top,
 * measured from the top padding. For any other view the position is 0 and the offset is its
 * vertical scroll. restore takes only a Bundle, such as the one an Intent's extras give.
 */
package cylerel.shared.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

/**
 * Saves the scroll position of a list (the first visible row and its offset) and puts the list
 * back there after recreation.
 */
public class ViewPortRestoreLogic {

    /**
     * Both save overloads and restore use these keys, so all three must stay in step.
     */
    private static final String POSITION_KEY = "cylerel.viewport.position";
    private static final String OFFSET_KEY = "cylerel.viewport.offset";

    private final View m_view;

    public ViewPortRestoreLogic(View view) {
        m_view = view;
    }

    public void save(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putInt(POSITION_KEY, position());
        bundle.putInt(OFFSET_KEY, offset());
    }

    public void save(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.putExtra(POSITION_KEY, position());
        intent.putExtra(OFFSET_KEY, offset());
    }

    /**
     * Scrolls back to the saved position; a bundle without one changes nothing.
     */
    public void restore(Bundle bundle) {
        // Only the position key decides whether anything is restored. A missing offset then reads
        // as 0, the default of getInt.
        if (bundle == null || !bundle.containsKey(POSITION_KEY)) {
            return;
        }
        final int position = bundle.getInt(POSITION_KEY);
        final int offset = bundle.getInt(OFFSET_KEY);
        // For example, position 12 with offset -30 shows row 12 with its top 30 px above the
        // padding edge.
        if (m_view instanceof AbsListView) {
            ((AbsListView) m_view).setSelectionFromTop(position, offset);
        } else if (m_view != null) {
            m_view.scrollTo(0, offset);
        }
    }

    private int position() {
        return m_view instanceof AbsListView ? ((AbsListView) m_view).getFirstVisiblePosition() : 0;
    }

    private int offset() {
        if (m_view instanceof AbsListView) {
            final View first = ((AbsListView) m_view).getChildAt(0);
            // The offset is negative when the first row is partly scrolled off: a top of 4 with a
            // padding of 16 gives -12. An empty list has no child 0, so the offset is 0.
            return first != null ? first.getTop() - m_view.getPaddingTop() : 0;
        }
        return m_view != null ? m_view.getScrollY() : 0;
    }
}
