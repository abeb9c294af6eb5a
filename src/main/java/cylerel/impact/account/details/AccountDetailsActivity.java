package cylerel.impact.account.details;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The Impact account details screen (the class provider's account screen in Impact builds). Its
 * content is not part of this slice; it opens empty.
 */
public class AccountDetailsActivity extends BaseActivity<BaseSubscription> {
}
