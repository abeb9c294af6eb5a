/*
 * Shows the formatted position size in the COLUMN_5 cell of a custom cell layout. The cell also
 * carries a zigzag icon for option exercise. The view holder always requests delayed display,
 * turns off both kinds of value highlighting, and colours the text with
 * BaseUIUtil.getMarketTextColor based on the shown string. After each modCount update, it sets the
 * icon's visibility from the position's option exercise zigzag string; for a leg, that string is
 * read from the leg's record. Whether the zigzag market data field is subscribed depends on the
 * current allowed-features setting for option exercise.
 */
package cylerel.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.View;

import control.Control;
import control.Record;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.Column;
import cylerel.shared.util.BaseUIUtil;
import cylerel.shared.util.ZigzagUtil;

import mktdata.MktDataField;

import portfolio.Position;

public class PortfolioPositionColumn extends PortfolioMarketColumn {
    public static final int WEIGHT = L.getInteger(R.integer.portfolio_position_width_port);
    public static final int WEIGHT_PARTITION = L.getInteger(R.integer.partition_portfolio_position_width_port);

    @Override
    public String shortTitle() {
        return L.getString(R.string.POS);
    }

    public PortfolioPositionColumn(String tag, int weight) {
        super(tag, weight, R.id.COLUMN_5, new String[]{L.getString(R.string.POSITION)});

    }

    @Override
    public String getPositionValue(Position position) {
        return position.formattedPosition();
    }

    @Override
    public String getRecordValue(Record record) {
        return record.formattedPosition();
    }

    @Override
    public PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) {
        // The icon is looked up once from the row view and captured by the anonymous holder, so
        // every later update toggles this same view.
        final View zigzagIcon = view.findViewById(R.id.zigzagIcon);
        return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight()) {
            @Override public String getValue(Position position) {
                String value = PortfolioPositionColumn.this.getValue(position);
                BaseUIUtil.accessabilityDescription(view, value, "POSITION_COLUMN");
                return value;
            }

            // Returns true unconditionally, so every row of this column goes through the parent's
            // delayed-display path.
            @Override public boolean forceDelayedDisplay() {
                return true;
            }

            // Both highlight overrides return false, which turns off value highlighting for
            // position changes in this column.
            @Override public boolean highlightBackgroundValue() {
                return false;
            }

            @Override public boolean highlightForegroundValue() {
                return false;
            }

            @Override public int getFgColor(BaseTableRow row) {
                // The colour is derived from the displayed string rather than from a numeric
                // value, so it matches what the user sees.
                String posStr = getText(row);
                return BaseUIUtil.getMarketTextColor(posStr, context());
            }

            @Override public void update(int modCount, BaseTableRow row) {
                // The parent update runs first, and only then is the zigzag icon refreshed for the
                // row's position.
                super.update(modCount, row);

                String optionExerciseZigzag = getOptionExerciseZigzag(getTableRowPosition(row));
                ZigzagUtil.setZigzagIconVisibility(zigzagIcon, optionExerciseZigzag);
            }
            
            private String getOptionExerciseZigzag(Position position) {
                // A leg takes its zigzag from its record. If the leg has no record, an empty
                // string is passed on rather than null, while non-leg positions supply their own
                // value.
                if (position.isLeg()) {
                    Record record = position.record();

                    return record != null ? record.optionExerciseZigzag() : "";
                }
                
                return position.optionExerciseZigzag();
            }
        };
    }

    public static Column configurable() {
        return Column.configurable(new PortfolioPositionColumn("p.pos", WEIGHT));
    }

    public static Column forPartition() {
        return Column.forPartition(new PortfolioPositionColumn("pp.pos", WEIGHT_PARTITION));
    }

    @Override public Integer [] getMktDataField() {
        // The feature check runs on every call. When option exercise is allowed, two fields are
        // requested (FORMATTED_POSITION and OPTION_EXERCISE_ZIGZAG); otherwise only
        // FORMATTED_POSITION is requested.
        return (Control.instance().allowedFeatures().allowOptionExercise()) 
                ? new Integer [] { MktDataField.FORMATTED_POSITION, MktDataField.OPTION_EXERCISE_ZIGZAG }
                : new Integer [] { MktDataField.FORMATTED_POSITION };
    }

    @Override public int cellLayoutId() {
        // Replaces the default cell layout with one that holds the zigzag icon looked up in
        // createMarketDataViewHolder.
        return R.layout.portfolio_position_cell;
    }
}
