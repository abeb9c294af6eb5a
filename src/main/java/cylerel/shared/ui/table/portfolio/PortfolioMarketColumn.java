package cylerel.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import control.Record;

import cylerel.shared.R;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

import portfolio.IPortfolioRow;
import portfolio.Position;

/**
 * A portfolio column whose cell shows one value of the row's position: the portfolio's own value
 * for a position, its record's market data for a leg of a combo position.
 */
public abstract class PortfolioMarketColumn extends Column implements IMktDataColumn {

    private int m_maxCharsCount;

    public PortfolioMarketColumn(String tag, int weight, int cellResId, String[] headers) {
        super(tag, weight, Gravity.END, cellResId, headers);
    }

    /**
     * A column sized by its widest value (weight -1) rather than by a weight.
     *
     * @param maxCharsCount the widest value, in characters
     */
    public PortfolioMarketColumn(String tag, int weight, int maxCharsCount, int align, int cellResId, String[] headers) {
        super(tag, weight, align, cellResId, headers);
        m_maxCharsCount = maxCharsCount;
    }

    /** The widest value in characters, for a column without weight; 0 if not given. */
    public int maxCharsCount() {
        return m_maxCharsCount;
    }

    /** The position of a portfolio row, else null. */
    public static Position getTableRowPosition(BaseTableRow row) {
        return row instanceof IPortfolioRow ? ((IPortfolioRow) row).position() : null;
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

    /**
     * The text cell of a portfolio column: the value of the row's position, in the colour that the
     * column gives it (frozen market data in the frozen colour).
     */
    public abstract static class PortfolioMarketDataViewHolder extends ViewHolder {
        private final TextView m_textView;
        private final int m_weight;
        private final int m_defaultFgColor;
        private int m_modCount;

        public PortfolioMarketDataViewHolder(View view, int cellId, int weight) {
            super(view);
            m_textView = view.findViewById(cellId);
            m_weight = weight;
            m_defaultFgColor = m_textView.getCurrentTextColor();
        }

        /** The cell text of the position. */
        public abstract String getValue(Position position);

        public TextView textView() {
            return m_textView;
        }

        public int weight() {
            return m_weight;
        }

        public int defaultFgColor() {
            return m_defaultFgColor;
        }

        /** The position of a portfolio row, else null. */
        public Position getTableRowPosition(BaseTableRow row) {
            return PortfolioMarketColumn.getTableRowPosition(row);
        }

        public String getText(BaseTableRow row) {
            final Position position = getTableRowPosition(row);
            return position != null ? getValue(position) : null;
        }

        /** Whether a changed value shows only after the row settles, without a flash. */
        public boolean forceDelayedDisplay() {
            return false;
        }

        public boolean highlightBackgroundValue() {
            return true;
        }

        public boolean highlightForegroundValue() {
            return true;
        }

        public int getFgColor(BaseTableRow row) {
            return m_defaultFgColor;
        }

        /** The colour of the cell when the row's market data is not live (delayed or frozen). */
        public int showModeFgColor(BaseTableRow row, int showMode) {
            final int frozenColor = frozenColorIfNeeded(row);
            return frozenColor == Integer.MAX_VALUE ? getFgColor(row) : frozenColor;
        }

        /** The frozen colour when the row's market data is frozen, else Integer.MAX_VALUE. */
        public int frozenColorIfNeeded(BaseTableRow row) {
            final int showMode = showMode(row);
            return showMode == BaseUIUtil.MKT_DATA_SHOW_MODE_FROZEN || showMode == BaseUIUtil.MKT_DATA_SHOW_MODE_DELAYED_FROZEN
                    ? BaseUIUtil.getColorFromTheme(context(), R.attr.frozen_fg)
                    : Integer.MAX_VALUE;
        }

        @Override
        public void update(BaseTableRow row) {
            update(++m_modCount, row);
        }

        public void update(int modCount, BaseTableRow row) {
            final int showMode = showMode(row);
            update(row, showMode == BaseUIUtil.MKT_DATA_SHOW_MODE_NORMAL ? getFgColor(row) : showModeFgColor(row, showMode));
        }

        public void update(BaseTableRow row, int fgColor) {
            m_textView.setText(getText(row));
            m_textView.setTextColor(fgColor);
        }

        private int showMode(BaseTableRow row) {
            final Position position = getTableRowPosition(row);
            final Record record = position != null ? position.record() : null;
            return record != null
                    ? BaseUIUtil.getMktDataShowMode(record, record.getExchangeOrListingExchange(), false)
                    : BaseUIUtil.MKT_DATA_SHOW_MODE_NORMAL;
        }
    }
}
