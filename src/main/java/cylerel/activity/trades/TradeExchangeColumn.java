/*
 * Trade-list column under key "t.ex" that shows each trade's exchange right-aligned, with EXCH as
 * its header and EXCHANGE as its full name, requesting market data field 10.
 */
package cylerel.activity.trades;

import android.view.Gravity;

import cylerel.app.R;
import cylerel.shared.i18n.L;

public class TradeExchangeColumn extends BaseTradeColumn {

    public static final int WEIGTH = L.getInteger(R.integer.trade_exchange_column_weight);

    public TradeExchangeColumn() {
        super("t.ex", WEIGTH, Gravity.RIGHT, L.getString(R.string.EXCH) );
    }

    @Override
    public String columnName() {
        return L.getString(R.string.EXCHANGE);
    }


    @Override
    public Integer[] getMktDataField() {
        return new Integer[]{10};
    }

    @Override
    public String getTradeText(TradesTableRow row) {
        return row.trade().exchange();
    }
}
