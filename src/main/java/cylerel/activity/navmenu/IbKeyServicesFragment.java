package cylerel.activity.navmenu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cylerel.activity.base.BaseActivity;
import cylerel.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The IB Key services of the legacy drawer's header button: the drawer's IB Key entries (the
 * two-factor entry, the debit cards, and Transfer & Pay with the IB Key banking entry); a pick
 * opens the drawer at the entry, expanded and scrolled to.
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
        final NavigationDrawer drawer = ((BaseActivity<?>) requireActivity()).navigationDrawer();
        final List<CharSequence> names = new ArrayList<>();
        final List<Runnable> highlights = new ArrayList<>();
        if (drawer instanceof TwsNavigationDrawer) {
            final TwsNavigationDrawer legacy = (TwsNavigationDrawer) drawer;
            if (legacy.m_twoFactorHolder != null) {
                names.add(getString(R.string.IBKEY_LANDING_TWO_FACTOR_TITLE));
                highlights.add(legacy::expandScrollHighlightTwoFactor);
            }
            if (legacy.m_debitCardHolder != null) {
                names.add(getString(R.string.DEBIT_CARDS));
                highlights.add(legacy::expandScrollHighlightDebitCards);
            }
            if (legacy.m_transferAndPayHolder != null) {
                names.add(getString(R.string.NAVMENU_TRANSFER_PAY));
                highlights.add(legacy::expandScrollHighlightTransferPay);
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names.toArray(new CharSequence[0]), (d, which) -> highlights.get(which).run())
                .setNegativeButton(R.string.CANCEL, null).create();
    }
}
