/*
 * Trades table column that shows the trade's price string under the AVG_PRICE header, with AVG_PX
 * as its short title.
 */
package cylerel.activity.trades;

import cylerel.app.R;
import cylerel.shared.i18n.L;

public class TradeAvgPriceColumn extends BaseTradeColumn {

    public static final int WEIGTH = L.getInteger(R.integer.trade_avg_price_column_weight);
    @Override
    public String shortTitle() {
        return L.getString(R.string.AVG_PX);
    }
    public TradeAvgPriceColumn() {
        super("t.ap", WEIGTH, 5, L.getString(R.string.AVG_PRICE));
    }

    @Override
    public Integer[] getMktDataField() {
        return new Integer[] {6};
    }

    @Override
    public String getTradeText(TradesTableRow row) {
        // The trade is used unchecked; the view holder calls this only after confirming the trade
        // is non-null.
        return row.trade().price();
    }
}
