/*
 * Trade-list column under key "t.co" that shows each trade's commission right-aligned, with a
 * short COMM header and market data field 11.
 */
package cylerel.activity.trades;

import android.view.Gravity;

import cylerel.app.R;
import cylerel.shared.i18n.L;

public class TradeCommissionColumn extends BaseTradeColumn {

    public static final int WEIGTH = L.getInteger(R.integer.trade_comission_column_weight);

    @Override
    public String shortTitle() {
        return L.getString(R.string.COMM);
    }

    public TradeCommissionColumn() {
        super("t.co", WEIGTH, Gravity.RIGHT, L.getString(R.string.COMMISSION));
    }

    @Override
    public Integer[] getMktDataField() {
        return new Integer[]{11};
    }

    @Override
    public String getTradeText(TradesTableRow row) {
        Double commission = row.trade().comission();
        // A missing commission yields null, not the text "null"; otherwise Double.toString is
        // used, so 2.5 shows as "2.5".
        return commission == null ? null : commission.toString();
    }
}
