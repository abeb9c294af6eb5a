/*
 * Trades table column that shows each trade's side as a short action name, colored by side. The
 * display text maps the raw side through Side.get, while sorting uses the raw side string. The
 * cell uses its own layout and text field id and a string sorter.
 */
package cylerel.activity.trades;

import amc.table.BaseTableRow;

import android.view.View;

import control.Side;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.ui.table.sort.Sorter;

import trades.Trade;

public class TradeActionColumn extends BaseTradeColumn {

    /**
     * Read from resources once, when the class is initialized.
     */
    public static final int WEIGTH = L.getInteger(R.integer.trade_action_column_weight);

    public TradeActionColumn() {
        super("t.ac", WEIGTH, 5, L.getString(R.string.ACTION));
        cellLayoutId(R.layout.trade_row_action_column);
        cellResourceId(R.id.action_text_field);
        sorter(Sorter.STRING_SORTER);
    }

    @Override
    public Integer[] getMktDataField() {
        return new Integer[] {2};
    }

    @Override
    public String getTradeText(final TradesTableRow row) {
        final Trade trade = row.trade();
        Side side = null;
        // A null trade or a null side gives null text; Side.get is only ever called with a
        // non-null side.
        if (trade != null && trade.side() != null) {
            side = Side.get(trade.side());
        }
        return side != null ? side.tradeActionNameShort() : null;
    }

    @Override
    public Object getTradeValueForSort(TradesTableRow row) {
        final Trade trade = row.trade();
        return trade != null && trade.side() != null ? trade.side().toString() : null;
    }

    @Override
    public ViewHolder createViewHolder(final View treeParent) {
        int resId = cellResourceId();
        // Same holder as the base, plus a text color taken from the row's side, applied after the
        // base update.
        return new TradeViewHolder(treeParent, resId, weight()) {
            @Override
            public void update(BaseTableRow row) {
                super.update(row);
                if (row instanceof TradesTableRow) {
                    final TradesTableRow tbrow = (TradesTableRow) row;
                    // Rows without a trade get no color here and keep whatever color the recycled
                    // view already had.
                    if (tbrow.trade() != null) {
                        final int color = tbrow.getSideColor(treeParent.getContext());
                        textView().setTextColor(color);
                    }
                }
            }
        };
    }
}
