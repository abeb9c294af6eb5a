/*
 * Table column showing each live order's side as a localized BUY or SELL label, sorted as a
 * string. Its view holder also colors the text with the row's side color.
 */
package cylerel.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;

import control.Side;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.BaseOrdersColumn;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.ui.table.sort.Sorter;

public class OrdersActionColumn extends BaseOrdersColumn {

    public static final int WEIGTH = L.getInteger(R.integer.orders_action_column_weight);
    public OrdersActionColumn() {
        // Registered under the id "o.ac" with a weight read from resources and the localized
        // ACTION header.
        super("o.ac", WEIGTH, 5, L.getString(R.string.ACTION));
        sorter(Sorter.STRING_SORTER);
    }

    @Override
    public String getOrderText(LiveOrderRow row) {
        Character side_ = row.side();
        // A row without a side shows an empty cell instead of a label.
        if(side_ == null)
            return "";
        Side side = Side.get(side_);
        // Any side that Side.get does not report as buy side is labelled SELL.
        return L.getString(side.isBuySide() ? R.string.BUY : R.string.SELL);
    }

    @Override
    public Integer[] getMktDataField() {
        // No market data is requested, because the side comes from the order row itself.
        return new Integer[0];
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        final int cellResourceId = cellResourceId();
        return new OrderViewHolder(v, cellResourceId, weight()) {
            @Override
            public void update(int position, BaseTableRow row) {
                super.update(position, row);
                // Only LiveOrderRow rows get the side color. Other row types keep whatever color
                // the base update set.
                if(row instanceof LiveOrderRow) {
                    textView().setTextColor(((LiveOrderRow)row).getSideColor(v.getContext()));
                }
            }
        };
    }
}
