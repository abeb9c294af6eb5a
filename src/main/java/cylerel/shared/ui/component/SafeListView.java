package cylerel.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import utils.S;

/**
 * A list that survives an adapter changed without telling it: the layout pass that finds out is
 * logged with the owning fragment and skipped; the next notification lays the list out again.
 */
public class SafeListView extends ListView {
    private String m_fragmentName;

    public SafeListView(Context context) {
        super(context);
    }

    public SafeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The fragment showing the list, named in the log. */
    public void fragment(Fragment fragment) {
        m_fragmentName = fragment != null ? fragment.getClass().getSimpleName() : null;
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            S.err("SafeListView.layoutChildren of " + m_fragmentName + ": " + e.getMessage());
        }
    }
}
