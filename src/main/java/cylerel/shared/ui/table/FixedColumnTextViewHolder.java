package cylerel.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import amc.table.BaseTableRow;

/**
 * A cell with one text view (found by its id in the cell); the text comes from getText.
 */
public abstract class FixedColumnTextViewHolder extends ViewHolder {
    private final TextView m_textView;
    private final int m_weight;

    public FixedColumnTextViewHolder(View cell, int resId, int weight) {
        super(cell);
        m_textView = cell.findViewById(resId);
        m_weight = weight;
    }

    public abstract String getText(BaseTableRow row);

    public TextView textView() {
        return m_textView;
    }

    public int weight() {
        return m_weight;
    }

    @Override
    public void update(BaseTableRow row) {
        m_textView.setText(getText(row));
    }
}
