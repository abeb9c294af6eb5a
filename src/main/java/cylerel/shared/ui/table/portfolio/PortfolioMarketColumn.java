package cylerel.shared.ui.table.portfolio;

import android.view.Gravity;
import android.view.View;

import control.Record;

import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;

import portfolio.Position;

/**
 * A portfolio column whose cell shows one value of the row's position: the portfolio's own value
 * for a position, its record's market data for a leg of a combo position.
 */
public abstract class PortfolioMarketColumn extends Column implements IMktDataColumn {

    public PortfolioMarketColumn(String tag, int weight, int cellResId, String[] headers) {
        super(tag, weight, Gravity.END, cellResId, headers);
    }

    public abstract String getPositionValue(Position position);

    public abstract String getRecordValue(Record record);

    public abstract PortfolioMarketDataViewHolder createMarketDataViewHolder(View view);

    /** The cell text of the position; null for a leg without record. */
    public String getValue(Position position) {
        if (position.isLeg()) {
            final Record record = position.record();
            return record != null ? getRecordValue(record) : null;
        }
        return getPositionValue(position);
    }

    @Override
    public ViewHolder createViewHolder(View treeParent) {
        return createMarketDataViewHolder(treeParent);
    }
}
