package cylerel.activity.account;

import cylerel.activity.melneno.restapiwebapp.balances.BalancesContainerFragment;

/**
 * The page of the account screen (AccountActivity), which the legacy drawer's header also shows on
 * the main screen: the account's balances web app with its account chooser.
 */
public class AccountFragment extends BalancesContainerFragment {
}
