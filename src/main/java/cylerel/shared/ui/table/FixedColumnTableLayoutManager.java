package cylerel.shared.ui.table;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays out the rows of a fixed-column table one under the other.
 */
public class FixedColumnTableLayoutManager extends LinearLayoutManager {
    private final int m_maxScroll;

    /**
     * @param maxScroll the widest horizontal scroll of the scrollable cells, in pixels
     */
    public FixedColumnTableLayoutManager(Context context, int maxScroll) {
        super(context);
        m_maxScroll = maxScroll;
    }

    /**
     * The adapter position of the first row on screen, or -1.
     */
    public int firstVisibleRow() {
        return findFirstVisibleItemPosition();
    }

    /**
     * The adapter's sticky header positions changed: the rows are laid out again.
     */
    public void updateStickyHeaderList() {
        requestLayout();
    }
}
