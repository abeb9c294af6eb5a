package cylerel.shared.account.oe2;

import account.AllocationDataHolder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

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

    public TwsToolbar toolbar() {
        return m_toolbar;
    }
}
