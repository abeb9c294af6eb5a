package cylerel.impact.account.details;

import cylerel.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;

/**
 * The Impact account details screen (the class provider's account screen in Impact builds): the
 * account's balances web app with its account chooser.
 */
public class AccountDetailsActivity extends BalancesWebAppActivity {
}
