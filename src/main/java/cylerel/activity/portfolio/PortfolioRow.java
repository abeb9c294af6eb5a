/*
 * A Position is wrapped as a table row, and every getter reads the position it holds at the time.
 * The position can be replaced in place, so one row object lasts across portfolio replies.
 */
package cylerel.activity.portfolio;

import amc.datamodel.portfolio.CommonPortfolioRow;

import contract.SecType;

import cylerel.shared.columnchooser.FixFieldDataProviderParams;
import cylerel.shared.ui.table.ICashPriceSupport;

import portfolio.Position;

/**
 * A row of the positions page: one position of the portfolio.
 */
public class PortfolioRow extends CommonPortfolioRow implements ICashPriceSupport {
    private Position m_position;

    public PortfolioRow(Position position) {
        m_position = position;
    }

    @Override
    public Position position() {
        return m_position;
    }

    /** Takes the position's new values; the cached description goes with the old ones. */
    public void position(Position position) {
        m_position = position;
        // The inherited description cache was built from the old position; clearing it makes the
        // row rebuild it from the new one.
        m_descriptionAndExchange = null;
    }

    @Override
    public SecType secType() {
        // Converts the position's raw security type code into a SecType, which isCashRow then
        // checks.
        return SecType.get(m_position.secType());
    }

    @Override
    public boolean isCashRow() {
        return SecType.isCash(secType());
    }

    @Override
    public String getFixValueForSort(int fixField, FixFieldDataProviderParams params) {
        // Sorting uses the same FIX value as display, so a column sorts by what it shows.
        return getFixValue(fixField, params);
    }

    @Override
    public int getPriceRenderingHint() {
        final control.Record record = m_position.record();
        // A position without a record gives hint 0.
        return record != null ? record.priceRenderingHint() : 0;
    }

    @Override
    public Object expanderDataProvider() {
        return new cylerel.shared.ui.table.CtExpanderDataProvider(m_position.record());
    }
}
