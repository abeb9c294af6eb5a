package cylerel.activity.ibkey.enableuser;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The help on the IB Key second factor, opened from the second-factor screen of a DSA login.
 */
public class IbKeySecondAuthHelpActivity extends BaseActivity<BaseSubscription> {
}
