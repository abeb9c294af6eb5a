/*
 * Fills one whole ladder cell per row: the view holder reads the row's bid and ask size info and
 * its price and writes each into its own child view of the cell.
 */
package cylerel.shared.activity.booktrader;

import amc.datamodel.booktrader.BookTraderBaseRow;
import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import cylerel.shared.R;
import cylerel.shared.ui.table.Column;
import cylerel.shared.ui.table.ViewHolder;

/**
 * The whole ladder row (booktrader_row): the bid size, the price and the ask size.
 */
public class BookTraderColumn extends Column {
    public BookTraderColumn() {
        super(100, 0, 0);
    }

    @Override
    public ViewHolder createViewHolder(View cell) {
        return new ViewHolder(cell) {
            @Override
            public void update(BaseTableRow row) {
                // The cast needs every row of this column's table to be a BookTraderBaseRow, and
                // the cell layout must hold text_bid and text_ask as BookTraderBidAskCell views
                // and text_price as a TextView.
                BookTraderBaseRow r = (BookTraderBaseRow) row;
                ((BookTraderBidAskCell) view().findViewById(R.id.text_bid)).setSizeInfo(r.bid());
                ((BookTraderBidAskCell) view().findViewById(R.id.text_ask)).setSizeInfo(r.ask());
                ((TextView) view().findViewById(R.id.text_price)).setText(r.dataRow().price());
            }
        };
    }
}
