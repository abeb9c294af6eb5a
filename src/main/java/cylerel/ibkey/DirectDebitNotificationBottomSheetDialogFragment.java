/*
 * Shows a bottom sheet for one DirectDebitNotificationType. show() copies the caller's bundle,
 * adds the type's name to it and attaches the sheet under a fixed tag. onCreateView reads the type
 * back to fill in the title, message and button texts from its string ids. A click hands the same
 * arguments to DirectDebitUtils to open the direct debit screen, then closes the sheet.
 */
package cylerel.ibkey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cylerel.shared.R;
import cylerel.shared.i18n.L;
import cylerel.shared.util.DirectDebitUtils;

/**
 * In-app notice about direct debit requests. Its button opens the direct debit screen with the
 * transaction data the sheet was shown with (see DirectDebitUtils.createBundle).
 */
public class DirectDebitNotificationBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "DirectDebitNotificationBottomSheetDialogFragment";
    private static final String TYPE = "cylerel.ibkey.dd_notification_type";

    /** A sheet that is already open stays as it is and no second one is added. */
    public static void show(FragmentManager fragmentManager, DirectDebitNotificationType type, Bundle bundle) {
        if (fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        // The bundle is copied so that adding the type key leaves the caller's bundle unchanged. A
        // null bundle gives arguments that hold only the type.
        Bundle args = bundle != null ? new Bundle(bundle) : new Bundle();
        args.putString(TYPE, type.name());
        DirectDebitNotificationBottomSheetDialogFragment fragment = new DirectDebitNotificationBottomSheetDialogFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ibkey_dd_notification_bottom_sheet, container, false);
        // The type is read back by the name that show() stored with type.name().
        DirectDebitNotificationType type = DirectDebitNotificationType.valueOf(requireArguments().getString(TYPE));
        ((TextView) root.findViewById(R.id.ddNotificationTitle)).setText(L.getString(type.titleId()));
        ((TextView) root.findViewById(R.id.ddNotificationMessage)).setText(L.getString(type.messageId()));
        Button action = root.findViewById(R.id.ddNotificationAction);
        action.setText(L.getString(type.actionId()));
        action.setOnClickListener(v -> {
            // The arguments hold the caller's transaction keys plus the type key, and
            // DirectDebitUtils extracts the transaction data from them. The sheet is dismissed
            // after the screen is opened.
            DirectDebitUtils.openDirectDebitScreen(requireActivity(), DirectDebitUtils.getTransactionData(getArguments()));
            dismiss();
        });
        return root;
    }
}
