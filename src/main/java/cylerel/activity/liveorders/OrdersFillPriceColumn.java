/*
 * Column showing an order's average fill price from the order record, sorted numerically. Each
 * cell's text goes through PriceRenderer so price styling follows the row.
 */
package cylerel.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.BaseOrdersColumn;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.PriceRenderer;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.ui.table.sort.Sorter;

import mktdata.MktDataField;

public class OrdersFillPriceColumn extends BaseOrdersColumn{
    public static final int WEIGTH = L.getInteger(R.integer.orders_fill_price_column_weight);
    public OrdersFillPriceColumn() {
        super("o.fp", WEIGTH, 5, L.getString(R.string.PRICE));
        sorter(Sorter.DOUBLE_SORTER);
    }

    @Override
    public Integer[] getMktDataField() {
        // Requests the AVERAGE_PRICE market data field for this column.
        return new Integer[]{MktDataField.AVERAGE_PRICE};
    }

    @Override
    public String getOrderText(LiveOrderRow row) {
        // Display text is the record's avgPrice string as delivered.
        return row.record().avgPrice();
    }

    @Override
    public Object getValueForSort(BaseTableRow row) {
        // Sorting uses the numeric value, not the text, so for example 9.5 sorts before 10.25.
        return getDoubleForSort(row);
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        final int cellResourceId = cellResourceId();
        return new OrderViewHolder(v, cellResourceId, weight()) {
            @Override
            public void update(int position, BaseTableRow br) {
                // The base update runs first, and PriceRenderer.prepare then writes the price into
                // the same text view. Unlike the action column, the row is cast without a type
                // check.
                super.update(position, br);
                LiveOrderRow row = (LiveOrderRow) br;
                PriceRenderer.prepare(row, textView(), OrdersFillPriceColumn.this.getOrderText(row));
            }
        };
    }

}
