package cylerel.activity.account;

import cylerel.activity.melneno.restapiwebapp.balances.BalancesContainerFragment;
import cylerel.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;

/**
 * The account screen that the class provider and the account menu's "All balances" entry open:
 * the account page (AccountFragment), the balances web app with its account chooser.
 */
public class AccountActivity extends BalancesWebAppActivity {

    @Override
    public BalancesContainerFragment createFragment() {
        final AccountFragment fragment = new AccountFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
