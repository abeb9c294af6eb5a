/*
 * Launches the balances screen as a single BalancesContainerFragment and supplies the balances
 * title layout to the base activity.
 */
package cylerel.activity.melneno.restapiwebapp.balances;

import cylerel.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import cylerel.app.R;

public class BalancesWebAppActivity extends BaseLeafWebActivityAccountSelectorAware<BalancesContainerFragment> {

    @Override
    public BalancesContainerFragment createFragment() {
        BalancesContainerFragment fragment = new BalancesContainerFragment();
        // Intent extras become the container's arguments, which it passes on to its balances
        // child.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_balances;
    }
}
