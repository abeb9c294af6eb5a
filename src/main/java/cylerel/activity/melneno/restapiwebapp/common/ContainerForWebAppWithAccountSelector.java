package cylerel.activity.melneno.restapiwebapp.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import control.Control;

import cylerel.activity.melneno.WebDrivenFragment;
import cylerel.app.R;
import cylerel.shared.activity.configmenu.IPageConfigurable;
import cylerel.shared.ui.component.AccountChoicerView;
import cylerel.shared.ui.component.AccountChooserAdapter;
import cylerel.shared.util.BaseUIUtil;

/**
 * Container of a web app page with an account chooser above it (in account_selector_container):
 * the chosen account becomes the app's account and is passed on to the page.
 *
 * @param <ChildFragmentType> type of the web app page
 */
public abstract class ContainerForWebAppWithAccountSelector<ChildFragmentType extends WebDrivenFragment> extends BaseContainerForWebAppWithAccountSelector<ChildFragmentType> {

    private ViewGroup m_accountChooserContainer;
    private AccountChooserAdapter m_accountChooserAdapter;

    @Override
    public int layout() {
        return R.layout.web_app_container_with_acc_chooser;
    }

    @Override
    public void postOnViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.postOnViewCreatedGuarded(view, savedInstanceState);
        m_accountChooserContainer = view.findViewById(R.id.account_selector_container);
        if (m_accountChooserContainer != null) {
            m_accountChooserContainer.removeAllViews();
            m_accountChooserAdapter = AccountChooserAdapter.createGeneralAccountChooserAdapter(view.getContext());
            m_accountChooserAdapter.addIntoContainer(m_accountChooserContainer);
        }
        if (!accountChooserEnabled()) {
            BaseUIUtil.visibleOrGone(m_accountChooserContainer, false);
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        if (m_accountChooserAdapter != null) {
            m_accountChooserAdapter.onResume();
        }
        Control.instance().addAccountListener(accountListener());
    }

    @Override
    public void onPauseGuarded() {
        Control.instance().removeAccountListener(accountListener());
        if (m_accountChooserAdapter != null) {
            m_accountChooserAdapter.onPause();
        }
        super.onPauseGuarded();
    }

    /**
     * Kinds of allocations the chooser offers besides single accounts, as flags; none by default.
     */
    public long accountChooserAllocations() {
        return 0L;
    }

    /**
     * Whether the page gets an account chooser at all.
     */
    public boolean accountChooserEnabled() {
        return true;
    }

    @Override
    public void showAccountChooserInGUI(boolean show) {
        ViewGroup container = m_accountChooserContainer;
        if (container != null) {
            container.post(() -> BaseUIUtil.visibleOrGone(container, show && accountChooserEnabled()));
        }
    }

    /**
     * The page configuration menu belongs to the screen.
     */
    @Override
    public void dismissPageConfigurationDialog() {
        Activity activity = getActivity();
        if (activity instanceof IPageConfigurable) {
            ((IPageConfigurable) activity).dismissPageConfigurationDialog();
        }
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        return m_accountChooserAdapter != null ? m_accountChooserAdapter.accountChooser() : null;
    }
}
