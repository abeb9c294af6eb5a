/*
 * Shows realized profit and loss for each portfolio position or record and subscribes to the
 * REALIZED_PNL field. The title, the column name and the short title come from string resources.
 * The view holder's two colour methods both consult frozenColorIfNeeded first and treat
 * Integer.MAX_VALUE as meaning that no frozen colour applies. When no frozen colour applies,
 * getFgColor picks a market text colour from the shown string, and showModeFgColor defers to the
 * parent. Otherwise, both methods return the frozen colour unchanged.
 */
package cylerel.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.View;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.Column;
import cylerel.shared.util.BaseUIUtil;

import mktdata.MktDataField;

import portfolio.Position;

public class PortfolioRealizedPnlColumn extends PortfolioMarketColumn {
    /**
     * Width weights for the configurable and partition variants, each read from its own integer
     * resource when the class loads.
     */
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_rpnl_width_port);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_rpnl_width_port);

    @Override
    public String shortTitle() {
        return L.getString(R.string.REALIZED_P_L_HEADER);
    }

    public PortfolioRealizedPnlColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_6, new String[]{L.getString(R.string.REALIZED_P_L)});
    }

    @Override public String getPositionValue(Position position) {
        return position.realizedPnl();
    }

    @Override public String getRecordValue(Record record) {
        return record.realizedPnl();
    }

    /**
     * Returns the same full REALIZED_P_L string used as the constructor header, while shortTitle
     * uses a separate header resource.
     */
    @Override public String columnName() {
        return L.getString(R.string.REALIZED_P_L);
    }

    @Override
    public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                String value = PortfolioRealizedPnlColumn.this.getValue(position);
                BaseUIUtil.accessabilityDescription(view, value, "REALIZED_PNL_COLUMN");
                return value;
            }

            @Override public int showModeFgColor(BaseTableRow row, int showMode) {
                // Integer.MAX_VALUE acts as the "no frozen colour" marker, and any other value
                // overrides the parent's show-mode colour.
                int frozenColor = frozenColorIfNeeded(row);
                if (frozenColor == Integer.MAX_VALUE) {
                    return super.showModeFgColor(row, showMode);
                }
                return frozenColor;
            }

            @Override public int getFgColor(BaseTableRow row) {
                int frozenColor = frozenColorIfNeeded(row);
                // For example, if frozenColorIfNeeded returns Integer.MAX_VALUE, the text decides
                // the colour through getMarketTextColor; any other returned value is used as the
                // colour directly.
                if (frozenColor == Integer.MAX_VALUE) {
                    return BaseUIUtil.getMarketTextColor(getText(row), context());
                }
                return frozenColor;
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioRealizedPnlColumn("p.rlz.pnl", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioRealizedPnlColumn("pp.rlz.pnl", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        return new Integer [] { MktDataField.REALIZED_PNL };
    }
}
