/*
 * Shows a bottom sheet with one row for each account id that the callback allows, and reports the
 * tapped account and the sheet's closing to that callback. Callers configure the sheet with the
 * chained DataHolder builder and open it with showIfNeeded. showIfNeeded sets the holder and
 * callback straight on the fragment, not in its arguments, so after the system re-creates the
 * sheet both are null and the sheet closes itself. showSystemAccountChooser builds a callback that
 * offers every account in the session's allocation data and makes the tapped one the app's
 * account.
 */
package cylerel.shared.account.oe2;

import account.Account;
import account.AllocationDataHolder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import control.Control;

import cylerel.shared.account.ExpandableAllocationDisplayMode;
import cylerel.shared.account.IExpandableAllocationDialogCallback;
import cylerel.shared.ui.TwsBottomSheetDialogFragment;
import cylerel.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import utils.Optional;

/**
 * Bottom sheet that lists the user's accounts to choose one; the choice goes to the callback.
 */
public class Oe2AccountBottomSheetDialogFragment extends TwsBottomSheetDialogFragment {

    /**
     * The same tag is used to show the sheet and to look for one already showing, which keeps a
     * second sheet from opening.
     */
    private static final String TAG = "Oe2AccountBottomSheetDialogFragment";

    /**
     * What the chooser offers.
     */
    public static class DataHolder {
        /**
         * Empty by default, so no row is marked selected.
         */
        private Optional<Account> m_selectedAccount = Optional.empty();
        /**
         * True by default, so the selected row stays tappable unless this is turned off.
         */
        private boolean m_allowSelectCurrent = true;
        private ExpandableAllocationDisplayMode m_allocationDisplayMode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT;
        private boolean m_allowManageAccount;

        /**
         * The account shown as selected.
         */
        public DataHolder selectedAccount(Optional<Account> account) {
            m_selectedAccount = account;
            return this;
        }

        /**
         * Whether the selected account may be chosen again.
         */
        public DataHolder allowSelectCurrent(boolean allow) {
            m_allowSelectCurrent = allow;
            return this;
        }

        public DataHolder allocationDisplayMode(ExpandableAllocationDisplayMode mode) {
            m_allocationDisplayMode = mode;
            return this;
        }

        public DataHolder allowManageAccount(boolean allow) {
            m_allowManageAccount = allow;
            return this;
        }

        public Optional<Account> selectedAccount() {
            return m_selectedAccount;
        }

        public boolean allowSelectCurrent() {
            return m_allowSelectCurrent;
        }

        public ExpandableAllocationDisplayMode allocationDisplayMode() {
            return m_allocationDisplayMode;
        }

        public boolean allowManageAccount() {
            return m_allowManageAccount;
        }
    }

    /**
     * Set only by showIfNeeded and not kept in saved state.
     */
    private DataHolder m_dataHolder;
    private IExpandableAllocationDialogCallback m_callback;

    /**
     * Shows the chooser unless one is already shown.
     */
    public static void showIfNeeded(FragmentManager fm, DataHolder dataHolder, IExpandableAllocationDialogCallback callback) {
        // When a fragment is already registered under the tag, this call does nothing and the
        // given holder and callback are dropped.
        if (fm.findFragmentByTag(TAG) != null) {
            return;
        }
        final Oe2AccountBottomSheetDialogFragment fragment = new Oe2AccountBottomSheetDialogFragment();
        fragment.m_dataHolder = dataHolder;
        fragment.m_callback = callback;
        fragment.show(fm, TAG);
    }

    /**
     * The chooser of the app's account: every account of the session, and the choice becomes the
     * account the app works with.
     */
    public static void showSystemAccountChooser(FragmentManager fm) {
        final Account current = Control.instance().account();
        // allowSelectCurrent(false) shows the current account's row as selected but disabled, so
        // it cannot be chosen again.
        showIfNeeded(fm, new DataHolder().selectedAccount(Optional.ofNullable(current)).allowSelectCurrent(false),
                new IExpandableAllocationDialogCallback() {
                    @Override
                    public void onAllocationSelected(Account account) {
                        Control.instance().account(account);
                    }

                    @Override
                    public List<String> allowedAllocationIds() {
                        final List<String> ids = new ArrayList<>();
                        // With no allocation data the list is empty and the sheet shows no rows.
                        final AllocationDataHolder holder = Control.instance().allocatDataHolder();
                        if (holder != null) {
                            for (Account account : holder.accounts()) {
                                ids.add(account.accountOrAllocId());
                            }
                        }
                        return ids;
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_callback == null) {
            // Recreated by the system: the callback is gone, so there is nobody to answer.
            dismissAllowingStateLoss();
            return null;
        }
        final LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // With no selected account, no row is marked selected.
        final Account selected = m_dataHolder.selectedAccount().orElse(null);
        // Each row gets 16 dp of padding on every side, converted to pixels because setPadding
        // takes pixels.
        final int padding = BaseUIUtil.convertDpToPx(16);
        for (String id : m_callback.allowedAllocationIds()) {
            final Account account = AllocationDataHolder.findAccountByAllocId(id);
            // An id that no longer resolves to an account is skipped, so the sheet can have fewer
            // rows than there are ids.
            if (account == null) {
                continue;
            }
            // Rows match the selected account by accountOrAllocId, the same id form that the
            // system chooser lists.
            final boolean isSelected = selected != null && id.equals(selected.accountOrAllocId());
            final TextView row = new TextView(requireContext());
            row.setPadding(padding, padding, padding, padding);
            // When the account has no display name, the row shows its id instead.
            row.setText(account.displayName() != null ? account.displayName() : id);
            row.setSelected(isSelected);
            // Only the selected row can be disabled, and only when allowSelectCurrent is false; a
            // disabled row gets no click listener.
            if (isSelected && !m_dataHolder.allowSelectCurrent()) {
                row.setEnabled(false);
            } else {
                row.setOnClickListener(v -> {
                    final IExpandableAllocationDialogCallback callback = m_callback;
                    // The sheet closes before the choice is reported, and the close also reaches
                    // the callback's onDismissed through onDismiss.
                    dismiss();
                    callback.onAllocationSelected(account);
                });
            }
            list.addView(row);
        }
        final ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is null after the system re-creates the sheet, when onCreateViewGuarded has
        // already dismissed it and there is nobody to tell.
        if (m_callback != null) {
            m_callback.onDismissed();
        }
    }
}
