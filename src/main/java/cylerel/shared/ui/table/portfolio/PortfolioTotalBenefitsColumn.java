/*
 * Shows total benefits for each portfolio position or record and subscribes to the TOTAL_BENEFITS
 * market data field. It has a full header and an abbreviated short title, and two factories build
 * the configurable and partition variants. The view holder sets each read value as the cell's
 * accessibility text. Before each styled update it prepares the text view through PriceRenderer,
 * using the row's cash-price support and current text, and then hands colouring to the parent
 * update.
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

public class PortfolioTotalBenefitsColumn extends PortfolioMarketColumn {
    /**
     * These weights reuse the ask-width integer resources, so this column takes that width in both
     * layouts.
     */
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_ask_width);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_ask_width);

    public PortfolioTotalBenefitsColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_6, new String[]{L.getString(R.string.TOTAL_BENEFITS)});
    }

    @Override
    public String shortTitle() {
        return L.getString(R.string.TOTAL_BENEFITS_SHORT);
    }

    @Override
    public String getPositionValue(Position position) {
        return position.totalBenefits();
    }

    @Override
    public String getRecordValue(Record record) {
        return record.totalBenefits();
    }

    @Override
    public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                // Reading through the enclosing column keeps the holder in step with the column's
                // value logic; the result is also registered as accessibility text under
                // "TOTAL_BENEFITS_COLUMN".
                String value = PortfolioTotalBenefitsColumn.this.getValue(position);
                BaseUIUtil.accessabilityDescription(view, value, "TOTAL_BENEFITS_COLUMN");
                return value;
            }

            @Override public void update(BaseTableRow tr, int fgColor) {
                TextView textView = textView();
                // The text view is prepared for the row's cash-price support before the parent
                // update colours it, so this order must stay.
                PriceRenderer.prepare(BaseMktColumnViewHolder.getCashPriceSupport(tr), textView, getText(tr));
                super.update(tr, fgColor);
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioTotalBenefitsColumn("p.total.bfts", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioTotalBenefitsColumn("pp.total.bfts", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        return new Integer [] { MktDataField.TOTAL_BENEFITS };
    }
}
