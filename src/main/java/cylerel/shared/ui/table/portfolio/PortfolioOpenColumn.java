/*
 * Shows the open value of each portfolio position or record and subscribes to the OPEN market data
 * field. Two static factories build a configurable column and a partition column, which differ
 * only in tag and width weight. The view holder reads each value through the enclosing column and
 * sets that value as the cell's accessibility description. Before each styled update, the holder
 * passes the row's cash-price support and text to PriceRenderer, and only then lets the parent
 * apply the colour.
 */
package cylerel.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.BaseMktColumnViewHolder;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.PriceRenderer;
import cylerel.shared.util.BaseUIUtil;

import mktdata.MktDataField;

import portfolio.Position;

public class PortfolioOpenColumn extends PortfolioMarketColumn {
    /**
     * Both width weights are read once from integer resources when the class loads: the first is
     * for the configurable column and the second for the partition column.
     */
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_open_width);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_open_width);

    public PortfolioOpenColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_6, new String[]{L.getString(R.string.OPEN)});
    }

    @Override
    public String getPositionValue(Position position) {
        return position.open();
    }

    @Override
    public String getRecordValue(Record record) {
        return record.open();
    }

    @Override
    public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                // Reading through the enclosing column means the holder shares the column's value
                // logic, and each read refreshes the accessibility text under the "OPEN_COLUMN"
                // key.
                String value = PortfolioOpenColumn.this.getValue(position);
                BaseUIUtil.accessabilityDescription(view, value, "OPEN_COLUMN");
                return value;
            }

            @Override public void update(BaseTableRow tr, int fgColor) {
                TextView textView = textView();
                // The text view is prepared for the row's cash-price support before super.update
                // runs, so the parent's update works on an already prepared view.
                PriceRenderer.prepare(BaseMktColumnViewHolder.getCashPriceSupport(tr), textView, getText(tr));
                super.update(tr, fgColor);
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioOpenColumn("p.open", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioOpenColumn("pp.open", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        return new Integer [] { MktDataField.OPEN };
    }
}
