package cylerel.shared.columnchooser;

import android.view.Gravity;
import android.view.View;

import amc.table.BaseTableRow;

import cylerel.app.R;
import cylerel.shared.i18n.L;

import cylerel.shared.interfaces.IFixFieldDataProvider;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;

/**
 * A column that the web apps' columns descriptor offers: its id, title, the fix tag whose value
 * its cells show and the market data field that brings that value. T is the table's row type.
 */
public class WebAppColumn<T> extends Column implements IMktDataColumn {
    private final int m_fixTag;
    private final Integer[] m_mktDataFields;

    public WebAppColumn(String id, String title, int fixTag, int mktDataField, int cellResourceId) {
        super(id, L.getInteger(R.integer.web_app_column_weight), Gravity.START, cellResourceId, new String[]{title});
        m_fixTag = fixTag;
        m_mktDataFields = new Integer[]{mktDataField};
    }

    public int fixTag() {
        return m_fixTag;
    }

    @Override
    public Integer[] getMktDataField() {
        return m_mktDataFields;
    }

    /** The row's value of the column's fix tag, or null when the row has none. */
    public String getValue(BaseTableRow row) {
        return row instanceof IFixFieldDataProvider ? ((IFixFieldDataProvider) row).getFixValue(m_fixTag, null) : null;
    }

    @Override
    public ViewHolder createViewHolder(View cell) {
        return new WebAppBasedViewHolder(this, cell, cellResourceId(), 0, false);
    }
}
