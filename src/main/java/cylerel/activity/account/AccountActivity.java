package cylerel.activity.account;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The account screen that the class provider and the account menu's "All balances" entry open.
 */
public class AccountActivity extends BaseActivity<BaseSubscription> {
}
