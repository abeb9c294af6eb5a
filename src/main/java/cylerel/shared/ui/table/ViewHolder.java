package cylerel.shared.ui.table;

import android.view.View;

import amc.table.BaseTableRow;

/**
 * Holds the views of one cell of a column and shows a row in them.
 */
public class ViewHolder {
    private final View m_view;

    public ViewHolder(View view) {
        m_view = view;
    }

    public View view() {
        return m_view;
    }

    /**
     * Shows the row at the position; by default the same as update(row).
     */
    public void update(int position, BaseTableRow row) {
        update(row);
    }

    public void update(BaseTableRow row) {
    }

    public android.content.Context context() {
        return m_view.getContext();
    }

    /**
     * The view that spans the screen's width for the row (a header's container), or null.
     */
    public View getScreenWidthView(View view, BaseTableRow row) {
        return null;
    }
}
