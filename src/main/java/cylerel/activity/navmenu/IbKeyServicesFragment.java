package cylerel.activity.navmenu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cylerel.app.R;

/**
 * The IB Key services of the legacy drawer's header button: the IB Key entries of the Transfer &
 * Pay section, offered where the menu has them.
 */
public class IbKeyServicesFragment extends DialogFragment {

    private static final String TAG = "cylerel.activity.navmenu.IbKeyServicesFragment";

    /**
     * The button opens the services.
     */
    public static void setupServicesButton(TextView button, FragmentManager fragmentManager) {
        button.setOnClickListener(v -> new IbKeyServicesFragment().show(fragmentManager, TAG));
    }

    /**
     * The button shows only where the menu has IB Key services.
     */
    public static void updateServicesButton(TextView button) {
        button.setVisibility(TwsMenuItemProvider.INSTANCE.hasIbKeyItemInTransferPay() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MenuItemDataHolder banking = TwsMenuItemProvider.INSTANCE.getMenuItems(requireActivity(), false).get("IBKEY_BANKING");
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(R.string.IBKEY_DEBITCARD_BANKING_TITLE);
        if (banking != null) {
            builder.setItems(new CharSequence[] {banking.shortCaption()}, (d, which) -> {
                if (banking.intent() != null) {
                    startActivity(banking.intent());
                }
            });
        }
        return builder.setNegativeButton(R.string.CANCEL, null).create();
    }
}
