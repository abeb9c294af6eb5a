/*
 * Column showing each order's last traded price, sorted numerically. Each cell renders the price
 * through PriceRenderer and adds a tick decoration that reflects the record's ticker direction.
 */
package cylerel.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.activity.liveorders.BaseOrdersColumn;
import cylerel.shared.activity.liveorders.LiveOrderRow;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.table.PriceRenderer;
import cylerel.shared.ui.table.ViewHolder;
import cylerel.shared.ui.table.sort.Sorter;

import mktdata.MktDataField;

import orders.OrderDataRecord;

public class OrdersLastColumn extends BaseOrdersColumn {
    public static final int WEIGHT = L.getInteger(R.integer.orders_last_column_weight);
    /**
     * Horizontal pixel offset for the tick decoration, read once from a dimension resource.
     */
    public static final int TICK_X_OFFSET = L.getDimensionPixels(R.dimen.orders_last_column_tick_offset);

    @Override
    public Integer[] getMktDataField() {
        // Requests both the last price and the ticker field, which supplies the direction used for
        // the tick decoration.
        return new Integer[] {MktDataField.LAST_PRICE, MktDataField.TICKER};
    }

    public OrdersLastColumn() {

        super("o.lst", WEIGHT, 5, L.getString(R.string.LAST));
        sorter(Sorter.DOUBLE_SORTER);
    }

    @Override
    public String getOrderText(LiveOrderRow row) {
        return row.record().lastPrice();
    }

    @Override
    public Object getValueForSort(BaseTableRow row) {
        return getDoubleForSort(row);
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        final int cellResourceId = cellResourceId();
        return new OrderViewHolder(v, cellResourceId, weight()) {
            @Override
            public void update(BaseTableRow br) {
                TextView tv = textView();
                LiveOrderRow row = (LiveOrderRow) br;
                PriceRenderer.prepare(row, tv, OrdersLastColumn.this.getOrderText(row));
                OrderDataRecord record = row.record();
                // A row without a record passes direction 0 to the tick decoration.
                PriceRenderer.prepareTickDecorationIfNeeded(tv, (record != null ? record.tickerDirection() : 0), TICK_X_OFFSET);
                super.update(br);
            }
        };
    }

}
