package cylerel.activity.melneno.restapiwebapp;

import cylerel.activity.base.IAccountChooserProvider;
import cylerel.activity.melneno.WebDrivenFragmentActivity;
import cylerel.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import cylerel.shared.ui.component.AccountChoicerView;

/**
 * Leaf screen (back, no menu) of a web app page in a container with an account chooser; asked
 * about the chooser, it answers for its container.
 *
 * @param <F> type of the container fragment
 */
public abstract class BaseLeafWebActivityAccountSelectorAware<F extends BaseContainerForWebAppWithAccountSelector<?>>
        extends WebDrivenFragmentActivity<F> implements IAccountChooserProvider {

    @Override
    public void showAccountChooserInGUI(boolean show) {
        F fragment = fragment();
        if (fragment != null) {
            fragment.showAccountChooserInGUI(show);
        }
    }

    @Override
    public AccountChoicerView getAccountChoicerView() {
        F fragment = fragment();
        return fragment != null ? fragment.getAccountChoicerView() : null;
    }
}
