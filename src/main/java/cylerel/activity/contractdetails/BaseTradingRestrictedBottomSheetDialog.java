package cylerel.activity.contractdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The sheet that tells why the contract can't be traded: the reasons in its arguments
 * ("TRADING_INELIGIBILITY_REASONS") and a button that closes it. Subclasses give the layout.
 */
public abstract class BaseTradingRestrictedBottomSheetDialog extends TwsBottomSheetDialogFragment {

    public abstract int layoutResource();

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResource(), container, false);
        TextView reasons = view.findViewById(R.id.trading_restriction_reasons);
        reasons.setText(requireArguments().getCharSequence("TRADING_INELIGIBILITY_REASONS"));
        view.findViewById(R.id.trading_restriction_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
