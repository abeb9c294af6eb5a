/*
 * Shows the volume of each portfolio position or record in the COLUMN_6 cell and subscribes to the
 * VOLUME market data field. The header uses the full VOLUME string and the short title uses VOL.
 * The view holder only overrides getValue, which reads through the column and sets the result as
 * accessibility text, so rendering and colouring stay with the parent. Two factories build the
 * configurable and partition variants with distinct tags.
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

public class PortfolioVolumeColumn  extends PortfolioMarketColumn {
    /**
     * Width weights for the two variants, each read from its own integer resource when the class
     * loads.
     */
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_volume_width);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_volume_width);

    @Override public String shortTitle() {
        return L.getString(R.string.VOL);
    }

    public PortfolioVolumeColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_6, new String[]{L.getString(R.string.VOLUME)});
    }

    @Override public String getPositionValue(Position position) {
        return position.volume();
    }

    @Override
    public String getRecordValue(Record record) {
        return record.volume();
    }

    @Override public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                String value = PortfolioVolumeColumn.this.getValue(position);
                // The value is reused as the cell's accessibility description under
                // "VOLUME_COLUMN" on every read.
                BaseUIUtil.accessabilityDescription(view, value, "VOLUME_COLUMN");
                return value;
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioVolumeColumn("p.volume", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioVolumeColumn("pp.volume", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        // Exactly one field is requested, matching the value both getters return.
        return new Integer [] { MktDataField.VOLUME };
    }
}
