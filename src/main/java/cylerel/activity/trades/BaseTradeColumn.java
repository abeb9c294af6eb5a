/*
 * Base class for single-header columns of the trades table. A subclass supplies getTradeText,
 * which serves as the cell text and, by default, as the sort key. Rows that are not TradesTableRow
 * sort as null, and rows without a trade show null text. Each cell is a TradeViewHolder that
 * reapplies the column alignment on every update and passes extra width on to FixedColumnTextView
 * cells.
 */
package cylerel.activity.trades;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.FixedColumnTextView;
import cylerel.shared.ui.table.FixedColumnTextViewHolder;
import cylerel.shared.ui.table.IExtraWidthSupport;
import cylerel.shared.ui.table.IMktDataColumn;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.util.BaseUIUtil;

public abstract class BaseTradeColumn extends Column implements IMktDataColumn {

    public BaseTradeColumn(
            String idForAqa,
            int weight,
            int align,
            String header0
    ) {
        // Every subclass gets exactly one header string and the shared COLUMN_0 id.
        super(idForAqa, weight, align, R.id.COLUMN_0, new String[]{header0});
        configurable(this);
    }

    public abstract String getTradeText(TradesTableRow row);

    /**
     * The default sort key is the display text; TradeActionColumn overrides this to sort on the
     * raw side instead.
     */
    public Object getTradeValueForSort(TradesTableRow row) {
        return getTradeText(row);
    }

    @Override
    public ViewHolder createViewHolder(final View treeParent) {
        int resId = cellResourceId();
        // The accessibility description is the column's log or AQA id with ".cell" appended.
        final String aqaId = getIdForLogOrAqa() + ".cell";
        BaseUIUtil.accessabilityDescription(treeParent, null, aqaId);
        return new TradeViewHolder(treeParent, resId, weight());
    }

    @Override
    public Object getValueForSort(BaseTableRow row) {
        // Rows of any other type give a null sort key rather than failing the cast.
        return row instanceof TradesTableRow ? getTradeValueForSort((TradesTableRow) row) : null;
    }

    public class TradeViewHolder extends FixedColumnTextViewHolder implements IExtraWidthSupport {

        public TradeViewHolder(View treeParent, int resId, int weight) {
            super(treeParent, resId, weight);
        }

        @Override
        public String getText(BaseTableRow row) {
            String res = null;
            // getTradeText is called only for trade rows whose trade is non-null; in every other
            // case the cell text is null.
            if (row instanceof TradesTableRow) {
                TradesTableRow tr = (TradesTableRow) row;
                if (tr.trade() != null) {
                    res = getTradeText(tr);
                }
            }
            return res;
        }

        @Override
        public void update(BaseTableRow row) {
            super.update(row);
            // Gravity is set after the base update on every bind, so a recycled view always takes
            // this column's alignment.
            textView().setGravity(align());
        }

        @Override
        public void extraWidth(final int result) {
            final TextView tw = textView();
            // Only FixedColumnTextView cells accept extra width; for any other text view the call
            // is ignored.
            if ( tw instanceof FixedColumnTextView) {
                ((FixedColumnTextView) tw).extraWidth(result);
            }
        }
    }
}
