package cylerel.shared.account.oe2;

import account.Account;
import account.AllocationDataHolder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connection.util.BaseUtils;

import control.Control;

import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.AccountChooserAdapter;

/**
 * Account chooser put into a toolbar: it shows the app's account, follows its changes and lets
 * the user choose another one, until stopListenAccount. It shows only when the user has more
 * than one account and is not forced hidden.
 */
public class Oe2AccountSpinnerHolder {

    private final TwsToolbar m_toolbar;
    private final AccountChooserAdapter m_adapter;
    private final View m_chooserView;
    private boolean m_forceHide;

    public Oe2AccountSpinnerHolder(Activity activity, TwsToolbar toolbar) {
        m_toolbar = toolbar;
        m_adapter = AccountChooserAdapter.createGeneralAccountChooserAdapter(activity);
        m_adapter.addIntoContainer(toolbar);
        m_chooserView = toolbar.getChildAt(toolbar.getChildCount() - 1);
        m_adapter.onResume();
        updateAccountSelectorContainerVisibility();
    }

    /**
     * Stops following the app's account and takes the chooser out of the toolbar.
     */
    public void stopListenAccount() {
        m_adapter.onPause();
        final ViewGroup parent = (ViewGroup) m_chooserView.getParent();
        if (parent != null) {
            parent.removeView(m_chooserView);
        }
    }

    /**
     * True hides the chooser whatever the accounts; applied by
     * updateAccountSelectorContainerVisibility.
     */
    public void forceHide(boolean forceHide) {
        m_forceHide = forceHide;
    }

    public void updateAccountSelectorContainerVisibility() {
        final AllocationDataHolder holder = Control.instance().allocatDataHolder();
        final boolean multipleAccounts = holder != null && !holder.singleAccountSetup();
        m_chooserView.setVisibility(!m_forceHide && multipleAccounts ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the account in a pair of labels: the account's name, and under it (when that label is
     * given) its account code where it differs from the name. With no account the name label
     * shows noAccountText (empty for null) and the code label is gone; so is it under limited
     * navigation.
     */
    public static void updateAccountLabels(TextView accountTypeTV, TextView accountTV, Account account, String noAccountText, boolean limitedNavigation) {
        final boolean noAccount = Account.isNullOrHint(account);
        final String name = noAccount ? BaseUtils.notNull(noAccountText) : account.displayName();
        accountTV.setText(name);
        if (accountTypeTV != null) {
            final String code = noAccount ? null : account.accountCode();
            final boolean showCode = !limitedNavigation && BaseUtils.isNotNull(code) && !code.equals(name);
            accountTypeTV.setText(showCode ? code : "");
            accountTypeTV.setVisibility(showCode ? View.VISIBLE : View.GONE);
        }
    }

    public TwsToolbar toolbar() {
        return m_toolbar;
    }
}
