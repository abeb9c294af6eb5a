package cylerel.shared.ui;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * A section of the order ticket that opens and closes under its header: a tap on the header
 * (R.id.expandable_header in the section's root) shows or hides the content view. An opened
 * section brings its focus view into sight.
 */
public class OrderEntryExpandableHeader {
    private final View m_root;
    private final View m_container;
    private final View m_focusView;
    private final TextView m_header;
    private String m_headerText;
    private boolean m_expanded;
    private boolean m_stopExpandCollapse;

    /**
     * @param root        the section
     * @param containerId the content under the header
     * @param focusId     the view brought into sight when the section opens
     */
    public OrderEntryExpandableHeader(View root, int containerId, int focusId, String headerText, boolean expanded) {
        m_root = root;
        m_container = root.findViewById(containerId);
        m_focusView = root.findViewById(focusId);
        m_header = root.findViewById(R.id.expandable_header);
        m_headerText = headerText;
        if (m_header != null) {
            m_header.setOnClickListener(v -> {
                if (!m_stopExpandCollapse) {
                    expand(!m_expanded);
                }
            });
        }
        // Not expand(): subclasses override it and are not built yet.
        m_expanded = expanded;
        BaseUIUtil.visibleOrGone(m_container, expanded);
        updateHeader();
    }

    public View root() {
        return m_root;
    }

    public View container() {
        return m_container;
    }

    public boolean expanded() {
        return m_expanded;
    }

    public void expand(boolean expand) {
        m_expanded = expand;
        BaseUIUtil.visibleOrGone(m_container, expand);
        updateHeader();
        if (expand && m_focusView != null) {
            m_focusView.post(() -> m_focusView.requestRectangleOnScreen(new Rect(0, 0, m_focusView.getWidth(), m_focusView.getHeight())));
        }
    }

    /** While true, taps on the header neither open nor close the section. */
    public void stopExpandCollapse(boolean stop) {
        m_stopExpandCollapse = stop;
    }

    /** Shows or hides the whole section. */
    public void show(boolean show) {
        BaseUIUtil.visibleOrGone(m_root, show);
    }

    /** The header names the number of legs of a combo: "Legs (3)". */
    public void updateComboLegSizeIfNecessary(int legs) {
        m_headerText = m_headerText.replaceFirst(" \\(\\d+\\)$", "") + " (" + legs + ")";
        updateHeader();
    }

    /** The header text with an arrow pointing where a tap moves the section. */
    private void updateHeader() {
        if (m_header != null) {
            m_header.setText(m_headerText + (m_expanded ? " \u25B4" : " \u25BE"));
        }
    }
}
