/*
 * Base for live order table columns whose cell shows one line of text, taken from the order
 * through getOrderText. The same text is used for drawing in OrderViewHolder and for sorting,
 * either as a string or parsed into a number. Rows that are not live orders, or are auxiliary,
 * give no text.
 */
package cylerel.shared.activity.liveorders;

import android.view.View;
import android.widget.TextView;

import amc.table.BaseTableRow;

import cylerel.app.R;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;

/**
 * A text column of the live orders table; the text comes from the order (getOrderText).
 */
public abstract class BaseOrdersColumn extends Column implements IMktDataColumn {

    public BaseOrdersColumn(String id, int weight, int align, String header) {
        // Every such column draws in the column_0 view and has a single header line.
        super(id, weight, align, R.id.column_0, new String[]{header});
    }

    public abstract String getOrderText(LiveOrderRow row);

    @Override
    public boolean orderDataColumn() {
        return true;
    }

    @Override
    public ViewHolder createViewHolder(View cell) {
        return new OrderViewHolder(cell, cellResourceId(), weight());
    }

    @Override
    public Object getValueForSort(BaseTableRow row) {
        // Auxiliary rows and other row types sort with a null value.
        return row instanceof LiveOrderRow && !row.auxiliary() ? getOrderText((LiveOrderRow) row) : null;
    }

    /**
     * The order text of the row as a number, or null.
     */
    public Double getDoubleForSort(BaseTableRow row) {
        Object text = getValueForSort(row);
        try {
            // Thousands separators are dropped before parsing, so "1,234.5" sorts as 1234.5; text
            // that is not a number gives null.
            return text != null ? Double.valueOf(text.toString().replace(",", "")) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Shows the order text of the row in the cell's text view.
     */
    public class OrderViewHolder extends ViewHolder {
        private final TextView m_textView;
        private final int m_weight;

        public OrderViewHolder(View cell, int resId, int weight) {
            super(cell);
            m_textView = cell.findViewById(resId);
            m_weight = weight;
        }

        public TextView textView() {
            return m_textView;
        }

        public int weight() {
            return m_weight;
        }

        @Override
        public void update(BaseTableRow row) {
            // Auxiliary and non-order rows get their text cleared, so a reused cell keeps no old
            // value.
            m_textView.setText(row instanceof LiveOrderRow && !row.auxiliary() ? getOrderText((LiveOrderRow) row) : null);
        }
    }
}
