/*
 * Shows the time value percentage of each portfolio position or record in the COLUMN_4 cell and
 * subscribes to the TIME_VALUE_PERCENT field. The constructor header is the full text, and
 * shortTitle returns an abbreviated string. The view holder only overrides getValue, which reads
 * the value through the column and sets it as the cell's accessibility description. Colours and
 * updates are left to the parent. Two factories build the configurable and partition variants.
 */
package cylerel.shared.ui.table.portfolio;

import android.view.View;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.Column;
import cylerel.shared.util.BaseUIUtil;

import mktdata.MktDataField;

import portfolio.Position;

public class PortfolioTimeValuePercentColumn extends PortfolioMarketColumn {
    /**
     * Both weights read the same resource, so the configurable and partition columns get equal
     * width.
     */
    public static final int WEIGHT = L.getInteger(R.integer.time_value_column_weight);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.time_value_column_weight);

    @Override
    public String shortTitle() {
        return L.getString(R.string.TIME_VALUE_PCT);
    }

    public PortfolioTimeValuePercentColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_4, new String[]{L.getString(R.string.TIME_VALUE_PCT_FULL)});
    }

    @Override public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                // The value is read through the enclosing column and then reused as the
                // accessibility text under "PORTFOLIO_TIME_VALUE_COLUMN".
                String value = PortfolioTimeValuePercentColumn.this.getValue(position);
                BaseUIUtil.accessabilityDescription(view, value, "PORTFOLIO_TIME_VALUE_COLUMN");
                return value;
            }
        };
    }

    @Override public String getPositionValue(Position position) {
        return position.timeValuePercent();
    }

    @Override public String getRecordValue(Record record) {
        return record.timeValuePercent();
    }

    @Override
    public Integer[] getMktDataField() {
        // Subscribes to a single field, matching the value that both getters return.
        return new Integer[] { MktDataField.TIME_VALUE_PERCENT };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioTimeValuePercentColumn("p.time.val.pct", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioTimeValuePercentColumn("pp.time.val.pct", WEIGHT_PARTITION));
    }
}
