package cylerel.shared.columnchooser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import amc.table.BaseTableRow;

import com.connection.util.BaseUtils;

import cylerel.app.R;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

/**
 * The cell of a web-app column: the row's value of the column in the text view, coloured by its
 * sign (a change), and the icon view, when the cell has one.
 */
public class WebAppBasedViewHolder extends ViewHolder {
    private final WebAppColumn<?> m_column;
    private final TextView m_textView;
    /** The cell's icon, null for a cell without one. */
    protected final ImageView m_iconIV;

    /**
     * @param iconId the id of the cell's icon view, 0 for none
     * @param highlightChanges the full program's flash of a changed value; these cells show the
     *                         values without it
     */
    public WebAppBasedViewHolder(WebAppColumn<?> column, View view, int textViewId, int iconId, boolean highlightChanges) {
        super(view);
        m_column = column;
        m_textView = view.findViewById(textViewId);
        m_iconIV = iconId != 0 ? view.findViewById(iconId) : null;
    }

    public TextView textView() {
        return m_textView;
    }

    @Override
    public void update(int position, BaseTableRow row) {
        String value = BaseUtils.notNull(m_column.getValue(row));
        m_textView.setText(value);
        int color = value.startsWith("+") ? R.attr.positive : value.startsWith("-") ? R.attr.negative : R.attr.fg_primary;
        m_textView.setTextColor(BaseUIUtil.getColorFromTheme(m_textView, color));
    }
}
