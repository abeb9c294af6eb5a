package cylerel.shared.ui.component;

import account.Account;
import account.AllocationDataHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import control.Control;

import cylerel.shared.util.BaseUIUtil;

import java.util.List;

/**
 * Shows the selected account; a tap opens the list of the user's accounts, and the chosen one is
 * handed to the selection listener.
 */
public class AccountChoicerView extends AppCompatTextView {

    /**
     * Told which account the user picked.
     */
    public interface IAccountSelectionListener {
        void onAccountSelected(Account account);
    }

    private IAccountSelectionListener m_listener;
    private boolean m_dropTouchEvents;

    public AccountChoicerView(Context context) {
        this(context, null);
    }

    public AccountChoicerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showAllocationDialog());
    }

    public void selectionListener(IAccountSelectionListener listener) {
        m_listener = listener;
    }

    /**
     * Shows the account (its display name, else its code).
     */
    public void account(Account account) {
        if (Account.isNullOrHint(account)) {
            setText("");
        } else {
            setText(account.displayName() != null ? account.displayName() : account.accountOrAllocId());
        }
    }

    /**
     * True to let touches pass through to the parent, which then opens the list itself.
     */
    public void dropTouchEvents(boolean drop) {
        m_dropTouchEvents = drop;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !m_dropTouchEvents && super.onTouchEvent(event);
    }

    /**
     * The list of the user's accounts, with the selected one checked.
     */
    public void showAllocationDialog() {
        final AllocationDataHolder holder = Control.instance().allocatDataHolder();
        if (holder == null) {
            return;
        }
        final List<Account> accounts = holder.accounts();
        final String[] names = new String[accounts.size()];
        int checked = -1;
        for (int i = 0; i < accounts.size(); i++) {
            final Account account = accounts.get(i);
            names[i] = account.displayName() != null ? account.displayName() : account.accountOrAllocId();
            if (account == Control.instance().account()) {
                checked = i;
            }
        }
        BaseUIUtil.createDialogBuilder(getContext())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    final Account account = accounts.get(which);
                    account(account);
                    if (m_listener != null) {
                        m_listener.onAccountSelected(account);
                    }
                })
                .show();
    }
}
