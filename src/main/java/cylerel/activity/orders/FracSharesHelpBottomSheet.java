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
 * Explains fractional shares on the order ticket: a quantity may have decimals, or the order may
 * be for a cash amount.
 */
public class FracSharesHelpBottomSheet extends TwsBottomSheetDialogFragment {

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(L.getString(R.string.FRACTIONAL_SHARES_HELP));
        return text;
    }
}
