/*
 * Shows unrealized profit and loss as a percentage in the COLUMN_4 cell and subscribes to the
 * UNREALIZED_PNL_PERC field. Both value getters pass the raw field through BaseUtils.notNull
 * before returning it. The view holder colours the text through frozenColorIfNeeded, treating
 * Integer.MAX_VALUE as the marker for no frozen colour. In that case getFgColor chooses a market
 * colour from the shown text, and showModeFgColor defers to the parent; otherwise both return the
 * frozen colour. Two factories build the configurable and partition variants.
 */
package cylerel.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.View;

import com.connection.util.BaseUtils;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.Column;
import cylerel.shared.util.BaseUIUtil;

import mktdata.MktDataField;

import portfolio.Position;

public class PortfolioUnrealizedPnlPercColumn extends PortfolioMarketColumn {
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_upnl_perc_width_port);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_upnl_perc_width_port);

    @Override
    public String shortTitle() {
        return L.getString(R.string.UNREALIZED_P_L_PERCENT_HEADER_SHORT);
    }

    public PortfolioUnrealizedPnlPercColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_4, new String[]{L.getString(R.string.UNREALIZED_P_L_PERCENT)});
    }

    @Override
    public String getPositionValue(Position position) {
        // The position value is wrapped in BaseUtils.notNull, and the record getter below applies
        // the same wrapping.
        return BaseUtils.notNull(position.unrealizedPnlPercent());
    }

    @Override
    public String getRecordValue(Record record) {
        return BaseUtils.notNull(record.unrealizedPnlPercent());
    }

    @Override
    public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                String value = PortfolioUnrealizedPnlPercColumn.this.getValue(position);
                // The accessibility key here is "UNREALIZED_PNL_COLUMN", paired with the
                // percentage value just read.
                BaseUIUtil.accessabilityDescription(view, value, "UNREALIZED_PNL_COLUMN");
                return value;
            }

            @Override public int getFgColor(BaseTableRow row) {
                // Example: when frozenColorIfNeeded returns Integer.MAX_VALUE, the displayed text
                // picks the colour through getMarketTextColor; any other value is returned as the
                // colour.
                int frozenColor = frozenColorIfNeeded(row);
                if (frozenColor == Integer.MAX_VALUE) {
                    return BaseUIUtil.getMarketTextColor(getText(row), context());
                }
                return frozenColor;
            }

            @Override public int showModeFgColor(BaseTableRow row, int showMode) {
                // The same marker check as getFgColor: only when no frozen colour applies does the
                // parent's show-mode colour win.
                int frozenColor = frozenColorIfNeeded(row);
                if (frozenColor == Integer.MAX_VALUE) {
                    return super.showModeFgColor(row, showMode);
                }
                return frozenColor;
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioUnrealizedPnlPercColumn("p.urlzd.pnl.perc", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioUnrealizedPnlPercColumn("pp.urlzd.pnl.perc", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        return new Integer [] { MktDataField.UNREALIZED_PNL_PERC };
    }
}
