package cylerel.activity.ibkey.custverify;

import cylerel.activity.base.BaseActivity;
import cylerel.shared.activity.base.BaseSubscription;

/**
 * The IB Key customer verification screen, named by the class provider.
 */
public class IbKeyCustomerVerificationActivity extends BaseActivity<BaseSubscription> {
}
