package cylerel.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.util.BaseUIUtil;

/**
 * ViewHolder of an expanded contract row: the contract's description and type; subclasses add
 * the values.
 */
public class ExpandContDetViewHolder extends ViewHolder {
    private final TextView m_description;
    private final int m_defaultFgColor;

    /**
     * @param hasTwoColumns whether the layout puts its values in two columns (the layout holds
     *                      them either way)
     */
    public ExpandContDetViewHolder(View view, boolean hasTwoColumns) {
        super(view);
        m_description = view.findViewById(R.id.description);
        m_defaultFgColor = BaseUIUtil.getColorFromTheme(view, R.attr.primary_text);
    }

    @Override
    public void update(BaseTableRow row) {
        final CtExpanderDataProvider provider = (CtExpanderDataProvider) row.expanderDataProvider();
        final Record record = provider != null ? provider.record() : null;
        m_description.setText(record == null ? "" : BaseUtils.notNull(record.companyName()) + " " + BaseUtils.notNull(record.secType()));
    }

    /** The text colour of values shown as they are. */
    public int defaultFgColor() {
        return m_defaultFgColor;
    }
}
