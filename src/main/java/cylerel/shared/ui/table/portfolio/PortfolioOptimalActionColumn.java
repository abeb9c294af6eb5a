/*
 * Shows the optimal action of each portfolio position or record and subscribes to the
 * OPTIMAL_ACTION market data field. It has a full header for the constructor and a separate short
 * title. Configurable and partition variants come from two static factories, each with its own tag
 * and weight. The view holder sets the value as the cell's accessibility text. Before each styled
 * update it prepares the text view with PriceRenderer, using the row's cash-price support, and
 * then defers to the parent update.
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

public class PortfolioOptimalActionColumn extends PortfolioMarketColumn {
    /**
     * These weights come from the same integer resources as the ask-width settings, so this column
     * matches that width in both the configurable and partition layouts.
     */
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_ask_width);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_ask_width);

    public PortfolioOptimalActionColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_6, new String[]{L.getString(R.string.OPTIMAL_ACTION)});
    }

    @Override
    public String shortTitle() {
        return L.getString(R.string.OPTIMAL_ACTION_SHORT);
    }

    @Override
    public String getPositionValue(Position position) {
        return position.optimalAction();
    }

    @Override
    public String getRecordValue(Record record) {
        return record.optimalAction();
    }

    @Override
    public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                String value = PortfolioOptimalActionColumn.this.getValue(position);
                // The accessibility key "OPTIMAL_ACTION_COLUMN" is paired with the value that was
                // just read, so the description follows every refresh.
                BaseUIUtil.accessabilityDescription(view, value, "OPTIMAL_ACTION_COLUMN");
                return value;
            }

            @Override public void update(BaseTableRow tr, int fgColor) {
                TextView textView = textView();
                // PriceRenderer must run before super.update so that the parent colours a view
                // already prepared for this row's text.
                PriceRenderer.prepare(BaseMktColumnViewHolder.getCashPriceSupport(tr), textView, getText(tr));
                super.update(tr, fgColor);
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioOptimalActionColumn("p.opt.act", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioOptimalActionColumn("pp.opt.act", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        // Requests exactly one field, which feeds the value both getters return.
        return new Integer [] { MktDataField.OPTIMAL_ACTION };
    }
}
