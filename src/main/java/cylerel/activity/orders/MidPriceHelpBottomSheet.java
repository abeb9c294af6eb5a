package cylerel.activity.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Explains the mid-price order type on the order ticket: a buy (or sell, from the
 * "cylerel.act.contractdetails.orderSide" argument) rests at the middle of the bid and ask,
 * capped by the order's price cap.
 */
public class MidPriceHelpBottomSheet extends TwsBottomSheetDialogFragment {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        char side = args != null ? args.getChar("cylerel.act.contractdetails.orderSide", 'B') : 'B';
        TextView text = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(L.getString(side == 'S' ? R.string.MIDPRICE_HELP_SELL : R.string.MIDPRICE_HELP_BUY));
        return text;
    }
}
