/*
 * Shows a bottom sheet saying a contract can't be traded in this app. showDialog stores the
 * record's conidExch string in the fragment arguments. onCreateViewGuarded looks the record up
 * again through Control by that string and builds a message and an OK button in code. Keeping only
 * the key in the arguments lets the same code rebuild a sheet recreated from its saved arguments.
 * requiredMktData names the symbol and security type fields that the message is built from.
 */
package cylerel.impact.app.unsupported;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import control.Control;
import control.Record;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;
import cylerel.shared.util.BaseUIUtil;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

/**
 * Bottom sheet telling the user that the contract cannot be traded in this app.
 */
public class UnsupportedContractBottomSheetDialog extends TwsBottomSheetDialogFragment {

    /**
     * Doubles as the fragment-manager tag, so showDialog can find a sheet that is already shown by
     * looking this tag up.
     */
    private static final String TAG = "UnsupportedContractBottomSheetDialog";
    private static final String CONIDEX_KEY = "cylerel.unsupported.conidex";

    /**
     * Shows the sheet for the record's contract, unless one is already shown.
     */
    public static void showDialog(FragmentActivity activity, Record record) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        // A second call while a sheet is attached returns here, so repeated calls don't stack
        // sheets on top of each other.
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        final Bundle args = new Bundle();
        args.putString(CONIDEX_KEY, record.conidExch());
        final UnsupportedContractBottomSheetDialog dialog = new UnsupportedContractBottomSheetDialog();
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /**
     * The market data the sheet shows: the contract's symbol and security type.
     */
    public static FlagsHolder requiredMktData() {
        return new FlagsHolder(MktDataField.SYMBOL, MktDataField.SEC_TYPE);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments rather than kept in a field, so a sheet restored from its saved
        // state finds the same record.
        final Record record = Control.instance().getRecord(requireArguments().getString(CONIDEX_KEY));
        // 16 dp converted to pixels, used as padding on all four sides of the column.
        final int padding = BaseUIUtil.convertDpToPx(16);
        final LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        final TextView message = new TextView(requireContext());
        message.setText(L.getString(R.string.CONTRACT_NOT_SUPPORTED_IN_APP, record.underlying(), record.secType()));
        root.addView(message);

        final Button ok = new Button(requireContext());
        ok.setText(R.string.OK);
        // OK only dismisses the sheet and sends nothing.
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok);
        return root;
    }
}
