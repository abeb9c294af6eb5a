/*
 * Hosts a child REST web app fragment and puts an account spinner on each toolbar of its activity,
 * configured from the page's display rules. On each resume it stops and drops the previous
 * holders, creates new ones and registers the account listener. onDestroy removes that listener
 * and releases the holders. Requests from the web app to show or hide the chooser are applied to
 * every holder.
 */
package cylerel.impact.lens;

import control.Control;

import cylerel.activity.base.BaseActivity;
import cylerel.activity.base.BaseFragmentActivity;
import cylerel.activity.melneno.restapiwebapp.RestWebAppFragment;
import cylerel.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import cylerel.shared.account.oe2.DisplayRulesAccountSpinnerHolder;
import cylerel.shared.account.oe2.Oe2AccountSpinnerHolder;
import cylerel.shared.ui.TwsToolbar;
import cylerel.shared.ui.component.AccountChoicerView;
import cylerel.shared.web.BaseDisplayRule;

import java.util.ArrayList;
import java.util.List;

public abstract class ImpactContainerForWebAppWithAccountSelector<ChildFragmentType extends RestWebAppFragment> extends BaseContainerForWebAppWithAccountSelector<ChildFragmentType> {

    private final List<Oe2AccountSpinnerHolder> m_accountSpinnerHolderList = new ArrayList<>();


    @Override
    public BaseFragmentActivity.ToolbarBehavior toolbarBehavior() {
        // A transparent-header display rule switches the toolbar to ALPHA; otherwise the base
        // behavior is kept.
        return (BaseDisplayRule.transparentHeader(displayRules())) ? BaseFragmentActivity.ToolbarBehavior.ALPHA : super.toolbarBehavior();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Old holders are stopped before the list is rebuilt, so repeated resumes leave one
        // listening holder per toolbar.
        for (Oe2AccountSpinnerHolder accountSpinnerHolder : m_accountSpinnerHolderList) {
            accountSpinnerHolder.stopListenAccount();
        }
        m_accountSpinnerHolderList.clear();
        BaseActivity activity = getBaseActivity();
        List<TwsToolbar> twsToolbars = (List<TwsToolbar>) activity.getTwsToolbars();
        for (TwsToolbar toolbar : twsToolbars) {
            m_accountSpinnerHolderList.add(new DisplayRulesAccountSpinnerHolder(activity, toolbar, displayRules(), !accountChooserRespectPrivacyMode()));
        }
        // This is always true, because changeAccountInApp is final and returns true.
        if (changeAccountInApp()) {
            Control.instance().addAccountListener(accountListener());
        }
    }

    @Override
    public void showAccountChooserInGUI(boolean showAccountChooserInGUI) {
        for (Oe2AccountSpinnerHolder accountSpinnerHolder : m_accountSpinnerHolderList) {
            // Hiding is forced when the GUI asks not to show the chooser, and the container's
            // visibility is then recomputed from the holder's state.
            accountSpinnerHolder.forceHide(!showAccountChooserInGUI);
            accountSpinnerHolder.updateAccountSelectorContainerVisibility();
        }
    }

    @Override
    public void onDestroy() {
        if (changeAccountInApp()) {
            Control.instance().removeAccountListener(accountListener());
        }
        super.onDestroy();
        for (Oe2AccountSpinnerHolder accountSpinnerHolder : m_accountSpinnerHolderList) {
            accountSpinnerHolder.stopListenAccount();
        }
        m_accountSpinnerHolderList.clear();
    }

    @Override
    public final boolean changeAccountInApp() {
        return true;
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        return null;
    }
}
