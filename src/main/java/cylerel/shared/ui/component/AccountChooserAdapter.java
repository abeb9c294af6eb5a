package cylerel.shared.ui.component;

import account.Account;
import account.IAccountListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import control.Control;

import cylerel.shared.R;

/**
 * Keeps an AccountChoicerView in step with the app's account while resumed. By default a choice
 * in the view becomes the app's account; with setSendRequest(false) the view only shows the
 * choice.
 */
public class AccountChooserAdapter {

    private final AccountChoicerView m_accountChooser;
    private final IAccountListener m_accountListener;
    private boolean m_sendRequest = true;
    private boolean m_resumed;
    private boolean m_ignorePrivacyMode = true;
    private AccountChoicerView.IAccountSelectionListener m_selectionListener;

    public AccountChooserAdapter(AccountChoicerView accountChooser) {
        m_accountChooser = accountChooser;
        m_accountListener = account -> m_accountChooser.post(() -> showAccount(account));
        m_accountChooser.selectionListener(account -> {
            showAccount(account);
            if (m_sendRequest) {
                Control.instance().account(account);
            }
            if (m_selectionListener != null) {
                m_selectionListener.onAccountSelected(account);
            }
        });
    }

    /**
     * An adapter over a new chooser view with id acc_spinner.
     */
    public static AccountChooserAdapter createGeneralAccountChooserAdapter(Context context) {
        final AccountChoicerView view = new AccountChoicerView(context);
        view.setId(R.id.acc_spinner);
        return new AccountChooserAdapter(view);
    }

    /**
     * An adapter over the chooser view that the layout is made of (its root).
     *
     * @param dropTouchEvents true to let touches pass to the container, which opens the list
     * @param ignorePrivacyMode false to show a mask instead of the account while the screen is in
     *                          privacy mode
     * @param listener also told of the account the user picks; may be null
     */
    public static AccountChooserAdapter createCustomAccountChooserAdapter(Context context, int layoutId, boolean dropTouchEvents,
                                                                          boolean ignorePrivacyMode, AccountChoicerView.IAccountSelectionListener listener) {
        final AccountChoicerView view = (AccountChoicerView) LayoutInflater.from(context).inflate(layoutId, null);
        view.dropTouchEvents(dropTouchEvents);
        final AccountChooserAdapter adapter = new AccountChooserAdapter(view);
        adapter.m_ignorePrivacyMode = ignorePrivacyMode;
        adapter.m_selectionListener = listener;
        return adapter;
    }

    public void setSendRequest(boolean sendRequest) {
        m_sendRequest = sendRequest;
    }

    public void addIntoContainer(ViewGroup container) {
        container.addView(m_accountChooser, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public AccountChoicerView accountChooser() {
        return m_accountChooser;
    }

    /**
     * Shows the app's account and follows its changes.
     */
    public void onResume() {
        if (!m_resumed) {
            m_resumed = true;
            Control.instance().addAccountListener(m_accountListener);
        }
        showAccount(Control.instance().account());
    }

    public void onPause() {
        if (m_resumed) {
            m_resumed = false;
            Control.instance().removeAccountListener(m_accountListener);
        }
    }

    private void showAccount(Account account) {
        m_accountChooser.account(account);
        if (!m_ignorePrivacyMode && !Account.isNullOrHint(account) && PrivacyModeTextView.privacyMode(m_accountChooser.getContext())) {
            m_accountChooser.setText(PrivacyModeTextView.MASK);
        }
    }
}
