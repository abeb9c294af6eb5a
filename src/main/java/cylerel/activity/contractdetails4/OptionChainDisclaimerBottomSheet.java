/*
 * Builds a bottom sheet whose only content is a TextView holding the localized option chain
 * disclaimer, padded 16dp on each side. newInstance creates the sheet, and getTAG gives the tag to
 * show it under.
 */
package cylerel.activity.contractdetails4;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Bottom sheet with the option chain disclaimer, shown over the option chain screen.
 */
public class OptionChainDisclaimerBottomSheet extends TwsBottomSheetDialogFragment {

    private static final String TAG = "OptionChainDisclaimerBottomSheet";

    public static OptionChainDisclaimerBottomSheet newInstance() {
        return new OptionChainDisclaimerBottomSheet();
    }

    /** The tag the sheet is shown under. */
    public static String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        // Converts 16dp to pixels for the display density, so a density of 2.0 gives 32; the cast
        // drops any fraction.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setText(L.getString(R.string.OPTION_CHAIN_DISCLAIMER));
        return text;
    }
}
