package cylerel.activity.ibkey.landing;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key landing screen, named by the class provider.
 */
public class IbKeyLandingActivity extends BaseActivity<BaseSubscription> {
}
