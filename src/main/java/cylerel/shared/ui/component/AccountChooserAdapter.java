package cylerel.shared.ui.component;

import account.Account;
import account.IAccountListener;

import android.content.Context;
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

    public AccountChooserAdapter(AccountChoicerView accountChooser) {
        m_accountChooser = accountChooser;
        m_accountListener = account -> m_accountChooser.post(() -> m_accountChooser.account(account));
        m_accountChooser.selectionListener(account -> {
            if (m_sendRequest) {
                Control.instance().account(account);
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
        final Account account = Control.instance().account();
        m_accountChooser.account(account);
    }

    public void onPause() {
        if (m_resumed) {
            m_resumed = false;
            Control.instance().removeAccountListener(m_accountListener);
        }
    }
}
