/*
 * Pairs one web app column with one record so that a table cell can show that column's value. Each
 * fix-tag lookup goes straight to the record, and sorting uses the same string.
 */
package cylerel.activity.contractdetails4.mktpanel;

import amc.table.BaseTableRow;

import control.Record;

import cylerel.shared.columnchooser.FixFieldDataProviderParams;
import cylerel.shared.columnchooser.WebAppColumn;
import cylerel.shared.interfaces.IFixFieldDataProvider;

/**
 * One cell of the market data panel: a column and the record whose value of it the cell shows.
 */
public class MarketDataExpanderRow extends BaseTableRow implements IFixFieldDataProvider {
    private final WebAppColumn<?> m_column;
    private final Record m_record;

    public MarketDataExpanderRow(WebAppColumn<?> column, Record record) {
        m_column = column;
        m_record = record;
    }

    public WebAppColumn<?> webAppColumn() {
        return m_column;
    }

    @Override
    public String getFixValue(int fixField, FixFieldDataProviderParams params) {
        // The params are not used; the value comes only from the record for the tag.
        return m_record.getValueByFixTag(fixField);
    }

    @Override
    public String getFixValueForSort(int fixField, FixFieldDataProviderParams params) {
        return getFixValue(fixField, params);
    }
}
