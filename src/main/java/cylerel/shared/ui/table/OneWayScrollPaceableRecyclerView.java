package cylerel.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a fixed-column table: scrolls one way at a time and hands row taps to its listener.
 */
public class OneWayScrollPaceableRecyclerView extends RecyclerView {
    private BaseFixedColumnTableRowAdapter.RowClickListener m_rowClickListener;
    private boolean m_allowHorizontalScroll = true;

    public OneWayScrollPaceableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRowClickListener(BaseFixedColumnTableRowAdapter.RowClickListener listener) {
        m_rowClickListener = listener;
    }

    public BaseFixedColumnTableRowAdapter.RowClickListener rowClickListener() {
        return m_rowClickListener;
    }

    public void allowHorizontalScroll(boolean allow) {
        m_allowHorizontalScroll = allow;
    }

    public boolean allowHorizontalScroll() {
        return m_allowHorizontalScroll;
    }
}
