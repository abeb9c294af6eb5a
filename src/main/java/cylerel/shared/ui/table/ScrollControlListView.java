/*
 * A ListView that adds no behaviour of its own; each constructor passes its arguments straight to
 * ListView.
 */
package cylerel.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of the table screens (TableListFragment).
 */
public class ScrollControlListView extends ListView {

    public ScrollControlListView(Context context) {
        super(context);
    }

    /**
     * The constructor used when the list is inflated from a layout.
     */
    public ScrollControlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollControlListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
