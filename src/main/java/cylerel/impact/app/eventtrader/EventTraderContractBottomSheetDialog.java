/*
 * Bottom sheet for one contract, identified by its conidExch string. newInstance stores only that
 * string in the arguments. When the view is built, the Record is looked up again from Control. The
 * layout is made in code: a vertical list with the record's underlying as the title, a message
 * with the company name, and a button. The button closes the sheet and opens Event Trader through
 * single sign-on. requiredMktData lists the fields that the sheet reads from the record.
 */
package cylerel.impact.app.eventtrader;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import control.Control;
import control.Record;

import cylerel.app.R;
import cylerel.shared.i18n.L;
import cylerel.shared.ssoserver.AssoAuthenticator;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;
import cylerel.shared.util.BaseUIUtil;

import mktdata.FlagsHolder;
import mktdata.MktDataField;

import ssoserver.SsoAction;

/**
 * Bottom sheet for an event contract, which is traded in Event Trader rather than here: names the
 * contract and opens Event Trader (single sign-on into the web).
 */
public class EventTraderContractBottomSheetDialog extends TwsBottomSheetDialogFragment {

    private static final String TAG = "EventTraderContractBottomSheetDialog";
    /**
     * The arguments hold only this key, not the Record itself. The view therefore always reads the
     * record that Control holds when the sheet is built.
     */
    private static final String CONIDEX_KEY = "cylerel.eventtrader.conidex";

    public static EventTraderContractBottomSheetDialog newInstance(Record record) {
        final Bundle args = new Bundle();
        args.putString(CONIDEX_KEY, record.conidExch());
        final EventTraderContractBottomSheetDialog dialog = new EventTraderContractBottomSheetDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The market data the sheet shows: the contract's symbol and name.
     */
    public static FlagsHolder requiredMktData() {
        return new FlagsHolder(MktDataField.SYMBOL, MktDataField.COMPANY_NAME);
    }

    public void show(FragmentManager fm) {
        // A sheet already attached under TAG is left as it is, so at most one of these sheets is
        // open at a time.
        if (fm.findFragmentByTag(TAG) == null) {
            show(fm, TAG);
        }
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The record comes from Control by the key saved in newInstance. Its underlying and
        // companyName fill the texts below.
        final Record record = Control.instance().getRecord(requireArguments().getString(CONIDEX_KEY));
        // 16dp is converted to pixels, and the same padding is used on all four sides.
        final int padding = BaseUIUtil.convertDpToPx(16);
        final LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        final TextView title = new TextView(requireContext());
        title.setText(record.underlying());
        root.addView(title);

        final TextView message = new TextView(requireContext());
        message.setText(L.getString(R.string.EVENT_CONTRACT_TRADED_IN_EVENT_TRADER, record.companyName()));
        root.addView(message);

        final Button open = new Button(requireContext());
        open.setText(R.string.OPEN_EVENT_TRADER);
        open.setOnClickListener(v -> {
            // The activity is read before dismiss(). This keeps it available for opening the
            // browser once the sheet is gone. It is null if the sheet is no longer attached, and
            // then nothing is opened.
            final Activity activity = getActivity();
            dismiss();
            if (activity != null) {
                AssoAuthenticator.openBrowser(activity, SsoAction.eventTrader());
            }
        });
        root.addView(open);
        return root;
    }
}
